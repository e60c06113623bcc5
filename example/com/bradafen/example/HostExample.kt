// Plays the hosts' part for every piece of the tree, under Robolectric: an Android app calls the
// attribution SDK, React Native calls OfflineManager, Expo calls WidgetBridge and CoreRumble, and the
// home screen shows the two widgets. The backends are the stand-ins in stubs/backend.
// Run it with: mvn -B -Pexample test
package com.bradafen.example

import android.Manifest
import android.appwidget.AppWidgetManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.VibratorManager
import android.os.vibrator.StepSegment
import android.widget.TextView
import backend.AttributionBackend
import backend.OfflineLibraryBackend
import com.bradafen.BradafenOfflineLibraryApi
import com.bradafen.OfflineManager
import com.bradafen.OfflineManagerPackage
import com.bradafen.R
import com.bradafen.streakwidgetbridge.StreakWidgetBridgeModule
import com.bradafen.widgets.QuoteWidget.QuoteWidget
import com.bradafen.widgets.StreakWidget.StreakWidget
import com.core.haptics.CoreRumbleModule
import com.evdarex.attribution.AppstackAttributionSdk
import com.evdarex.attribution.EventType
import com.evdarex.attribution.InitListener
import com.evdarex.attribution.internal.core.InstallationIdProviderImpl
import com.evdarex.attribution.internal.storage.SharedPrefsStorage
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap
import expo.modules.kotlin.AppContext
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVibrator

