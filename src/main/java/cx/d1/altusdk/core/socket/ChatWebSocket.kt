/*
 * Builds and owns one nv-websocket-client socket for a chat session. init creates it from the
 * configured host and session values and adds the headers. addListener and connect then act on
 * that socket, and the other methods forward to it. Every call does nothing until init has run,
 * since the field starts null, and the builder methods return this so calls can chain.
 */
package cx.d1.altusdk.core.socket

import com.neovisionaries.ws.client.WebSocket
import com.neovisionaries.ws.client.WebSocketAdapter
import com.neovisionaries.ws.client.WebSocketFactory
import cx.d1.altusdk.core.data.domain.D1AltuSdkWebSocketEnvironment
import cx.d1.altusdk.core.infra.D1AltuSdkConfig
import java.util.HashMap
import java.util.concurrent.TimeUnit

class ChatWebSocket(private val config: D1AltuSdkConfig) : WebSocketProvider {

    private var webSocket: WebSocket? = null

    override var identifier: String = ""
    override var assistantId: Int? = 1
    override var widgetId: Int? = 1

    /**
     * The values go into the query in a fixed order; init passes mobile for both source and
     * channel, and 1 or 0 for homol.
     */
    private fun getUrl(
        host: String,
        source: String,
        sourceId: String,
        slug: String,
        channel: String,
        widgetIdentifier: String,
        homolog: String,
        chatIdentifier: String
    ) =
        "${host}/sdk/?source=$source&source_id=$sourceId&slug=$slug&channel=$channel&widget_identifier=$widgetIdentifier&homol=$homolog&identifier=$chatIdentifier"

    override fun sendText(text: String): WebSocketProvider {
        webSocket?.sendText(text)
        return this
    }

    override fun disconnect(): WebSocketProvider {
        webSocket?.disconnect()
        return this
    }

    override fun addListener(webSocketListener: WebSocketAdapter): WebSocketProvider {
        // Removed first, so connecting again to an open socket does not deliver each message twice
        webSocket?.removeListener(webSocketListener)?.addListener(webSocketListener)
        return this
    }

    /**
     * Does nothing when init has not created a socket yet, or when the socket is already open.
     */
    override fun connect(): WebSocketProvider {
        webSocket?.takeUnless { it.isOpen }?.connect()

        return this
    }

    override fun init(
        chatIdentifier: String,
        widgetIdentifier: String,
        sourceId: String,
        headerParams: HashMap<String, String>
    ): WebSocketProvider {
        // An open socket is kept, along with its identifier and headers; a new socket is built
        // only when none exists or the last one is no longer open.
        if (webSocket != null && webSocket!!.isOpen) {
            return this
        }

        identifier = chatIdentifier

        val url = getUrl(
            config.webSocketEnvironment.host,
            "mobile",
            sourceId,
            config.slug,
            "mobile",
            widgetIdentifier,
            if (isHomol()) "1" else "0",
            chatIdentifier
        )

        // createSocket only builds the socket; the headers are added before connect so they go out
        // with the opening handshake.
        webSocket = WebSocketFactory().createSocket(url)
        headerParams.forEach {
            webSocket?.addHeader(it.key, it.value)
        }

        return this
    }

    override val isOpen: Boolean
        get() {
            return webSocket?.isOpen ?: false
        }

    /**
     * For interval 2, the period is 120000 ms / 2 = 60000 ms; zero or less sets 0, which turns
     * periodic pings off in this library.
     */
    override fun setPing(interval: Long) {
        // interval is in minutes; pings are sent at half of it
        webSocket?.pingInterval = if (interval <= 0) 0 else
            TimeUnit.MINUTES.toMillis(interval) / 2
    }

    override fun cancelPing() {
        setPing(0)
    }

    private fun isHomol() : Boolean {
        return config.webSocketEnvironment != D1AltuSdkWebSocketEnvironment.PROD
    }
}
