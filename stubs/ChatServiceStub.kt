/*
 * Stand-in for the chat service, which cannot be had here: a small working replacement on
 * 127.0.0.1, built on OkHttp's MockWebServer. It issues tokens at POST /sdk/authenticate and speaks
 * the chat WebSocket at /sdk/. Compiled for the tests and the README example only, not into the
 * library.
 */
package cx.d1.altusdk.stubs

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okhttp3.HttpUrl
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * [inactivity], when given, is sent as the widget's config.inactivity in the connected event.
 */
class ChatServiceStub(private val inactivity: String? = null) {
    private val server = MockWebServer()
    private val gson = Gson()
    private val tokens = ConcurrentHashMap.newKeySet<String>()

    val url get() = "http://127.0.0.1:${server.port}"
    val socketUrl get() = "ws://127.0.0.1:${server.port}"
    val requestCount get() = server.requestCount

    fun start() = apply {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    fun shutdown() = server.shutdown()

    private fun answer(request: RecordedRequest): MockResponse {
        val requestUrl = request.requestUrl!!
        return when {
            request.method == "POST" && requestUrl.encodedPath == "/sdk/authenticate" ->
                authenticate(request.body.readUtf8())
            requestUrl.encodedPath != "/sdk/" -> MockResponse().setResponseCode(404)
            request.headers.any { it.second in tokens } -> MockResponse().withWebSocketUpgrade(Chat(requestUrl))
            else -> MockResponse().setResponseCode(401).setBody("unknown token")
        }
    }

    private fun authenticate(body: String): MockResponse {
        val json = JsonParser.parseString(body).asJsonObject
        val client = json["clientCode"]?.asString.orEmpty()
        if (client.isEmpty() || json["clientSecret"]?.asString.isNullOrEmpty()) {
            return MockResponse().setResponseCode(401).setBody("""{"detail":"invalid client"}""")
        }
        val token = "$client-${UUID.randomUUID()}"
        tokens.add(token)
        return MockResponse().setBody(gson.toJson(mapOf("token" to token)))
    }

    private inner class Chat(private val url: HttpUrl) : WebSocketListener() {
        private val connectionId = UUID.randomUUID().toString()

        private fun send(socket: WebSocket, event: String, data: Any) =
            socket.send(gson.toJson(mapOf("event" to event, "connection_id" to connectionId, "data" to data)))

        private fun text(text: String) = listOf(mapOf("text" to text, "type" to "text"), mapOf("type" to "text_input"))

        override fun onOpen(webSocket: WebSocket, response: Response) {
            val query = listOf("identifier", "widget_identifier", "slug", "source_id")
                .associateWith { url.queryParameter(it) }
            val widget = mapOf("id" to query["widget_identifier"], "config" to inactivity?.let { mapOf("inactivity" to it) })
            send(webSocket, "connected", mapOf(
                "slug" to query["slug"],
                "identifier" to query["identifier"],
                "assistant_id" to query["source_id"],
                "widget_id" to query["widget_identifier"],
                "widget" to widget,
                "url_params" to query,
            ))
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, null)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val json = JsonParser.parseString(text).asJsonObject
            val content = json["request"]?.asJsonObject?.get("content")?.asString.orEmpty()
            when (json["event"]?.asString) {
                "end_livechat" -> send(webSocket, "end_livechat", emptyMap<String, String>())
                "chat_message" -> send(webSocket, "chat_message",
                    text(if (content.isEmpty()) "Hello, how can I help?" else "You said: $content"))
            }
        }
    }
}
