/*
 * Builds and holds the SDK's shared collaborators, and keeps the current remote config that they
 * read. makeDefault wires storage, network, referrer, ID, user-data and connectivity objects,
 * starts an IO coroutine that produces the remote config, and passes a locally built config as the
 * starting value. Construction runs updateRemoteConfigInternal, which creates the EventTracker
 * once; later config updates replace remoteConfig and tell that tracker to refresh.
 * applyRemoteConfig also marks the config as real and pushes match settings into UserDataMatcher.
 * attributionMatchDeferred completes when signalAttributionReady is called.
 */
package com.evdarex.attribution.internal.core

import android.content.Context
import com.evdarex.attribution.AppstackAttributionSdk
import com.evdarex.attribution.AuthenticationException
import com.evdarex.attribution.InitListener
import com.evdarex.attribution.internal.model.RemoteConfig
import com.evdarex.attribution.internal.network.LazyNetworkClient
import com.evdarex.attribution.internal.network.NetworkClient
import com.evdarex.attribution.internal.network.NetworkConnectivityChecker
import com.evdarex.attribution.internal.referrer.GaidProvider
import com.evdarex.attribution.internal.referrer.GaidProviderImpl
import com.evdarex.attribution.internal.referrer.PlayStoreReferrerProvider
import com.evdarex.attribution.internal.referrer.ReferrerProvider
import com.evdarex.attribution.internal.storage.SharedPrefsStorage
import com.evdarex.attribution.internal.storage.StorageProvider
import com.evdarex.attribution.internal.storage.UserDataClient
import com.evdarex.attribution.internal.storage.UserDataMatcher
import com.evdarex.attribution.internal.storage.UserDataRepository
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

