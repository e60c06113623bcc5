/*
 * Robolectric tests for the OfflineManager React Native module, run against a local
 * OfflineLibraryBackend whose URL is passed in through a system property. Each module call reports
 * through onSuccess or onError. Both callbacks push a tagged argument list onto one blocking
 * queue, and next waits for the following entry, so tests read callbacks in the order they
 * arrived. setUp seeds token-1 with one "liked" item and one "saved" item, then builds the module
 * through its package; tearDown closes the backend.
 */
package com.bradafen

import backend.OfflineLibraryBackend
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OfflineManagerTest {
    /**
     * JUnit makes a fresh test-class instance per test, so each test gets its own backend server.
     */
    private val backend = OfflineLibraryBackend()
    private lateinit var module: OfflineManager

    /** Every callback's arguments, tagged with which callback it was. */
    private val calls = LinkedBlockingQueue<Pair<String, List<Any?>>>()
    private val onSuccess = Callback { args -> calls.put("success" to args.toList()) }
    private val onError = Callback { args -> calls.put("error" to args.toList()) }

    @Before
    fun setUp() {
        // The property is set before the module is created; errorsReachOnError later points the
        // same property at a second server within one test.
        System.setProperty(BradafenOfflineLibraryApi.BASE_URL_PROPERTY, backend.url)
        backend.addItem("token-1", "liked", """{"id":1}""", updatedAtSec = 100)
        backend.addItem("token-1", "saved", """{"id":2}""", updatedAtSec = 100)
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        // single() fails the test unless the package creates exactly one native module.
        module = OfflineManagerPackage().createNativeModules(context).single() as OfflineManager
    }

    @After
    fun tearDown() = backend.close()

    /**
     * poll returns null on timeout, so a missing callback fails with "no callback" after ten
     * seconds instead of hanging.
     */
    private fun next(): Pair<String, List<Any?>> = calls.poll(10, TimeUnit.SECONDS) ?: error("no callback")

    private fun read(type: String): Pair<String, List<Any?>> {
        module.getBradafenOfflineLibrary(type, onSuccess, onError)
        return next()
    }

    @Test
    fun downloadStoresTheLibraryAndGetReadsItBack() {
        assertEquals("OfflineManager", module.name)
        module.downloadBradafenOfflineLibrary("liked", "token-1", false, onSuccess, onError)
        val (kind, args) = next()
        assertEquals("success", kind)
        // onSuccess receives the status string, the download timestamp (args[1], compared as an
        // Int below) and the type.
        assertEquals("SUCCESSFULLY_ENCODED", args[0])
        assertEquals("liked", args[2])

        val (readKind, readArgs) = read("liked")
        assertEquals("success", readKind)
        val library = JSONObject(readArgs[0] as String)
        assertEquals(1, library.getJSONArray("items").getJSONObject(0).getInt("id"))
        // The stored library holds downloaded_at as a string, and it must equal the timestamp that
        // onSuccess reported.
        assertEquals(args[1], library.getString("downloaded_at").toInt())
    }

    @Test
    fun batchDownloadCallsOnSuccessOnceWithEveryType() {
        module.downloadBatchBradafenOfflineLibrary(ReadableArray("liked", "saved"), "token-1", true, onSuccess, onError)
        val (kind, args) = next()
        assertEquals("success", kind)
        assertEquals(setOf("liked", "saved"), (args[1] as WritableMap).toHashMap().keys)
        // A 300 ms quiet wait checks that the batch did not report once per type.
        assertNull("onSuccess came once", calls.poll(300, TimeUnit.MILLISECONDS))
        assertEquals(2, JSONObject(read("saved").second[0] as String).getJSONArray("items").getJSONObject(0).getInt("id"))
    }

    @Test
    fun flushDeletesEveryStoredLibrary() {
        module.downloadBradafenOfflineLibrary("liked", "token-1", false, onSuccess, onError)
        next()
        module.flushBradafenOfflineLibrary()

        // After the flush, reading a type that was downloaded gives FAILED_TO_READ_DATA, the same
        // as a type never downloaded.
        assertEquals("error" to listOf("FAILED_TO_READ_DATA"), read("liked"))
    }

    @Test
    fun theStoredTimestampIsSentOnTheNextDownload() {
        module.downloadBradafenOfflineLibrary("liked", "token-1", false, onSuccess, onError)
        val downloadedAt = next().second[1]
        module.downloadBradafenOfflineLibrary("liked", "token-1", false, onSuccess, onError)
        next()

        // takeRequest returns requests in arrival order. The first download sends timestamp 0
        // because nothing was stored yet. The second sends the value the first one reported.
        assertEquals("0", backend.takeRequest()!!.requestUrl!!.queryParameter("timestamp"))
        assertEquals("$downloadedAt", backend.takeRequest()!!.requestUrl!!.queryParameter("timestamp"))
    }

    @Test
    fun errorsReachOnError() {
        module.downloadBradafenOfflineLibrary("bookmarks", "token-1", false, onSuccess, onError)
        // "bookmarks" is rejected with INVALID_TYPE, and the quiet wait checks that onError fired
        // only once.
        assertEquals("error" to listOf("INVALID_TYPE"), next())
        assertNull("onError came once", calls.poll(300, TimeUnit.MILLISECONDS))

        assertEquals("error" to listOf("FAILED_TO_READ_DATA"), read("saved"))

        module.downloadBradafenOfflineLibrary("liked", "unknown-token", false, onSuccess, onError)
        // The backend refuses an unknown token with 401, which reaches onError as the string "HTTP
        // 401".
        assertEquals("error" to listOf("HTTP 401"), next())

        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("""{"items":[]}"""))
            System.setProperty(BradafenOfflineLibraryApi.BASE_URL_PROPERTY, server.url("/").toString())
            module.downloadBradafenOfflineLibrary("liked", "token-1", false, onSuccess, onError)
            assertEquals("error", next().first)
        }
    }
}
