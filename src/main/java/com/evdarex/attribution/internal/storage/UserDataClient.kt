package com.evdarex.attribution.internal.storage

import androidx.annotation.VisibleForTesting
import com.evdarex.attribution.internal.core.Logger
import com.evdarex.attribution.internal.model.UserData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Retrieves [UserData] from the match service via a `GET` request.
 *
 * The request carries `appstack_id` as a query parameter on a single
 * GET request.
 *
 * All failures are caught and logged internally. The method returns `null`
 * on any failure (HTTP error, parse error, network error).
 *
 * Designed for testability: the [httpClientFactory] and [moshiFactory]
 * lambdas allow tests to inject mocks.
 */
internal class UserDataClient(
    private val httpClientFactory: () -> OkHttpClient = { defaultClient() },
    private val moshiFactory: () -> Moshi = { Moshi.Builder().build() },
) {

    companion object {
        /** Default match endpoint when no server-provided match URL is available. */
        private const val DEFAULT_MATCH_HOST = "attribution.vendor.example"
        private const val DEFAULT_MATCH_PATH_1 = "attribution"
        private const val DEFAULT_MATCH_PATH_2 = "match"

        /** Returns the default OkHttpClient for production use. */
        internal fun defaultClient(): OkHttpClient = OkHttpClient.Builder().build()
    }

    /** Allow tests to inject a client instance directly. */
    @VisibleForTesting
    constructor(
        httpClient: OkHttpClient,
        moshi: Moshi? = null,
    ) : this({ httpClient }, { moshi ?: Moshi.Builder().build() })

    // The factory runs only on the first fetch, not at construction.
    private val httpClient: OkHttpClient by lazy {
        httpClientFactory()
    }

    private val adapter: JsonAdapter<UserData> by lazy {
        moshiFactory().adapter(UserData::class.java)
    }

    /**
     * Server-provided match URL from config.
     *
     * If null, empty, or not HTTPS, falls back to the default endpoint.
     */
    @Volatile
    var matchUrl: String? = null

    /**
     * Fetches [UserData] from the match service.
     *
     * Uses [matchUrl] when it is a valid HTTPS URL, appending [appId] as a
     * path segment and `appstack_id` as a query parameter. Otherwise falls
     * back to the default endpoint:
     * `https://{DEFAULT_MATCH_HOST}/attribution/match/{appId}?appstack_id=...`
     *
     * @param appId The app identifier, appended as the last path segment.
     * @param appstackId Sent as the `appstack_id` query param.
     * @return The parsed [UserData], or `null` on any failure.
     */
    suspend fun fetchUserData(appId: String, appstackId: String): UserData? =
        withContext(Dispatchers.IO) {
            // An empty string counts as unset. A blank one fails parsing below and falls back with
            // a warning.
            val resolvedMatchUrl =
                matchUrl?.takeIf { it.isNotEmpty() }

            val url = if (resolvedMatchUrl != null) {
                // Null for malformed URLs or non-HTTP schemes. isHttps then rejects plain http.
                val parsed = resolvedMatchUrl.toHttpUrlOrNull()
                if (parsed != null && parsed.isHttps) {
                    parsed.newBuilder()
                        .addPathSegment(appId)
                        .addQueryParameter("appstack_id", appstackId)
                        .build()
                } else {
                    Logger.w("UserDataClient", "Insecure or invalid match_url from config, falling back to default")
                    buildDefaultUrl(appId, appstackId)
                }
            } else {
                buildDefaultUrl(appId, appstackId)
            }

            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            try {
                // Log without the query string
                val logUrl = url.newBuilder().query(null).build()
                Logger.d("UserDataClient", "Requesting match: $logUrl")
                Logger.internal("UserDataClient", "Requesting match: $url")

                // execute blocks, which is acceptable on Dispatchers.IO. use closes the response
                // on every exit path.
                httpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        Logger.w("UserDataClient", "Match request failed: HTTP ${response.code}")
                        // Returns null from the whole withContext block, not just from use.
                        return@withContext null
                    }

                    // The body can be read only once. string() consumes it.
                    val body = response.body?.string()
                    if (body.isNullOrBlank()) {
                        Logger.w("UserDataClient", "Match response empty")
                        return@withContext null
                    }

                    Logger.internal("UserDataClient", "Match raw response: $body")

                    val userData = try {
                        // A body of literal `null` parses to null, and that null is returned.
                        adapter.fromJson(body)
                    } catch (e: Throwable) {
                        // Rethrowing keeps coroutine cancellation propagating instead of turning
                        // it into a null result.
                        if (e is CancellationException) throw e
                        Logger.w("UserDataClient", "Match parse error: ${e.message}")
                        return@withContext null
                    }

                    Logger.d(
                        "UserDataClient",
                        "Match response parsed: deeplinkId=${Logger.redact(userData?.deeplinkId)} gclid=${if (userData?.gclid != null) "present" else "absent"} queryParams=${userData?.queryParams?.keys}",
                    )

                    userData
                }
            } catch (e: Throwable) {
                // Covers IOExceptions from execute and anything else thrown above. Everything
                // except cancellation becomes null.
                if (e is CancellationException) throw e
                Logger.w("UserDataClient", "Match request error: $e")
                Logger.internal("UserDataClient", "Match request error: ${e.stackTraceToString()}")
                null
            }
        }

    private fun buildDefaultUrl(appId: String, appstackId: String): HttpUrl =
        HttpUrl.Builder()
            .scheme("https")
            .host(DEFAULT_MATCH_HOST)
            .addPathSegment(DEFAULT_MATCH_PATH_1)
            .addPathSegment(DEFAULT_MATCH_PATH_2)
            .addPathSegment(appId)
            .addQueryParameter("appstack_id", appstackId)
            .build()
}
