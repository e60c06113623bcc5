// Stand-in for the app's backend, which can't be had here: the one endpoint that the offline
// library needs, on okhttp's mockwebserver on this machine.
//   GET {url}offline-library/{type}?timestamp=..&force_update=..  with "Authorization: Bearer <token>"
// answers {"type":..,"items":[..],"downloaded_at":"<now in seconds>"} with the items of that token
// and type changed since the timestamp (all of them when force_update is true); 401 for an unknown token.
package backend

import java.io.Closeable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class OfflineLibraryBackend : Closeable {
    private class Item(val json: String, val updatedAtSec: Long)

    private val server = MockWebServer()
    private val itemsByToken = ConcurrentHashMap<String, MutableList<Pair<String, Item>>>()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        server.start()
    }

    /** The base URL for BradafenOfflineLibraryApi. */
    val url: String get() = server.url("/").toString()

    /** Stores [itemJson] (a JSON value) in the [type] library of [token], changed at [updatedAtSec]. */
    fun addItem(token: String, type: String, itemJson: String, updatedAtSec: Long = nowSec()) {
        itemsByToken.getOrPut(token) { CopyOnWriteArrayList() } += type to Item(itemJson, updatedAtSec)
    }

    /** The next request that reached it, or null within five seconds. */
    fun takeRequest(): RecordedRequest? = server.takeRequest(5, TimeUnit.SECONDS)

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return MockResponse().setResponseCode(400)
        val type = url.pathSegments.getOrNull(1)
        if (url.pathSegments.firstOrNull() != "offline-library" || type == null) return MockResponse().setResponseCode(404)
        val items = itemsByToken[request.getHeader("Authorization")?.removePrefix("Bearer ")]
            ?: return MockResponse().setResponseCode(401)
        val since = url.queryParameter("timestamp")?.toLongOrNull() ?: 0L
        val all = url.queryParameter("force_update") == "true"
        val changed = items.filter { (itemType, item) -> itemType == type && (all || item.updatedAtSec > since) }
        val body = """{"type":"$type","items":[${changed.joinToString(",") { it.second.json }}],"downloaded_at":"${nowSec()}"}"""
        return MockResponse().setHeader("Content-Type", "application/json").setBody(body)
    }

    override fun close() = server.shutdown()

    private fun nowSec() = System.currentTimeMillis() / 1000
}
