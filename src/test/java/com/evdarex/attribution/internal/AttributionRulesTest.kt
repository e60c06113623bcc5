/*
 * Robolectric tests for internal SDK rules that run without configuring the SDK: CircuitBreaker
 * with an injected clock, RetryInterceptor against a MockWebServer, decideInstallAction over
 * stored timestamps, and PlayStoreReferrerProvider with its ReferrerCache. MapStorage keeps
 * StorageProvider values in a HashMap and treats synchronous and ordinary writes alike, so a test
 * can inspect exactly what was stored.
 */
package com.evdarex.attribution.internal

import com.evdarex.attribution.AppstackAttributionSdk
import com.evdarex.attribution.AppstackAttributionSdk.InstallAction
import com.evdarex.attribution.internal.model.UTMParameters
import com.evdarex.attribution.internal.network.CircuitBreaker
import com.evdarex.attribution.internal.network.RetryInterceptor
import com.evdarex.attribution.internal.referrer.PlayStoreReferrerProvider
import com.evdarex.attribution.internal.referrer.ReferrerCache
import com.evdarex.attribution.internal.storage.StorageProvider
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AttributionRulesTest {

    private class MapStorage : StorageProvider {
        val map = HashMap<String, String>()
        override fun putString(key: String, value: String) { map[key] = value }
        override fun putStringSync(key: String, value: String) { map[key] = value }
        override fun getString(key: String): String? = map[key]
        override fun remove(key: String) { map.remove(key) }
        override fun clear() = map.clear()
    }

    @Test
    fun circuitBreakerOpensAfterThresholdClosesOnSuccessAndRetriesAfterCoolDown() {
        var now = 0L
        // The clock lambda reads the local now, so the test moves time just by assigning it.
        val breaker = CircuitBreaker(threshold = 2, coolDownMs = 1_000, clock = { now })
        breaker.onFailure()
        // One failure is below the threshold of 2, so the breaker stays closed.
        assertFalse(breaker.isOpen())
        breaker.onFailure()
        assertTrue(breaker.isOpen())
        breaker.onSuccess()
        assertFalse(breaker.isOpen())

        breaker.onFailure(); breaker.onFailure()
        // At 1000, clock() − openedAtMs = 1000 − 0 is not below 1000, so the breaker is closed.
        // The count stays at 2, so the next failure makes 3 and reopens it at 1000.
        now = 1_000
        assertFalse("a send goes through after the cool-down", breaker.isOpen())
        breaker.onFailure()
        assertTrue("a failed trial opens it again", breaker.isOpen())
    }

    @Test
    fun retryInterceptorRetriesServerErrorsButNotClientErrorsOrConfig() {
        MockWebServer().use { server ->
            val client = OkHttpClient.Builder().addInterceptor(RetryInterceptor(2, 1, 5, 0.0)).build()
            fun get(path: String) = client.newCall(Request.Builder().url(server.url(path)).build()).execute().use { it.code }

            server.enqueue(MockResponse().setResponseCode(503))
            server.enqueue(MockResponse().setResponseCode(429).setHeader("Retry-After", "0"))
            server.enqueue(MockResponse())
            assertEquals(200, get("/v2/events"))
            // Both the 503 and the 429 with Retry-After 0 are retried, and the third answer is a
            // 200.
            assertEquals(3, server.requestCount)

            repeat(3) { server.enqueue(MockResponse().setResponseCode(500)) }
            assertEquals("retries run out", 500, get("/v2/events"))
            // After three 500s, the last answer is returned as is, taking the count from 3 to 6.
            assertEquals(6, server.requestCount)

            server.enqueue(MockResponse().setResponseCode(400))
            assertEquals(400, get("/v2/events"))
            server.enqueue(MockResponse().setResponseCode(503))
            assertEquals(503, get("/android/config"))
            // Neither the 400 nor the 503 on /android/config is retried, so each adds one request:
            // 6 + 1 + 1 = 8.
            assertEquals(8, server.requestCount)
        }
    }

    @Test
    fun installDecisionFollowsMarkerThenDistanceThenDisabled() {
        val storage = MapStorage()
        val day = 86_400_000L
        storage.putString("appstack_sdk_first_run_ts_ms", "${10 * day}")
        // First run is exactly one day after install. Here (false, true) gives SEND, while a true
        // second argument or a false third gives DISABLED.
        storage.putString("appstack_app_install_ts_ms", "${10 * day - day}")
        assertEquals(InstallAction.SEND, AppstackAttributionSdk.decideInstallAction(storage, false, true))
        assertEquals(InstallAction.DISABLED, AppstackAttributionSdk.decideInstallAction(storage, true, true))
        assertEquals(InstallAction.DISABLED, AppstackAttributionSdk.decideInstallAction(storage, false, false))

        storage.putString("appstack_app_install_ts_ms", "${10 * day - day - 1}")
        // One millisecond past a day turns (true, true) from DISABLED into SKIP_AND_MARK, so the
        // distance decides before the second argument.
        assertEquals(InstallAction.SKIP_AND_MARK, AppstackAttributionSdk.decideInstallAction(storage, true, true))

        storage.putString("appstack_install_sent", "1")
        // With the sent marker stored, ALREADY_SENT wins even for arguments that otherwise give
        // DISABLED.
        assertEquals(InstallAction.ALREADY_SENT, AppstackAttributionSdk.decideInstallAction(storage, true, false))
    }

    @Test
    fun playStoreReferrerIsReadFromTheCacheAndNothingIsCachedWithoutAnAnswer() = runBlocking {
        val storage = MapStorage()
        val provider = PlayStoreReferrerProvider(RuntimeEnvironment.getApplication(), storage)
        // No Play Store here: the library answers FEATURE_NOT_SUPPORTED.
        assertNull(provider.getInstallReferrer())
        // A null answer leaves storage empty, so a later launch would ask the library again.
        assertTrue(storage.map.isEmpty())

        val cached = UTMParameters(utmSource = "news", gclid = "g-9", rawReferrer = "utm_source=news&gclid=g-9", referrerClickTimestampSec = 5)
        ReferrerCache.save(storage, cached)
        // Once something is cached, the provider returns it without the library's answer
        // mattering.
        assertEquals(cached, provider.getInstallReferrer())
    }
}
