package com.evdarex.attribution

import android.content.Context
import android.os.Build
import androidx.work.WorkManager
import com.evdarex.attribution.internal.core.Components
import com.evdarex.attribution.internal.core.Config
import com.evdarex.attribution.internal.core.GclidSanitizer
import com.evdarex.attribution.internal.core.Logger
import com.evdarex.attribution.internal.core.PendingEventBuffer
import com.evdarex.attribution.internal.core.SdkInfo
import com.evdarex.attribution.internal.model.EventServerLogRequest
import com.evdarex.attribution.internal.model.EventUserData
import com.evdarex.attribution.internal.model.UTMParameters
import com.evdarex.attribution.internal.model.UserData
import com.evdarex.attribution.internal.network.InternetPermissionChecker
import com.evdarex.attribution.internal.network.NetworkClient
import com.evdarex.attribution.internal.storage.StorageProvider
import java.io.File
import java.net.URLDecoder
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Public entry point for the Appstack Android SDK. Every public member carries
 * `@JvmStatic`, so Java callers use `AppstackAttributionSdk.configure(...)`
 * exactly like Kotlin callers, without going through `INSTANCE`.
 *
 * ```
 * AppstackAttributionSdk.configure(context, "your_api_key")
 * AppstackAttributionSdk.configure(context, "your_api_key", LogLevel.DEBUG)
 * AppstackAttributionSdk.configure(context, "your_api_key", listener = myListener)
 * ```
 */
object AppstackAttributionSdk {
    /**
     * Assigned only inside `initLock`. `::components.isInitialized` serves as the "configured"
     * flag across this object.
     */
    internal lateinit var components: Components
    private val initLock = Any()
    /**
     * `SupervisorJob` keeps one failing child, such as the install send, from cancelling the scope
     * and the other launched init work.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Must match the unique work name used when this worker was enqueued, or the cancel does
     * nothing.
     */
    private const val LEGACY_CONFIG_REFRESH_WORK_NAME = "AppstackConfigRefreshWorker"

    /**
     * Events sent before the SDK has finished initializing are held here and
     * flushed once init completes — see [PendingEventBuffer].
     */
    private val pendingEvents = PendingEventBuffer()

    /**
     * The most recent init failure, recorded through `recordInitError` or a
     * missing INTERNET permission. `null` when no failure has been seen.
     */
    @Volatile private var lastInitError: Throwable? = null

    internal fun recordInitError(error: Throwable) {
        // Overwritten on each failure, so only the latest error is kept.
        lastInitError = error
    }

    /** The most recent init error, or `null` if none. Call after `configure`. */
    @JvmStatic
    fun getLastInitError(): Throwable? = lastInitError

    /**
     * Optional override for the Appstack proxy base URL.
     *
     * Set this before `configure`. Defaults to `null`; when provided, it is used
     * instead of the default endpoint.
     */
    @Volatile
    private var endpointBaseUrlOverride: String? = null

    /**
     * Optional override of the Appstack proxy base URL — useful for routing
     * through your own server.
     *
     * ```
     * AppstackAttributionSdk.setProxyUrl("https://your.proxy.example")
     * AppstackAttributionSdk.configure(context, "your_api_key")
     * ```
     */
    @JvmStatic
    fun setProxyUrl(url: String) {
        endpointBaseUrlOverride = url
    }

    /**
     * Initialize the SDK with an optional [InitListener] and `customerUserId`.
     * Idempotent — subsequent calls are no-op. Init continues asynchronously;
     * the `InitListener.onInitialized` callback runs on the main dispatcher
     * when init completes.
     *
     * @param context Application or Activity context.
     * @param apiKey Your Appstack API key.
     * @param logLevel Logger verbosity. Defaults to [LogLevel.INFO]. Pass
     *   [LogLevel.DEBUG] for verbose diagnostics.
     * @param listener Optional callback for init completion / failure.
     * @param customerUserId Optional customer id forwarded to the first
     *   `INSTALL` event and persisted in SDK storage.
     */
    @JvmStatic
    @JvmOverloads
    fun configure(
        context: Context,
        apiKey: String,
        logLevel: LogLevel = LogLevel.INFO,
        listener: InitListener? = null,
        customerUserId: String? = null,
    ) {
        configureInternal(context, apiKey, logLevel, listener, customerUserId, wrapperVersion = null)
    }

