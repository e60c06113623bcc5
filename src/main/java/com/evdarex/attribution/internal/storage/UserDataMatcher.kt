package com.evdarex.attribution.internal.storage

import com.evdarex.attribution.internal.core.InstallationIdProvider
import com.evdarex.attribution.internal.core.Logger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Coordinates match retrieval and local caching for install attribution.
 *
 * A fetch is only attempted when no match payload is cached yet and the install is still within
 * the bounded retry window. A matched response is cached; an empty or failed response stores
 * nothing.
 */
internal class UserDataMatcher(
    private val client: UserDataClient,
    private val repository: UserDataRepository,
    private val installationIdProvider: InstallationIdProvider,
    // Wall-clock millis of the install; the retry window is anchored to it.
    private val installTimeProvider: () -> Long? = { null },
    private val clock: () -> Long = { System.currentTimeMillis() },
    scope: CoroutineScope? = null,
) {

    // Without a supplied scope, SupervisorJob keeps one failed refresh from cancelling later ones,
    // and Dispatchers.IO keeps storage and network work off the caller's thread.
    private val matchScope: CoroutineScope =
        scope ?: CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val refreshLock = Mutex()

    // Defaults to 24h until a positive window is applied.
    @Volatile
    private var retryWindowMs: Long = DEFAULT_RETRY_WINDOW_MS

    fun applyMatchUrl(url: String?) {
        client.matchUrl = url
    }

    fun applyInstallRetryWindowSeconds(seconds: Int?) {
        // Null, zero or negative input resets to the default; 3600 becomes 3,600,000 ms, and the
        // Long multiply avoids Int overflow.
        retryWindowMs = seconds?.takeIf { it > 0 }?.let { it * 1000L } ?: DEFAULT_RETRY_WINDOW_MS
    }

    // The Job is returned so callers can join or cancel.
    fun refreshIfNeeded(appId: String): Job = matchScope.launch {
        // The lock serialises refreshes, so two concurrent calls cannot both see an empty cache
        // and fetch twice.
        refreshLock.withLock {
            val cachedData = repository.getStoredUserData()

            // An already cached match payload makes a new fetch unnecessary.
            if (cachedData != null) {
                Logger.d(
                    TAG,
                    "Skip match fetch: user data already cached for appId=$appId",
                )
                return@withLock
            }

            // Without a cached match, only attempt the fetch within the bounded retry window
            // after install.
            if (isRetryWindowElapsed()) {
                Logger.d(
                    TAG,
                    "Skip match fetch: retry window (${retryWindowMs}ms since install) " +
                        "elapsed for appId=$appId",
                )
                return@withLock
            }

            try {
                val appstackId = installationIdProvider.getInstallationId()
                Logger.d(
                    TAG,
                    "Starting match fetch for appId=$appId appstackId=${Logger.redact(appstackId)}",
                )
                val matchedData = client.fetchUserData(
                    appId,
                    appstackId,
                )

                if (matchedData != null) {
                    repository.saveUserData(matchedData)
                    Logger.d(
                        TAG,
                        "Cached match payload for appId=$appId " +
                            "deeplinkId=${Logger.redact(matchedData.deeplinkId)} " +
                            "gclid=${if (matchedData.gclid != null) "present" else "absent"} " +
                            "queryParams=${!matchedData.queryParams.isNullOrEmpty()}",
                    )
                } else {
                    Logger.w(TAG, "Match fetch returned no data for appId=$appId")
                }
            } catch (cancelled: CancellationException) {
                // Cancellation must be rethrown because the Throwable catch below would otherwise
                // swallow it and the coroutine would not stop.
                throw cancelled
            } catch (throwable: Throwable) {
                Logger.w(TAG, "Match fetch failed: $throwable")
            }
        }
    }

    /** True only when a positive install time is known and it is older than the window. */
    private fun isRetryWindowElapsed(): Boolean {
        // An unknown or non-positive install time counts as not elapsed, so the fetch is still
        // attempted.
        val installTime = installTimeProvider()?.takeIf { it > 0L } ?: return false
        // Uses a strict comparison: with the 86,400,000 ms default and install at 1,000, a clock
        // of 86,401,000 still fetches and 86,401,001 skips.
        return clock() - installTime > retryWindowMs
    }

    private companion object {
        const val TAG = "UserDataMatcher"
        const val DEFAULT_RETRY_WINDOW_MS = 24 * 60 * 60 * 1000L
    }
}
