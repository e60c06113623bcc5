/*
 * End-to-end Robolectric tests for AppstackAttributionSdk against a local AttributionBackend that
 * knows one API key. setUp resets the SDK object's private state, grants INTERNET, reports a
 * validated network and points the SDK at the backend with setProxyUrl. Tests then configure the
 * SDK, send events and poll the backend's received events with waitFor. waitFor idles the main
 * looper on each turn so that posted work runs. The cases cover the INSTALL event carrying the
 * match service's user data, event order across initialization, a rejected key, a missing
 * permission, attribution params, config refresh and clearData.
 */
package com.evdarex.attribution

import android.Manifest
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import backend.AttributionBackend
import com.evdarex.attribution.internal.core.InstallationIdProviderImpl
import com.evdarex.attribution.internal.core.PendingEventBuffer
import com.evdarex.attribution.internal.network.InternetPermissionChecker
import com.evdarex.attribution.internal.storage.SharedPrefsStorage
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class AttributionSdkTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * key-1 maps to the app id that the INSTALL event must carry; the test with any other key
     * expects a 401.
     */
    private val backend = AttributionBackend(mapOf("key-1" to "com.bradafen.app"))
    private val listener = RecordingListener()

    class RecordingListener : InitListener {
        // The listener is written by the SDK and read in waitFor's loop, so its fields are
        // volatile or thread-safe.
        @Volatile var initialized = false
        val errors = CopyOnWriteArrayList<Throwable>()
        override fun onInitialized(mainTimeMs: Long, totalElapsedMs: Long) { initialized = true }
        override fun onError(error: Throwable) { errors += error }
    }

    @Before
    fun setUp() {
        newLaunch()
        // What an installed app has: INTERNET granted and a validated network.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // The capabilities are attached to the current active network, so a connectivity check
        // sees it as connected and validated.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        AppstackAttributionSdk.setProxyUrl(backend.url)
    }

    @After
    fun tearDown() = backend.close()

    /** The SDK object outlives a test, as it outlives nothing in an app: forget its components and buffer. */
    private fun newLaunch() {
        // Clearing components makes the next configure build everything afresh. Putting the buffer
        // back to BUFFERING holds events sent before initialization again. These lookups throw
        // NoSuchFieldException if the fields are renamed.
        AppstackAttributionSdk::class.java.getDeclaredField("components").apply { isAccessible = true }.set(null, null)
        val buffer = AppstackAttributionSdk::class.java.getDeclaredField("pendingEvents").apply { isAccessible = true }.get(null)
        PendingEventBuffer::class.java.getDeclaredField("state").apply { isAccessible = true }.set(buffer, PendingEventBuffer.State.BUFFERING)
    }

    private fun waitFor(condition: () -> Boolean) {
        // After 15 s, check throws IllegalStateException("timed out") rather than letting the test
        // hang.
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun events() = backend.events.map(::JSONObject)

    private fun eventNames() = events().map { it.optString("event_name") }

    private fun configureWithMatch(): String {
        // The id that an earlier launch kept; the match service knows it.
        val appstackId = InstallationIdProviderImpl(SharedPrefsStorage(app)).getInstallationId()
        // The match is keyed by the id read from the same SharedPrefsStorage before configure, and
        // the test later expects getAppstackId to return that id.
        backend.setUserData(appstackId, """{"deeplink_id":"dl-7","gclid":"g-1","query_params":{"campaign":"winter"}}""")
        // The customer user id is passed with surrounding spaces, and the INSTALL event must carry
        // it trimmed.
        AppstackAttributionSdk.configureWrapper(app, "key-1", "rn-2.0", listener = listener, customerUserId = " user-42 ")
        waitFor { listener.initialized && "INSTALL" in eventNames() }
        return appstackId
    }

    @Test
    fun configureFetchesConfigPostsInstallOnceAndCallsOnInitialized() {
        val appstackId = configureWithMatch()

        // single() also checks that only the INSTALL event has been sent so far.
        val install = events().single()
        assertEquals("AUTOMATIC", install.getString("trigger_type"))
        assertEquals(appstackId, install.getString("appstack_id"))
        assertEquals("com.bradafen.app", install.getString("app_id"))
        assertEquals("user-42", install.getString("customer_user_id"))
        assertEquals("rn-2.0", install.getString("wrapper_version"))
        assertEquals("dl-7", install.getJSONObject("user_data").getString("deeplink_id"))
        assertEquals("g-1", install.getJSONObject("user_data").getString("gclid"))
        assertTrue(AppstackAttributionSdk.isConfigured && AppstackAttributionSdk.isEnabled)
        assertEquals(appstackId, AppstackAttributionSdk.getAppstackId())

        // The next launch, through a deprecated overload, keeps the id and sends no second INSTALL.
        newLaunch()
        val again = RecordingListener()
        @Suppress("DEPRECATION")
        AppstackAttributionSdk.configure(app, "key-1", isDebug = true, listener = again)
        waitFor { again.initialized }
        AppstackAttributionSdk.sendEvent(EventType.LOGIN)
        waitFor { "LOGIN" in eventNames() }
        // The second launch adds only LOGIN; there is still one INSTALL.
        assertEquals(listOf("INSTALL", "LOGIN"), eventNames())
        assertEquals(appstackId, AppstackAttributionSdk.getAppstackId())
    }

    @Test
    fun eventsSentBeforeAndAfterInitReachTheBackendInOrder() {
        AppstackAttributionSdk.configure(app, "key-1", listener = listener)
        // This event is sent before initialization finishes yet must still arrive. Its "revenue"
        // becomes transaction_details.value, while "plan" stays in custom_parameters.
        AppstackAttributionSdk.sendEvent(EventType.CUSTOM, "opened_paywall", mapOf("revenue" to 4.99, "plan" to "year"))
        waitFor { listener.initialized && "opened_paywall" in eventNames() }
        // A PURCHASE arrives named "PURCHASE" with event_type STANDARD, not with the name passed,
        // and its "price" becomes the transaction value.
        AppstackAttributionSdk.sendEvent(EventType.PURCHASE, "ignored", mapOf("price" to 9.5))
        waitFor { "PURCHASE" in eventNames() }

        val sent = events().filter { it.getString("event_name") != "INSTALL" }
        assertEquals(listOf("opened_paywall", "PURCHASE"), sent.map { it.getString("event_name") })
        assertEquals("CUSTOM", sent[0].getString("event_type"))
        assertEquals("MANUAL", sent[0].getString("trigger_type"))
        assertEquals("year", sent[0].getJSONObject("custom_parameters").getString("plan"))
        assertEquals(4.99, sent[0].getJSONObject("transaction_details").getDouble("value"), 0.0)
        assertEquals("STANDARD", sent[1].getString("event_type"))
        assertEquals(9.5, sent[1].getJSONObject("transaction_details").getDouble("value"), 0.0)
    }

    @Test
    fun anUnknownApiKeyDisablesTheSdkAndDropsEvents() {
        AppstackAttributionSdk.configure(app, "wrong-key", listener = listener)
        AppstackAttributionSdk.sendEvent(EventType.LOGIN)
        // LOGIN is sent before the key is refused and SIGN_UP after; the 300 ms sleep gives a late
        // send time to show up before the backend is checked for emptiness.
        waitFor { AppstackAttributionSdk.isConfigured && AppstackAttributionSdk.isSdkDisabled }
        AppstackAttributionSdk.sendEvent(EventType.SIGN_UP)
        Thread.sleep(300)

        assertEquals(401, (AppstackAttributionSdk.getLastInitError() as AuthenticationException).code)
        assertTrue(listener.errors.single() is AuthenticationException)
        assertTrue(backend.events.isEmpty())
        assertFalse(listener.initialized)
    }

    @Test
    fun aMissingInternetPermissionReachesTheListenerAndLastInitError() {
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET)
        AppstackAttributionSdk.configure(app, "key-1", listener = listener)

        // There is no waitFor: the missing-permission error must already have reached the listener
        // when configure returns.
        val error = listener.errors.single()
        assertEquals(InternetPermissionChecker.MISSING_PERMISSION_MESSAGE, error.message)
        assertEquals(error, AppstackAttributionSdk.getLastInitError())
        assertFalse(AppstackAttributionSdk.isConfigured)
    }

    @Test
    fun getAttributionParamsComesFromTheMatchElseFromTheRawReferrer() {
        // Without a match, the raw referrer is URL-decoded and split. "broken" has no '=' and is
        // dropped.
        assertEquals(mapOf("utm_source" to "news", "gclid" to "abc"),
            AppstackAttributionSdk.getAttributionParams("utm_source%3Dnews%26gclid%3Dabc%26broken"))

        configureWithMatch()
        val expected = mapOf("campaign" to "winter", "deeplink_id" to "dl-7", "gclid" to "g-1")
        // Once a match exists, the referrer argument is ignored, and the result is the match's
        // query_params plus its deeplink_id and gclid.
        assertEquals(expected, AppstackAttributionSdk.getAttributionParams("utm_source=ignored"))
        assertEquals(expected, runBlocking { AppstackAttributionSdk.awaitAttributionParams() })
    }

    @Test
    fun refreshConfigAppliesTheBackendsNewConfig() {
        AppstackAttributionSdk.configure(app, "key-1", listener = listener)
        waitFor { listener.initialized }
        backend.enabled = false
        // refreshConfig suspends, so runBlocking returns only after the new config has been
        // applied.
        runBlocking { AppstackAttributionSdk.refreshConfig() }

        assertFalse(AppstackAttributionSdk.isEnabled)
    }

    @Test
    fun clearDataForgetsTheMatch() {
        configureWithMatch()
        AppstackAttributionSdk.clearData()

        // Without a referrer argument and with the match cleared, the result is an empty map.
        assertEquals(emptyMap<String, String>(), AppstackAttributionSdk.getAttributionParams())
    }
}