    /**
     * Initialize the SDK from a wrapper around this SDK. Identical to `configure`
     * except that [wrapperVersion] is attached to the install event.
     *
     * @param context Application or Activity context.
     * @param apiKey Your Appstack API key.
     * @param wrapperVersion Version of the wrapping SDK.
     * @param logLevel Logger verbosity. Defaults to [LogLevel.INFO].
     * @param listener Optional callback for init completion / failure.
     * @param customerUserId Optional customer id forwarded to the first `INSTALL`
     *   event and persisted in SDK storage.
     */
    @JvmStatic
    @JvmOverloads
    fun configureWrapper(
        context: Context,
        apiKey: String,
        wrapperVersion: String,
        logLevel: LogLevel = LogLevel.INFO,
        listener: InitListener? = null,
        customerUserId: String? = null,
    ) {
        configureInternal(context, apiKey, logLevel, listener, customerUserId, wrapperVersion)
    }

    private fun configureInternal(
        context: Context,
        apiKey: String,
        logLevel: LogLevel,
        listener: InitListener?,
        customerUserId: String?,
        wrapperVersion: String?,
    ) {
        // Start of the stopwatch; mainTimeMs covers the synchronous setup below.
        val mainThreadStartMs = System.currentTimeMillis()

        // If already initialized, this is a no-op.
        if (::components.isInitialized) return
        // Runs outside the lock, before the initialized check that follows it. Concurrent or early
        // calls may cancel the same unique work more than once.
        cancelLegacyConfigRefreshWork(context)
        // `endpointBaseUrlOverride` is read only here. A `setProxyUrl` call made after a
        // successful `configure` does not affect it.
        val config =
            Config(
                apiKey = apiKey,
                endpointBaseUrl = endpointBaseUrlOverride ?: "https://api.attribution.example/android/",
                logLevel = logLevel,
                wrapperVersion = wrapperVersion,
            )

        // A non-null result means `components` was never assigned. `isConfigured` stays false, and
        // a later `configure` call runs the whole init again.
        val initError =
            synchronized(initLock) {
                // Second check under the lock. Two threads can both pass the unlocked check above,
                // and only one may build components. The `return` here leaves `configureInternal`
                // entirely, so the losing caller gets no listener callback.
                if (::components.isInitialized) return
                // Reset prior failure so post-configure polling reflects THIS init.
                lastInitError = null
                // Wire the SDK's log level BEFORE any logging happens.
                Logger.setLevel(config.logLevel)
                initializeComponents(context, config, listener)
            }

        if (initError != null) {
            reportMissingInternetPermission(initError, listener)
            return
        }

        // The appId logged here comes from the preloaded config, since the remote fetch has not
        // completed yet.
        Logger.i("AppstackSdk", "Init started v=${SdkInfo.VERSION} endpoint=${config.endpointBaseUrl} appId=${components.remoteConfig.appId}")

        val mainTimeMs = System.currentTimeMillis() - mainThreadStartMs
        Logger.d("AppstackSdk", "Main thread initialization completed in ${mainTimeMs}ms")

        // Storage writes run on IO; the init coroutine below joins this job
        // before the match fetch and the install event read them.
        val storageJob =
            scope.launch(Dispatchers.IO) {
                // The order is customer id, then SDK first-run time, then app install time.
                // `shouldSendInstallEvent` needs both timestamps, so it has to run after the
                // `join` on this job.
                storeCustomerUserIdIfProvided(components.storage, customerUserId)
                storeSdkFirstRunIfMissing(components.storage)
                // Capture the app install timestamp reported by the OS.
                storeAppInstallTimeIfAvailable(components.storage, context)
            }

        // Once the remote config fetch completes, finish init on the main dispatcher.
        components.remoteConfigDeferred.invokeOnCompletion {
            // `invokeOnCompletion` runs its handler on whichever thread completed the deferred, so
            // the rest of init is moved onto the main dispatcher. At this point `await` returns
            // the value or rethrows the failure without suspending.
            scope.launch(Dispatchers.Main.immediate) {
                val remoteConfig =
                    try {
                        val config = components.remoteConfigDeferred.await()
                        Logger.i("AppstackSdk", "Remote config fetched successfully: appId=${config.appId}")
                        config
                    } catch (e: AuthenticationException) {
                        // Invalid API key - disable SDK completely.
                        Logger.e("AppstackSdk", "Authentication failed - SDK disabled", e)
                        recordInitError(e)
                        // Pending events are discarded and later `sendEvent` calls are dropped.
                        // The listener's `onError` is not called on this branch.
                        components.isDisabled = true
                        discardPendingEvents()
                        // Every exit path of init signals attribution readiness: this one, the
                        // skip branch and the match job's completion. A suspended
                        // `awaitAttributionParams` then returns, with an empty or raw-referrer
                        // result here.
                        components.signalAttributionReady() // Signal even on error for disabled SDK
                        return@launch
                    } catch (e: Throwable) {
                        // Keep running on the preloaded placeholder config and report the failure.
                        Logger.e("AppstackSdk", "Remote config fetch failed – using placeholder config with appId=${components.remoteConfig.appId}", e)
                        recordInitError(e)
                        listener?.onError(e)
                        // The fetch error goes to `onError`, and init still continues.
                        // `onInitialized` may therefore follow `onError` for the same configure
                        // call.
                        components.remoteConfig // Use preloaded placeholder config
                    }

                // Applied before the flush below, because `dispatchEvent` checks
                // `remoteConfig.enabled` and would otherwise test the placeholder config.
                components.applyRemoteConfig(remoteConfig)

                // Wait for the storage writes before reading them below.
                withContext(Dispatchers.IO) { storageJob.join() }

                // Skip the match fetch when the app install is too far from the SDK
                // first run; otherwise wait for it and signal attribution readiness
                // when it completes.
                if (!shouldSendInstallEvent(components.storage)) {
                    Logger.d("AppstackSdk", "Skipping match fetch: app install date too far from SDK first run")
                    components.signalAttributionReady()
                } else {
                    // The completion handler signals readiness even if the match job fails or is
                    // cancelled, so `awaitAttributionParams` never waits forever. `join` holds the
                    // flush and the install event until the match has stored its user data.
                    components.userDataMatcher.refreshIfNeeded(remoteConfig.appId)
                        .also { job -> job.invokeOnCompletion { components.signalAttributionReady() } }
                        .join()
                }

                // Flush any events that were sent before init completed
                flushPendingEvents()

                // First-launch INSTALL event — only sent once per install.
                sendInstallIfFirstLaunch()

                // This total includes the remote config fetch and the match wait, not only the
                // main-thread setup.
                val totalElapsedMs = System.currentTimeMillis() - mainThreadStartMs
                Logger.i(
                    "AppstackSdk",
                    "Full initialization completed in ${totalElapsedMs}ms (main thread: ${mainTimeMs}ms)",
                )

                // Defensive swallow so a buggy listener can't crash the SDK.
                try {
                    // Runs on the main dispatcher, after the flush and after the install send has
                    // been started but not finished.
                    listener?.onInitialized(mainTimeMs, totalElapsedMs)
                } catch (throwable: Throwable) {
                    Logger.w("AppstackSdk", "InitListener.onInitialized threw: $throwable")
                }
            }
        }
    }

