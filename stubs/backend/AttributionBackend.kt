// Stand-in for the attribution backend and its match service, which are an ad service that can't be
// had here. One HTTPS server on this machine, on okhttp's mockwebserver:
//   GET  {url}config                      config for a known X-Api-Key, 401 for any other
//   POST {url}v2/events                   keeps the event bodies in order, 401 for an unknown key
//   GET  {url}match/{appId}?appstack_id=  the user data given for that appstack id, else 404
// Its certificate is made at start and put in a trust store that this JVM then uses by default.
package backend

import java.io.Closeable
import java.io.File
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

/** [appIdsByApiKey] holds the API keys that it knows, each with the app id its config names. */
class AttributionBackend(private val appIdsByApiKey: Map<String, String>) : Closeable {
    private val server = MockWebServer()
    private val userDataByAppstackId = ConcurrentHashMap<String, String>()

    /** The event bodies (JSON) in the order they arrived. */
    val events: MutableList<String> = CopyOnWriteArrayList()

    /** The config's "enabled" flag. */
    @Volatile
    var enabled = true

    init {
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        trustInThisJvm(certificate)
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        server.start()
    }

    /** The base URL for the SDK's setProxyUrl. */
    val url: String get() = server.url("/").toString()

    /** The match service answers [userDataJson] for [appstackId]. */
    fun setUserData(appstackId: String, userDataJson: String) {
        userDataByAppstackId[appstackId] = userDataJson
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return MockResponse().setResponseCode(400)
        val segments = url.pathSegments
        if (segments.firstOrNull() == "match" && request.method == "GET") {
            val userData = userDataByAppstackId[url.queryParameter("appstack_id")]
            return if (userData == null) MockResponse().setResponseCode(404) else json(userData)
        }
        val appId = appIdsByApiKey[request.getHeader("X-Api-Key")] ?: return MockResponse().setResponseCode(401)
        return when {
            request.method == "GET" && segments == listOf("config") ->
                json("""{"app_id":"$appId","enabled":$enabled,"match_url":"${server.url("/match")}"}""")
            request.method == "POST" && segments == listOf("v2", "events") -> {
                events += request.body.readUtf8()
                json("{}")
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    override fun close() = server.shutdown()

    private companion object {
        /** Points the JVM's default trust store at one holding [certificate] alone. */
        fun trustInThisJvm(certificate: HeldCertificate) {
            val store = KeyStore.getInstance("PKCS12").apply {
                load(null, null)
                setCertificateEntry("stand-in", certificate.certificate)
            }
            val file = File.createTempFile("stand-in-trust", ".p12").apply { deleteOnExit() }
            file.outputStream().use { store.store(it, PASSWORD.toCharArray()) }
            System.setProperty("javax.net.ssl.trustStore", file.path)
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        }

        const val PASSWORD = "stand-in"
    }
}
