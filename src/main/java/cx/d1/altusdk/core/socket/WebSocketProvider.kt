/*
 * Contract that SocketManager drives for one chat socket; the builder methods return the provider,
 * so init, addListener and connect chain.
 */
package cx.d1.altusdk.core.socket

import com.neovisionaries.ws.client.WebSocketAdapter
import java.util.HashMap

interface WebSocketProvider {

    fun init(chatIdentifier: String, widgetIdentifier: String, sourceId: String, headerParams: HashMap<String, String>) : WebSocketProvider
    val isOpen: Boolean
    fun sendText(text: String) : WebSocketProvider
    fun disconnect() : WebSocketProvider
    fun addListener(webSocketListener: WebSocketAdapter): WebSocketProvider
    fun connect(): WebSocketProvider
    /**
     * ChatWebSocket reads the interval as minutes; zero or less stops pings.
     */
    fun setPing(interval: Long)
    fun cancelPing()

    var identifier: String
    var assistantId: Int?
    var widgetId: Int?
}