    /**
     * Cancel the legacy `AppstackConfigRefreshWorker` enqueued by earlier SDK
     * versions. Wrapped in `try { ... } catch` so it doesn't crash if
     * WorkManager is unavailable.
     */
    private fun cancelLegacyConfigRefreshWork(context: Context) {
        try {
            WorkManager.getInstance(context).cancelUniqueWork(LEGACY_CONFIG_REFRESH_WORK_NAME)
        } catch (e: Throwable) {
            Logger.d("AppstackSdk", "Skipping legacy config-refresh cleanup: $e")
        }
    }

    /**
     * Build the SDK components synchronously.
     *
     * Returns an [IllegalStateException] (instead of throwing) when the host app
     * calls `configure` without the required `INTERNET` permission, and records
     * it as the last init error.
     */
    private fun initializeComponents(
        context: Context,
        config: Config,
        listener: InitListener?,
    ): IllegalStateException? {
        if (!InternetPermissionChecker.isGranted(context)) {
            // `components` stays unassigned on this path, and the error is also returned so the
            // caller can report it outside the lock.
            return InternetPermissionChecker.missingPermissionError().also { lastInitError = it }
        }
        components = Components.makeDefault(context, config, listener)
        return null
    }

    /**
     * Log the missing-permission error and forward it to the listener. A
     * throwing listener is logged and ignored.
     */
    private fun reportMissingInternetPermission(
        error: IllegalStateException,
        listener: InitListener?,
    ) {
        // Reports outside `initLock`, so a slow listener does not hold the lock.
        Logger.e("AppstackSdk", error.message ?: "Missing INTERNET permission", error)
        if (listener != null) {
            try {
                listener.onError(error)
            } catch (e: Throwable) {
                Logger.w("AppstackSdk", "InitListener.onError threw: $e")
            }
        }
    }