/**
 * Robolectric supplies the application, shadows of the system services and a main looper that
 * advances only when idled, so each step below drives that looper by hand.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    /**
     * One application instance serves every step, so permissions, network state, preferences and
     * files set by one step stay in place for the later ones.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun run() {
        // Both backends are opened before any step and closed by use in reverse order when the
        // block ends, even when a step throws.
        AttributionBackend(mapOf("demo-key" to "com.bradafen")).use { attribution ->
            OfflineLibraryBackend().use { library ->
                actAsAnInstalledApp()
                attributionSdk(attribution)
                offlineManager(library)
                widgets()
                coreRumble()
            }
        }
    }

    /** What an installed app has: INTERNET granted and a validated network. */
    private fun actAsAnInstalledApp() {
        // Grants INTERNET through the shadow, so a permission check by the code under test reports
        // it as granted.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // newInstance gives an empty capability set; adding both INTERNET and VALIDATED makes the
        // network read as connected and checked.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Attaches the capabilities to the active network, so
        // getNetworkCapabilities(activeNetwork) returns them.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** Runs the main looper, as the app's main thread would, until [done]. */
    private fun runMainLooperUntil(done: () -> Boolean) {
        // A 15-second cap ends a step whose callback never comes instead of hanging, and the step
        // then prints whatever did arrive.
        val deadline = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < deadline) {
            // idle runs only the tasks already posted, and background threads post later, so the
            // loop idles again every 10 ms until done() holds or the deadline passes.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun attributionSdk(backend: AttributionBackend) {
        println("== Attribution SDK")
        // The id that an earlier launch kept; the stand-in match service knows this device by it.
        val appstackId = InstallationIdProviderImpl(SharedPrefsStorage(app)).getInstallationId()
        // The seeded reply uses UserData's JSON names deeplink_id and query_params.
        backend.setUserData(appstackId, """{"deeplink_id":"spring-sale","query_params":{"utm_campaign":"spring"}}""")

        // Only onInitialized sets this. The listener runs on the main dispatcher, so the flag can
        // change only while the wait below idles the main looper.
        var initialized = false
        // The proxy URL is set before configure is called.
        AppstackAttributionSdk.setProxyUrl(backend.url)
        AppstackAttributionSdk.configure(app, "demo-key", customerUserId = "customer-1", listener = object : InitListener {
            override fun onInitialized(mainTimeMs: Long, totalElapsedMs: Long) {
                println("onInitialized(main=${mainTimeMs}ms, total=${totalElapsedMs}ms)")
                initialized = true
            }

            override fun onError(error: Throwable) = println("onError($error)")
        })
        // Both events are sent right after configure returns, before init has finished.
        AppstackAttributionSdk.sendEvent(EventType.LOGIN)
        AppstackAttributionSdk.sendEvent(EventType.PURCHASE, parameters = mapOf("revenue" to 4.99, "currency" to "EUR"))
        // Waits until init has succeeded and the backend holds at least three requests; on timeout
        // the lines below print whatever arrived.
        runMainLooperUntil { initialized && backend.events.size >= 3 }
        backend.events.forEach { println("backend received: $it") }
        // Queried only after the wait, so init has had its chance to finish first.
        println("getAttributionParams() = ${AppstackAttributionSdk.getAttributionParams()}")
        println("getAppstackId() = ${AppstackAttributionSdk.getAppstackId()}")
    }

    private fun offlineManager(backend: OfflineLibraryBackend) {
        println("== OfflineManager")
        // fetch reads this property each time it builds a URL, so setting it before the calls
        // sends every request to the local backend.
        System.setProperty(BradafenOfflineLibraryApi.BASE_URL_PROPERTY, backend.url)
        backend.addItem("token-1", "liked", """{"id":1,"title":"Deep work"}""")
        backend.addItem("token-1", "saved", """{"id":2,"title":"Atomic habits"}""")
        // Builds the module through its package, as a React Native host does; single() throws
        // unless exactly one module is registered.
        val module = OfflineManagerPackage().createNativeModules(ReactApplicationContext(app)).single() as OfflineManager

        // Callbacks fire on background threads, and the blocking queue hands their text to this
        // thread.
        val calls = LinkedBlockingQueue<String>()
        fun callback(name: String) = Callback { args ->
            calls.put("$name(" + args.joinToString { if (it is WritableMap) it.toHashMap().toString() else "$it" } + ")")
        }
        // Waits up to 10 seconds and prints "no callback" on timeout. Each call below is followed
        // by one printNext, so each result prints before the next call starts.
        fun printNext() = println(calls.poll(10, TimeUnit.SECONDS) ?: "no callback")
        val onSuccess = callback("onSuccess")
        val onError = callback("onError")

        module.downloadBradafenOfflineLibrary("liked", "token-1", false, onSuccess, onError)
        printNext()
        module.getBradafenOfflineLibrary("liked", onSuccess, onError)
        printNext()
        module.downloadBatchBradafenOfflineLibrary(ReadableArray("liked", "saved"), "token-1", true, onSuccess, onError)
        printNext()
        module.flushBradafenOfflineLibrary()
        println("flushed")
        module.getBradafenOfflineLibrary("liked", onSuccess, onError)
        printNext()
    }

    private fun widgets() {
        println("== WidgetBridge and the widgets")
        // The shadow AppWidgetManager places widgets as a launcher would and returns the view each
        // one shows.
        val home = shadowOf(AppWidgetManager.getInstance(app))
        // createWidget places one instance of the provider with the given layout and returns its
        // id, which is used below to find its views.
        val streakId = home.createWidget(StreakWidget::class.java, R.layout.streak_widget)
        val quoteId = home.createWidget(QuoteWidget::class.java, R.layout.quote_widget)
        // definition() gives the functions the Expo module exports, and call invokes one of them
        // by name.
        val bridge = StreakWidgetBridgeModule().apply { appContext = AppContext(app) }.definition()

        // The widgets' own constants name the preferences file and the key, so the module writes
        // exactly where onUpdate reads.
        bridge.call("setSharedData", StreakWidget.DATA_KEY, """{"streak":4,"minRetentionGoal":3,"isTodayChecked":true,
            "dailyProgress":[{"date":"2026-12-14","weekday":0,"progress":"CHECKED"},{"date":"2026-12-15","weekday":1,"progress":"TODAY"}]}""",
            StreakWidget.SHARED_PREFS_NAME)
        bridge.call("setSharedData", QuoteWidget.DATA_KEY, """{"quote":"Simplicity is prerequisite for reliability.","author":"E. Dijkstra"}""",
            QuoteWidget.SHARED_PREFS_NAME)
        bridge.call("reloadAllWidgets")
        // Idling the main looper runs any update work posted there before the views are read.
        shadowOf(Looper.getMainLooper()).idle()

        println("getInstalledWidgetKinds() = ${bridge.call("getInstalledWidgetKinds")}")
        // The !! throws if the layout has no such view.
        fun text(widgetId: Int, viewId: Int) = home.getViewFor(widgetId).findViewById<TextView>(viewId)!!.text
        // medium_streak_count holds String.valueOf(streak), so the data above shows "4".
        println("streak widget shows: ${text(streakId, R.id.medium_streak_count)} day streak")
        println("quote widget shows: \"${text(quoteId, R.id.quote_widget_large_text)}\" by ${text(quoteId, R.id.quote_widget_author_name)}")
    }

    private fun coreRumble() {
        println("== CoreRumble")
        // The shadow vibrator is set to report hardware and amplitude control before the module is
        // made.
        val vibrator = shadowOf(app.getSystemService(VibratorManager::class.java)!!.defaultVibrator)
        vibrator.setHasVibrator(true)
        vibrator.setHasAmplitudeControl(true)
        val rumble = CoreRumbleModule().apply { appContext = AppContext(app) }.definition()
        // The shadow keeps the last effect's segments in a private static field; reflection opens
        // it, and get(null) works because the field is static.
        val segments = ShadowVibrator::class.java.getDeclaredField("vibrationEffectSegments").apply { isAccessible = true }
        fun did(call: String) {
            // Each step prints as duration ms@amplitude, and a segment that is not a StepSegment
            // prints null for both.
            val steps = (segments.get(null) as List<*>).joinToString { "${(it as? StepSegment)?.duration}ms@${(it as? StepSegment)?.amplitude}" }
            println("$call -> vibrating=${vibrator.isVibrating} cancelled=${vibrator.isCancelled} last effect: [$steps]")
        }

        // After each call, did prints whether the vibrator is vibrating or cancelled, plus the
        // steps of its last effect.
        rumble.call("start", 60.0).also { did("start(60)") }
        rumble.call("setIntensity", 0.6).also { did("setIntensity(0.6)") }
        rumble.call("boom", 1.0).also { did("boom(1.0)") }
        rumble.call("start", 0.0).also { did("start(0)") }
        rumble.call("stop").also { did("stop()") }
    }
}