internal class Components(
    val storage: StorageProvider,
    val network: NetworkClient,
    val referrerProvider: ReferrerProvider,
    val installationIdProvider: InstallationIdProvider,
    val gaidProvider: GaidProvider,
    val userDataRepository: UserDataRepository,
    val userDataMatcher: UserDataMatcher,
    val connectivityChecker: NetworkConnectivityChecker,
    val remoteConfigDeferred: Deferred<RemoteConfig>,
    initialRemoteConfig: RemoteConfig,
    /** Passed to EventTracker. */
    val wrapperVersion: String? = null
) {
    /**
     * Always initialized by the time the constructor returns, because init creates it through
     * updateRemoteConfigInternal.
     */
    @Volatile
    lateinit var eventTracker: EventTracker
        private set

    /**
     * Becomes true only through applyRemoteConfig; updateRemoteConfigIfChanged leaves it
     * unchanged.
     */
    @Volatile
    var hasRealRemoteConfig: Boolean = false
        private set

    /**
     * Publicly writable; nothing in this class reads or sets it.
     */
    @Volatile
    var isDisabled: Boolean = false

    /**
     * EventTracker gets this through a lambda that reads the field on each call, so swapping the
     * value here reaches the tracker without rebuilding it.
     */
    @Volatile
    var remoteConfig: RemoteConfig = initialRemoteConfig
        private set

    // Completed once attribution processing is done.
    val attributionMatchDeferred = CompletableDeferred<Unit>()

    /**
     * Declared after the property initializers, so remoteConfig is already set when this runs.
     */
    init {
        updateRemoteConfigInternal(initialRemoteConfig)
    }

    /**
     * Completing an already completed deferred returns false and has no effect, so repeated calls
     * are harmless.
     */
    fun signalAttributionReady() {
        attributionMatchDeferred.complete(Unit)
    }

    /**
     * Applies the config even when it equals the current one, and forwards the match URL and retry
     * window to the matcher, which updateRemoteConfigIfChanged does not do.
     */
    fun applyRemoteConfig(config: RemoteConfig) {
        hasRealRemoteConfig = true
        updateRemoteConfigInternal(config)
        userDataMatcher.applyMatchUrl(config.matchUrl)
        userDataMatcher.applyInstallRetryWindowSeconds(config.installRetryWindowSeconds)
    }

    fun updateRemoteConfigIfChanged(newConfig: RemoteConfig) {
        // Compares with equals, so an equal config skips the tracker refresh.
        if (newConfig != remoteConfig) {
            Logger.d("Components", "Remote config changed, updating components")
            updateRemoteConfigInternal(newConfig)
        }
    }

    private fun updateRemoteConfigInternal(config: RemoteConfig) {
        remoteConfig = config
        // The first call, from init, builds the tracker; every later call only asks it to update.
        if (!::eventTracker.isInitialized) {
            eventTracker = EventTracker(
                storage,
                network,
                installationIdProvider,
                gaidProvider,
                referrerProvider,
                userDataRepository,
                connectivityChecker,
                { remoteConfig },
                wrapperVersion
            )
        } else {
            eventTracker.updateConfig()
        }
    }

    companion object {
        /**
         * Creates the default SDK components.
         */
        fun makeDefault(
            context: Context,
            config: Config,
            listener: InitListener?
        ): Components {
            // Any Throwable from SharedPrefsStorage, not just exceptions, switches to the
            // in-memory fallback.
            val storage: StorageProvider = try {
                SharedPrefsStorage(context)
            } catch (t: Throwable) {
                Logger.w(
                    "Components",
                    "SharedPrefsStorage unavailable, using in-memory: $t"
                )
                // Values held here live only as long as this object; putString and putStringSync
                // behave the same.
                object : StorageProvider {
                    private val map = ConcurrentHashMap<String, String>()
                    override fun putString(key: String, value: String) { map[key] = value }
                    override fun putStringSync(key: String, value: String) { map[key] = value }
                    override fun getString(key: String): String? = map[key]
                    override fun remove(key: String) { map.remove(key) }
                    override fun clear() { map.clear() }
                }
            }
            val httpClient: NetworkClient = LazyNetworkClient(
                baseUrl = config.endpointBaseUrl,
                apiKey = config.apiKey
            )
            val installationIdProvider = InstallationIdProviderImpl(storage)
            val gaidProvider = GaidProviderImpl(context)

            val referrerProvider: ReferrerProvider = PlayStoreReferrerProvider(
                context = context,
                storage = storage
            )
            val userDataRepo = UserDataRepository(storage = storage)
            val userDataClient = UserDataClient()
            // installTimeProvider yields null when the stored value is missing or not a number,
            // for example "abc".
            val userDataMatcher = UserDataMatcher(
                client = userDataClient,
                repository = userDataRepo,
                installationIdProvider = installationIdProvider,
                installTimeProvider = {
                    storage.getString("appstack_app_install_ts_ms")?.toLongOrNull()
                },
            )
            val connectivityChecker = NetworkConnectivityChecker(context)

            // With a SupervisorJob, a failed async child does not cancel the scope itself.
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            val remoteConfigDeferred: Deferred<RemoteConfig> = if (config.remoteConfigEnabled) {
                // async starts at once by default, so the fetch runs while construction continues.
                scope.async {
                    try {
                        httpClient.fetchRemoteConfig().also { config ->
                            Logger.d("Components", "Remote config network fetch successful: appId=${config.appId}")
                        }
                    } catch (e: AuthenticationException) {
                        // Rethrowing makes the deferred complete with this exception, so whoever
                        // awaits it gets the AuthenticationException.
                        Logger.e("Components", "Authentication failed with API key - SDK will be disabled", e)
                        AppstackAttributionSdk.recordInitError(e)
                        listener?.onError(e)
                        throw e
                    } catch (t: Throwable) {
                        // Any other failure is reported, and the deferred then resolves to the
                        // local default config instead of failing.
                        Logger.e("Components", "Failed to fetch remote config – falling back to defaults (e.g. minification/reflection can cause this in release builds)", t)
                        AppstackAttributionSdk.recordInitError(t)
                        listener?.onError(t)
                        // The app ID falls back to the package name when Config has none, and
                        // enabled comes from config.sdkEnabled.
                        RemoteConfig(appId = config.appId ?: context.packageName, enabled = config.sdkEnabled)
                    }
                }
            } else {
                // With remote config off, the deferred still resolves, to the same local default.
                scope.async { RemoteConfig(appId = config.appId ?: context.packageName, enabled = config.sdkEnabled) }
            }

            // The initial config is built the same way as the fallback, so the tracker works from
            // local values until a fetched config is applied.
            return Components(
                storage = storage,
                network = httpClient,
                referrerProvider = referrerProvider,
                installationIdProvider = installationIdProvider,
                gaidProvider = gaidProvider,
                userDataRepository = userDataRepo,
                userDataMatcher = userDataMatcher,
                connectivityChecker = connectivityChecker,
                remoteConfigDeferred = remoteConfigDeferred,
                initialRemoteConfig = RemoteConfig(
                    appId = config.appId ?: context.packageName,
                    enabled = config.sdkEnabled
                ),
                wrapperVersion = config.wrapperVersion,
            )
        }
    }
}