    /**
     * **Deprecated** — `isDebug` has no effect and is ignored.
     * Use `configure(context, apiKey, logLevel, listener, customerUserId)` and set
     * `logLevel = LogLevel.DEBUG` for diagnostics. `isDebug` is dropped and everything else is
     * forwarded unchanged.
     */
    @JvmStatic
    @JvmOverloads
    @Deprecated(
        message = "isDebug is no longer used (the debug overlay was removed). " +
            "Drop it and use logLevel = LogLevel.DEBUG for diagnostics.",
        replaceWith = ReplaceWith("configure(context, apiKey, logLevel, listener, customerUserId)"),
    )
    fun configure(
        context: Context,
        apiKey: String,
        @Suppress("UNUSED_PARAMETER") isDebug: Boolean,
        logLevel: LogLevel = LogLevel.INFO,
        listener: InitListener? = null,
        customerUserId: String? = null,
    ) = configure(context, apiKey, logLevel, listener, customerUserId)

    /**
     * **Deprecated** — `isDebug` and `endpointBaseUrl` have no effect and are
     * ignored. Use `configure(context, apiKey, logLevel, listener, customerUserId)`;
     * set `logLevel = LogLevel.DEBUG` for diagnostics.
     */
    @JvmStatic
    @JvmOverloads
    @Deprecated(
        message = "isDebug and endpointBaseUrl are no longer used. " +
            "Drop them from your configure() call.",
        replaceWith = ReplaceWith("configure(context, apiKey, logLevel, listener, customerUserId)"),
    )
    fun configure(
        context: Context,
        apiKey: String,
        @Suppress("UNUSED_PARAMETER") isDebug: Boolean,
        @Suppress("UNUSED_PARAMETER") endpointBaseUrl: String,
        logLevel: LogLevel = LogLevel.INFO,
        listener: InitListener? = null,
        customerUserId: String? = null,
    ) = configure(context, apiKey, logLevel, listener, customerUserId)

    /**
     * **Deprecated** — `endpointBaseUrl` has no effect and is ignored.
     * Use `configure(context, apiKey, logLevel, listener, customerUserId)`.
     */
    @JvmStatic
    @JvmOverloads
    @Deprecated(
        level = DeprecationLevel.WARNING,
        message = "endpointBaseUrl is no longer a public option; drop it from your " +
            "configure() call. This overload will be removed in the next major version.",
        replaceWith = ReplaceWith("configure(context, apiKey, logLevel, listener, customerUserId)"),
    )
    fun configure(
        context: Context,
        apiKey: String,
        @Suppress("UNUSED_PARAMETER") endpointBaseUrl: String,
        logLevel: LogLevel = LogLevel.INFO,
        listener: InitListener? = null,
        customerUserId: String? = null,
    ) = configure(context, apiKey, logLevel, listener, customerUserId)

    /**
     * Track an event. Events sent before init completes are buffered and
     * flushed once the SDK is ready.
     *
     * @param event The generated [EventType] enum value.
     * @param name Optional event name.
     * @param parameters Optional event parameters / properties.
     */
    @JvmStatic
    fun sendEvent(
        event: EventType,
        name: String? = null,
        parameters: Map<String, Any?>? = null,
    ) {
        // The buffer decides per call. SEND_NOW dispatches at once, and the other outcomes only
        // log; a dropped event is lost.
        when (pendingEvents.offer(event, name, parameters)) {
            PendingEventBuffer.Offer.SEND_NOW -> dispatchEvent(event, name, parameters)
            PendingEventBuffer.Offer.BUFFERED ->
                Logger.d("AppstackSdk", "sendEvent deferred until SDK ready (buffered=${pendingEvents.pendingCount()})")
            PendingEventBuffer.Offer.DROPPED_FULL ->
                Logger.w("AppstackSdk", "sendEvent buffer full (${PendingEventBuffer.DEFAULT_MAX_SIZE}) before SDK ready – dropping event")
            PendingEventBuffer.Offer.DROPPED_DISABLED ->
                Logger.d("AppstackSdk", "sendEvent ignored – SDK disabled")
        }
    }

    private fun dispatchEvent(
        event: EventType,
        eventName: String?,
        parameters: Map<String, Any?>?,
    ) {
        // Events are dropped silently while the SDK is disabled or remote config has `enabled`
        // false. Nothing is queued for later.
        if (components.isDisabled || !components.remoteConfig.enabled) return
        components.eventTracker.trackEvent(event, eventName, parameters)
    }

