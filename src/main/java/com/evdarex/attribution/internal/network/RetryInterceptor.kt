package com.evdarex.attribution.internal.network

import com.evdarex.attribution.internal.core.Logger
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import kotlin.math.min
import kotlin.math.pow
import kotlin.random.Random

/**
 * OkHttp interceptor that automatically retries failed requests with exponential backoff.
 *
 * Retries on:
 * - Network errors (timeouts, connection failures, DNS failures)
 * - HTTP 5xx server errors (500, 502, 503, 504)
 * - HTTP 429 rate limiting
 *
 * A Retry-After header on a retried response is respected.
 *
 * Does NOT retry on:
 * - 4xx client errors (except 429)
 * - Successful (2xx) responses
 * - Requests to config endpoints
 * - SSL handshake failures
 *
 * @param maxRetries Maximum number of retry attempts (default: 5)
 * @param initialDelayMs Initial delay before first retry in milliseconds (default: 1000ms)
 * @param maxDelayMs Maximum delay between retries in milliseconds (default: 30000ms)
 * @param jitterFactor Random jitter factor applied to each delay (default: 0.25)
 */
internal class RetryInterceptor(
    private val maxRetries: Int = 5,
    private val initialDelayMs: Long = 1000,
    private val maxDelayMs: Long = 30000,
    private val jitterFactor: Double = 0.25,
) : Interceptor {
    /**
     * Blocks the calling thread with Thread.sleep between attempts. With the defaults, one call
     * can take up to 6 attempts.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // Config requests are not retried
        if (request.url.encodedPath.endsWith("/config"))
            // A single attempt; any IOException reaches the caller unchanged.
            return proceedSafely(chain, request)

        var attempt = 0
        var response: Response? = null

        // Attempt 0 is the first try, so maxRetries = 5 allows up to 6 calls.
        while (attempt <= maxRetries) {
            // Release the previous attempt's response before retrying
            response?.close()
            var exception: IOException? = null

            try {
                response = proceedSafely(chain, request)
                if (response.isSuccessful) return response

                // Don't retry client errors (4xx) except 429
                if (!shouldRetryStatusCode(response.code)) {
                    return response
                }
            } catch (e: IOException) {
                exception = e
                // Cleared so a failed attempt gives no Retry-After lookup and is not closed again.
                response = null
            }

            // Determine delay: respect Retry-After when present, else exponential backoff
            val delay: Long? = response?.let { parseRetryAfterHeader(it) }

            // Only retryable statuses get here, because other codes returned above, so response is
            // non-null.
            if (exception == null && attempt < maxRetries) {
                val actualDelay = delay ?: calculateBackoffDelay(attempt)
                Logger.d(TAG, "Retrying request (attempt ${attempt + 1}/$maxRetries) after ${actualDelay}ms - HTTP ${response!!.code}")
                try {
                    Thread.sleep(actualDelay)
                } catch (ie: InterruptedException) {
                    // Like the exception branch below, and the pending response is released.
                    response?.close()
                    Thread.currentThread().interrupt()
                    throw IOException("Retry interrupted", ie)
                }
            } else if (exception != null && attempt < maxRetries && isRetryableException(exception)) {
                val actualDelay = calculateBackoffDelay(attempt)
                Logger.d(
                    TAG,
                    "Retrying request (attempt ${attempt + 1}/$maxRetries) after ${actualDelay}ms - ${exception.javaClass.simpleName}: ${exception.message}",
                )
                try {
                    Thread.sleep(actualDelay)
                } catch (ie: InterruptedException) {
                    Thread.currentThread().interrupt()
                    // Restores the interrupt flag and keeps the original failure as the cause.
                    throw IOException("Retry interrupted", exception)
                }
            } else {
                // Max retries exhausted or non-retryable
                exception?.let { throw it }
                return response!!
            }

            attempt++
        }

        // When attempt == maxRetries both retry branches are false, so the else branch always ends
        // the loop.
        throw IllegalStateException("Unreachable: loop always returns or throws")
    }

    /**
     * Calls [chain.proceed] while translating [SecurityException] into [IOException],
     * so the retry logic treats it like other network failures.
     */
    private fun proceedSafely(
        chain: Interceptor.Chain,
        request: Request,
    ): Response {
        return try {
            chain.proceed(request)
        } catch (e: SecurityException) {
            // This message contains neither "timeout" nor "connection", so it is not retried and
            // fails on the first attempt.
            throw IOException(NETWORK_SECURITY_ERROR_MESSAGE, e)
        }
    }

    /**
     * Calculates exponential backoff delay with random jitter.
     */
    private fun calculateBackoffDelay(attempt: Int): Long {
        // Exponential backoff: initialDelay * (2^attempt)
        val exponentialDelay = initialDelayMs * 2.0.pow(attempt.toDouble())
        // With defaults, attempts 0..4 give 1000, 2000, 4000, 8000 and 16000 ms. Attempt 5 would
        // be 32000, capped to 30000.
        val cappedDelay = min(exponentialDelay, maxDelayMs.toDouble())

        // Add random jitter (± jitterFactor)
        val jitter = (Random.nextDouble() * 2 - 1) * jitterFactor
        val finalDelay = cappedDelay * (jitter + 1.0)

        // Jitter above the cap is clipped. Attempt 4 gives 12000..20000 ms, and a capped 30000
        // gives 22500..30000.
        return finalDelay.toLong().coerceIn(0, maxDelayMs)
    }

    /**
     * Checks if an exception is retryable (network/connection issues).
     */
    private fun isRetryableException(e: IOException): Boolean {
        return when (e) {
            is SocketTimeoutException,
            is UnknownHostException,
            is ConnectException,
            is NoRouteToHostException,
            -> true

            is SSLHandshakeException -> false

            else -> {
                // Check for common network error messages
                val message = e.message
                // Fallback on the message text, ignoring case; for example "Connection reset" is
                // retried. A null message is not retried.
                message?.contains("timeout", ignoreCase = true) == true ||
                    message?.contains("connection", ignoreCase = true) == true
            }
        }
    }

    /**
     * Checks if an HTTP status code is retryable.
     * Retries on:
     * - 429: Rate limit
     * - 500, 502, 503, 504: Server errors
     */
    private fun shouldRetryStatusCode(code: Int): Boolean {
        return when (code) {
            429 -> true // Rate limit
            500, 502, 503, 504 -> true // Server errors
            else -> false
        }
    }

    /**
     * Parses the Retry-After header and returns the delay in milliseconds.
     * Returns null if header is absent or invalid.
     */
    private fun parseRetryAfterHeader(response: Response): Long? {
        val retryAfter = response.header("Retry-After") ?: return null
        // Retry-After can be a number of seconds (integer only)
        val seconds = retryAfter.toLongOrNull() ?: return null
        // Convert to milliseconds, capped at maxDelayMs
        return (seconds * 1000).coerceAtMost(maxDelayMs)
    }

    companion object {
        private const val TAG = "RetryInterceptor"

        /**
         * Message thrown as [IOException] when Android blocks network access
         * because [android.permission.INTERNET] is missing from the merged
         * manifest.
         */
        const val NETWORK_SECURITY_ERROR_MESSAGE =
            "Appstack network request was denied by Android. Verify that " +
                "android.permission.INTERNET is present in the application's merged manifest."
    }
}