    internal fun flushPendingEvents() {
        // Events are dispatched in the order `open()` returns them, one at a time on the caller's
        // thread.
        val deferred = pendingEvents.open()
        if (deferred.isNotEmpty()) {
            // Logged only when something was buffered.
            Logger.d("AppstackSdk", "Flushing ${deferred.size} event(s) deferred before SDK was ready")
            for (event in deferred) {
                dispatchEvent(event.type, event.name, event.parameters)
            }
        }
    }

    internal fun discardPendingEvents() {
        val dropped = pendingEvents.discard()
        if (dropped > 0) {
            Logger.d("AppstackSdk", "Discarded $dropped event(s) deferred before SDK was disabled")
        }
    }

    /**
     * Check if the SDK has been configured.
     *
     * @return true if [AppstackAttributionSdk.configure] has been called successfully
     */
    @JvmStatic
    val isConfigured: Boolean
        get() = ::components.isInitialized

    /**
     * Check if the SDK is enabled via remote configuration.
     *
     * @return true if [AppstackAttributionSdk.configure] was called successfully and the remote config has "enabled": true
     */
    @JvmStatic
    val isEnabled: Boolean
        get() =
            if (isReady()) {
                // Reports the current remote flag. Before the fetch completes this is the
                // placeholder config's value.
                components.remoteConfig.enabled
            } else {
                false
            }

    /**
     * Check if the SDK has been disabled due to authentication failure or other critical errors.
     *
     * @return true if the SDK is not configured or is disabled and won't send any events
     */
    @JvmStatic
    val isSdkDisabled: Boolean
        get() = !isReady() || components.isDisabled

    /**
     * Clear the SDK's stored data. Ignored before [configure].
     *
     * ```
     * AppstackAttributionSdk.clearData()
     * ```
     */
    @JvmStatic
    fun clearData() {
        if (!isReady()) {
            Logger.w("AppstackSdk", "clearData called before configure() – ignoring")
            return
        }
        // Only a configured SDK can clear storage, because the storage lives on `components`.
        components.storage.clear()
    }

    /**
     * Returns the attribution parameters cached by the SDK (stored query params,
     * `deeplink_id` and `gclid`). When nothing is cached, [rawReferrer] is parsed
     * as a URL-encoded query string instead.
     *
     * @param rawReferrer the raw query string (e.g. from a deeplink intent).
     *        If null/blank, only cached params are returned.
     * @return a `Map<String, String>` of attribution parameters; empty when none
     *         are available or the raw string can't be parsed.
     */
    @JvmStatic
    @JvmOverloads
    fun getAttributionParams(rawReferrer: String? = null): Map<String, String> {
        // Step 1: Check cached match data
        if (::components.isInitialized) {
            val storedUserData = components.userDataRepository.getStoredUserData()
            val cached = mutableMapOf<String, String>()
            storedUserData?.queryParams?.let { cached.putAll(it) }
            storedUserData?.deeplinkId?.let { cached["deeplink_id"] = it }
            // Sanitize the stored GCLID before returning it.
            sanitizeGclid(storedUserData?.gclid)?.let { cached["gclid"] = it }
            // Any single cached value wins, and `rawReferrer` is then ignored completely. Only an
            // empty cache falls through to step 2.
            if (cached.isNotEmpty()) {
                Logger.d("AppstackSdk", "getAttributionParams returning cached match params: keys=${cached.keys} size=${cached.size}")
                return cached
            }
            // No cached match params available.
            Logger.d("AppstackSdk", "getAttributionParams no cached match params available; storedUserData.keys=${storedUserData?.queryParams?.keys}")
        }

        // Step 2: Use provided raw string directly
        if (!rawReferrer.isNullOrBlank()) {
            try {
                // The whole string is decoded before splitting, so an encoded `%26` or `%3D`
                // becomes a separator. Each key and value is then decoded again. Example:
                // "a%3D1%26b%3D2" becomes "a=1&b=2", which gives {a=1, b=2}. A malformed `%`
                // escape throws and falls through to the empty map.
                val source = URLDecoder.decode(rawReferrer, "UTF-8")
                val params = mutableMapOf<String, String>()
                source.split("&").forEach { param ->
                    val parts = param.split("=", limit = 2)
                    // Pieces with no "=" are skipped. "k=" gives an empty value, "=v" gives an
                    // empty key, and a repeated key keeps its last value.
                    if (parts.size == 2) {
                        val key = URLDecoder.decode(parts[0], "UTF-8")
                        val value = URLDecoder.decode(parts[1], "UTF-8")
                        params[key] = value
                    }
                }
                Logger.d("AppstackSdk", "getAttributionParams parsed ${params.size} params from raw referrer")
                return params
            } catch (e: Exception) {
                Logger.d("AppstackSdk", "Failed to parse raw referrer: $e")
            }
        }

        // Fall back to empty map instead of null
        return emptyMap()
    }

    /**
     * Suspending companion to [getAttributionParams] that waits until the
     * attribution match has completed before returning params. Returns an
     * empty map if the SDK is not configured.
     *
     * ```
     * AppstackAttributionSdk.configure(...)
     * val params = AppstackAttributionSdk.awaitAttributionParams()
     * ```
     *
     * @param rawReferrer an optional raw referrer query string used as a
     *        fallback if no cached params are available.
     */
    @JvmStatic
    suspend fun awaitAttributionParams(rawReferrer: String? = null): Map<String, String> {
        // "Not ready" here means only that components are unassigned. This check does not wait for
        // remote config.
        if (!isReady()) return emptyMap()
        // Suspends until init signals attribution readiness. If `configure` has not assigned
        // components yet, this returns empty at once instead of waiting.
        components.attributionMatchDeferred.await()
        return getAttributionParams(rawReferrer)
    }

    /**
     * Get the Appstack Id (installation id) for the current installation.
     *
     * ```
     * AppstackAttributionSdk.configure(...)
     * val appstackId = AppstackAttributionSdk.getAppstackId()
     * ```
     *
     * @return the Appstack Id, or null if the SDK is not yet configured.
     */
    @JvmStatic
    fun getAppstackId(): String? = if (::components.isInitialized) components.installationIdProvider.getInstallationId() else null

    /**
     * On-demand remote-config refresh.
     *
     * ```
     * AppstackAttributionSdk.refreshConfig()
     * ```
     *
     * No-op if [configure] hasn't been called or the SDK is disabled. The fetched
     * config replaces the current one if it changed. If authentication fails, the
     * SDK transitions to the disabled state. Fetch errors are rethrown.
     */
    @JvmStatic
    suspend fun refreshConfig() {
        if (!isReady()) {
            Logger.w("AppstackSdk", "refreshConfig called before configure() – ignoring")
            return
        }
        // Once disabled, refresh returns without fetching. The flag stays set for the life of the
        // process.
        if (components.isDisabled) return
        try {
            // Every failure is rethrown, so callers of `refreshConfig` must handle the exceptions
            // themselves.
            val newConfig = components.network.fetchRemoteConfig()
            components.updateRemoteConfigIfChanged(newConfig)
        } catch (e: AuthenticationException) {
            Logger.e("AppstackSdk", "Authentication failed during config refresh - SDK disabled: $e")
            // Unlike the init path, this branch leaves the pending buffer untouched before
            // rethrowing.
            components.isDisabled = true
            throw e
        } catch (e: Throwable) {
            Logger.w("AppstackSdk", "Failed to refresh remote config: $e")
            throw e
        }
    }

    /**
     * @return true if the SDK has been fully initialized (synchronous part).
     */
    private fun isReady(): Boolean = isConfigured

    internal fun storeCustomerUserIdIfProvided(
        storage: StorageProvider,
        customerUserId: String?,
    ) {
        // Input is trimmed, and a null or blank value writes nothing, so an existing stored id is
        // kept. Example: "  abc " is stored as "abc".
        val customerId = customerUserId?.trim().takeUnless { it.isNullOrBlank() } ?: return
        storage.putString("appstack_customer_user_id", customerId)
    }

    internal fun storeSdkFirstRunIfMissing(storage: StorageProvider) {
        // Written once. Later launches keep the first value, which `shouldSendInstallEvent`
        // compares with the install time.
        if (storage.getString("appstack_sdk_first_run_ts_ms") != null) return
        storage.putString(
            "appstack_sdk_first_run_ts_ms",
            System.currentTimeMillis().toString(),
        )
    }

    /**
     * Persist the app install timestamp reported by the OS, if one can be
     * resolved. Idempotent (skips if already set).
     */
    internal fun storeAppInstallTimeIfAvailable(
        storage: StorageProvider,
        appContext: Context,
    ) {
        // An existing value is never overwritten, even if the OS later reports a different install
        // time.
        if (storage.getString("appstack_app_install_ts_ms") != null) return
        resolveAppInstallTimeMs(appContext)?.let { installMs ->
            storage.putString(
                "appstack_app_install_ts_ms",
                installMs.toString(),
            )
        }
    }

    /**
     * Resolve the app install timestamp from `PackageInfo.firstInstallTime`,
     * falling back to the base APK's modification time. Returns `null` when
     * neither is available.
     */
    private fun resolveAppInstallTimeMs(appContext: Context): Long? =
        try {
            val packageInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
            val firstInstallTime = packageInfo.firstInstallTime
            // A `firstInstallTime` of 0 falls back to the APK file's modification time.
            // `lastModified` returns 0 for a missing file, which maps to null.
            if (firstInstallTime > 0L) {
                firstInstallTime
            } else {
                val sourceDir = appContext.applicationInfo.sourceDir
                if (sourceDir == null) {
                    null
                } else {
                    File(sourceDir).lastModified().takeIf { it > 0L }
                }
            }
        } catch (e: Throwable) {
            null
        }

    internal fun shouldSendInstallEvent(storage: StorageProvider): Boolean {
        // A missing or unparseable first-run value means "send", so ambiguity favours tracking the
        // install.
        val firstRunTsMs = readLongFromStorage(storage, "appstack_sdk_first_run_ts_ms") ?: return true
        val installTsMs = readLongFromStorage(storage, "appstack_app_install_ts_ms") ?: return true
        // Send only when the SDK first run is within 24 hours (86_400_000 ms), inclusive, of the
        // OS install time, in either order. Example: first run 1_000_000_000_000 and install
        // 999_900_000_000 differ by 100_000_000 ms, so this returns false. A missing or
        // unparseable timestamp returns true above.
        return kotlin.math.abs(firstRunTsMs - installTsMs) <= 86_400_000L
    }

    private fun readLongFromStorage(
        storage: StorageProvider,
        key: String,
    ): Long? = storage.getString(key)?.toLongOrNull()

    /**
     * Outcome of the first-launch INSTALL-event decision. Extracted from
     * [sendInstallIfFirstLaunch] so the branch logic is a pure function.
     */
    internal enum class InstallAction {
        /** Marker already written — the install event was sent (or skipped) previously. */
        ALREADY_SENT,

        /**
         * App install date is too far from SDK first run (> 24h). Skip install tracking,
         * but persist the sent marker so future launches don't re-check.
         */
        SKIP_AND_MARK,

        /**
         * The SDK is not in a state that should send the install event (either the internal
         * disabled flag is set or the remote config disabled the SDK). Recoverable.
         */
        DISABLED,

        /** Fire the install event. */
        SEND,
    }

    /**
     * Pure decision for the first-launch INSTALL event. The ordering matters:
     * an already-sent install returns [InstallAction.ALREADY_SENT] even when the
     * SDK is now disabled, and only a not-yet-sent install defers to
     * [InstallAction.DISABLED] (recoverable — a later launch retries).
     */
    internal fun decideInstallAction(
        storage: StorageProvider,
        isDisabledFlag: Boolean,
        remoteConfigEnabled: Boolean,
    ): InstallAction =
        when {
            // Checked first, so an install already marked as sent reports ALREADY_SENT even while
            // the SDK is disabled.
            storage.getString("appstack_install_sent") != null ->
                InstallAction.ALREADY_SENT
            // Evaluated before the disabled check. A too-far install is marked and skipped even
            // when the SDK is disabled, so it is never retried.
            !shouldSendInstallEvent(storage) -> InstallAction.SKIP_AND_MARK
            // Writes no marker, so a later launch with the SDK enabled can still send the install
            // event.
            isDisabledFlag || !remoteConfigEnabled -> InstallAction.DISABLED
            else -> InstallAction.SEND
        }

    /**
     * Send the `INSTALL` event once per install. Reads the installation id,
     * app id, GAID, customer user id, install referrer and the stored user data,
     * then posts [buildInstallEvent] output via [sendInstallEvent] on IO.
     */
    internal fun sendInstallIfFirstLaunch() {
        val storage = components.storage
        when (decideInstallAction(
            storage,
            components.isDisabled,
            components.remoteConfig.enabled,
        )) {
            InstallAction.ALREADY_SENT -> return
            InstallAction.SKIP_AND_MARK -> {
                Logger.d("AppstackSdk", "Skipping install event: app install date too far from SDK first run")
                // Persist the sent marker so we don't re-check on every launch.
                storage.putStringSync("appstack_install_sent", "1")
                return
            }
            InstallAction.DISABLED -> return
            InstallAction.SEND -> Unit
        }

        // The decision above uses the main-thread state. The id, GAID and referrer reads, and the
        // POST, run on IO.
        scope.launch(Dispatchers.IO) {
            val appstackId = components.installationIdProvider.getInstallationId()
            val appId = components.remoteConfig.appId
            val gaid = components.gaidProvider.getGaid()
            val customerUserId = storage.getString("appstack_customer_user_id")
            val installReferrer = components.referrerProvider.getInstallReferrer()
            val userData = components.userDataRepository.getStoredUserData()
            // `wrapperVersion` comes from `components`, not from the `configure` argument.
            val event = buildInstallEvent(appstackId, appId, gaid, customerUserId, installReferrer, userData, components.wrapperVersion)
            sendInstallEvent(storage, components.network, event)
        }
    }

    /**
     * Pure builder for the INSTALL payload.
     *
     * The GCLID comes from the stored user data (sanitized) and falls back to
     * the install referrer's GCLID. The deeplink id comes from the stored user
     * data; UTMs, the raw referrer and timestamps come from the install referrer.
     *
     * @param appstackId AppstackId (installation id).
     * @param appId Appstack App id.
     * @param gaid Optional Google advertising id.
     * @param customerUserId Optional partner-supplied customer id.
     * @param installReferrer Parsed install referrer (null when unavailable).
     * @param userData Stored user data.
     * @param wrapperVersion Optional version of a wrapping SDK.
     */
    internal fun buildInstallEvent(
        appstackId: String,
        appId: String,
        gaid: String?,
        customerUserId: String?,
        installReferrer: UTMParameters?,
        userData: UserData?,
        wrapperVersion: String?,
    ): EventServerLogRequest {
        // Only the stored GCLID goes through the sanitizer; the install referrer's GCLID is used
        // as given.
        val effectiveGclid = sanitizeGclid(userData?.gclid) ?: installReferrer?.gclid

        // A fresh UUID on every build, so a retried install on a later launch carries a different
        // `eventId`.
        return EventServerLogRequest(
            eventId = UUID.randomUUID().toString(),
            eventName = "INSTALL",
            eventType = "STANDARD",
            // triggerType is always "AUTOMATIC" on the install payload.
            triggerType = "AUTOMATIC",
            appstackId = appstackId,
            appId = appId,
            customParameters = null,
            transactionDetails = null,
            sdkVersion = SdkInfo.VERSION,
            deviceModel = Build.MODEL,
            gaid = gaid,
            customerUserId = customerUserId,
            userData = EventUserData(
                deeplinkId = userData?.deeplinkId,
                gclid = effectiveGclid,
                utmSource = installReferrer?.utmSource,
                utmMedium = installReferrer?.utmMedium,
                utmCampaign = installReferrer?.utmCampaign,
                utmTerm = installReferrer?.utmTerm,
                utmContent = installReferrer?.utmContent,
                rawReferrer = installReferrer?.rawReferrer,
                referrerClickTimestampSec = installReferrer?.referrerClickTimestampSec,
                appInstallTimestampSec = installReferrer?.appInstallTimestampSec,
            ),
            wrapperVersion = wrapperVersion,
        )
    }

    /**
     * POST the INSTALL payload and write the `appstack_install_sent=1` marker on
     * success. On an [AuthenticationException] the marker is written too; any
     * other failure leaves it absent so a later launch retries. Exceptions are
     * logged, never rethrown.
     */
    internal suspend fun sendInstallEvent(
        storage: StorageProvider,
        network: NetworkClient,
        event: EventServerLogRequest,
    ) {
        try {
            network.postEvent(event)
            // The marker is written only after `postEvent` returns. A failure, or the process
            // dying before this line, leaves it absent, and a later launch sends again.
            storage.putStringSync("appstack_install_sent", "1")
            Logger.i("AppstackSdk", "Install event sent via /android/v2/events endpoint")
        } catch (e: AuthenticationException) {
            // Mark as sent so a request the backend rejected isn't retried.
            storage.putStringSync("appstack_install_sent", "1")
            Logger.e("AppstackSdk", "Authentication failed while sending install event: $e")
        } catch (e: Throwable) {
            Logger.w("AppstackSdk", "Failed to send install event (will retry on next launch): $e")
        }
    }

    /**
     * Delegate to the central GCLID sanitizer.
     */
    internal fun sanitizeGclid(candidate: String?): String? = GclidSanitizer.sanitize(candidate)

}
