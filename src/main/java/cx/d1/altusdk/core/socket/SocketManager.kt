/*
 * Routes one chat session between a WebSocketProvider and callbacks that are registered by event
 * name. initialize must run first; until then connect, send and the ping calls do nothing. connect
 * fires the connecting callback, then chains init, addListener and connect on the provider, and
 * turns failures into the error or unauthorised callback. Incoming text is matched to a callback
 * by the event that getEvent returns, and outgoing messages are serialized ChatMessageRequest
 * objects.
 */
package cx.d1.altusdk.core.socket

import com.neovisionaries.ws.client.OpeningHandshakeException
import com.neovisionaries.ws.client.WebSocket
import com.neovisionaries.ws.client.WebSocketAdapter
import com.neovisionaries.ws.client.WebSocketException
import cx.d1.altusdk.core.data.domain.D1AltuSdkWebSocketEnvironment
import cx.d1.altusdk.core.data.request.ChatMessageParams
import cx.d1.altusdk.core.data.request.ChatMessageRequest
import cx.d1.altusdk.core.data.request.MessageRequest
import cx.d1.altusdk.core.extensions.getEvent
import cx.d1.altusdk.core.infra.D1AltuSdkConfig
import cx.d1.altusdk.core.network.serializer.toJson
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

object SocketManager {

    enum class SocketEventsName(val eventName: String) {
        CONNECTED(eventName = "connected"),
        ON_CONNECTING(eventName = "connecting"),
        NEW_MESSAGE(eventName = "chat_message"),
        ON_END_CHAT(eventName = "end_chat"),
        ON_ERROR(eventName = "ON_ERROR"),
        ON_UNAUTHORISED(eventName = "ON_UNAUTHORISED"),
        ON_END_LIVE_CHAT(eventName = "end_livechat"),
        ON_START_LIVE_CHAT(eventName = "start_livechat"),
        ON_RECONNECT(eventName = "on_reconnect"),
        NOT_FOUND(eventName = "NOT_FOUND");

        companion object {

            /**
             * Maps only six names; null, unknown text and the names of ON_CONNECTING, ON_ERROR and
             * ON_UNAUTHORISED all give NOT_FOUND.
             */
            fun find(event: String?): SocketEventsName {
                return when (event) {
                    CONNECTED.eventName -> CONNECTED
                    NEW_MESSAGE.eventName -> NEW_MESSAGE
                    ON_END_CHAT.eventName -> ON_END_CHAT
                    ON_START_LIVE_CHAT.eventName -> ON_START_LIVE_CHAT
                    ON_END_LIVE_CHAT.eventName -> ON_END_LIVE_CHAT
                    ON_RECONNECT.eventName -> ON_RECONNECT
                    else -> NOT_FOUND
                }
            }
        }
    }

    /**
     * Holds one callback per event name, and a later setter replaces an earlier one; a concurrent
     * map, because the listener reads it on the socket library's own threads.
     */
    private val callbacks = ConcurrentHashMap<String, (String) -> Unit>()

    private var webSocket: WebSocketProvider? = null
    private var config: D1AltuSdkConfig? = null

    fun initialize(config: D1AltuSdkConfig = D1AltuSdkConfig, webSocket: WebSocketProvider) {
        this.config = config
        this.webSocket = webSocket
    }

    fun connect(
        chatIdentifier: String,
        channelIdentifier: String,
        sourceId: String,
        headerParams: HashMap<String, String>
    ) {
        try {
            // Fires with an empty string before the socket is built, so it runs even when init or
            // connect then throws.
            callbacks[SocketEventsName.ON_CONNECTING.eventName]?.invoke("")

            // ChatWebSocket uses the blocking connect of nv-websocket-client, so handshake
            // failures arrive here as the exceptions below; addListener runs each time because
            // init may have replaced the socket.
            webSocket?.init(chatIdentifier, channelIdentifier, sourceId, headerParams)?.addListener(webSocketListener)?.connect()
        } catch (err: OpeningHandshakeException) {
            if (err.statusLine.statusCode == 401)
                onUnauthorised(err.message)
            else
                onError(err.message)
        } catch (err: WebSocketException) {
            onError(err.message ?: err.localizedMessage)
        } catch (err: Exception) {
            onError(err.message ?: err.localizedMessage)
        }
    }

    /**
     * Pings are turned off before the close; both calls do nothing before initialize.
     */
    fun disconnect() {

        webSocket?.cancelPing()
        webSocket?.disconnect()
    }

    fun send(message: String, assistantId: String, widgetId: String, data: HashMap<String, String>, extraHash: String?) {
        val chatMessage = createChatMessageRequest(assistantId, widgetId, data, extraHash, message)
        webSocket?.sendText(chatMessage.toJson())
    }

    /**
     * Same request shape as send, but with an empty message and the end_livechat event.
     */
    fun endLiveChat(assistantId: String, widgetId: String, data: HashMap<String, String>, extraHash: String?) {
        val endLiveChat = createChatMessageRequest(assistantId, widgetId, data, extraHash, "", SocketEventsName.ON_END_LIVE_CHAT)
        sendText(endLiveChat.toJson())
    }

    private fun sendText(text: String) = webSocket?.sendText(text)

    private fun createChatMessageRequest(
        assistantId: String,
        widgetId: String,
        data: HashMap<String, String>,
        extraHash: String?,
        message: String,
        event: SocketEventsName = SocketEventsName.NEW_MESSAGE
    ): ChatMessageRequest {
        // ishomol compares the nullable config with PROD, so before initialize it is true, and
        // slug falls back to an empty string; identifier is whatever the provider's last init
        // stored.
        return ChatMessageRequest(
            messageRequest = MessageRequest(isAudio = false, message = message),
            event = event.eventName,
            params = ChatMessageParams(
                assistantId = assistantId,
                ishomol = config?.webSocketEnvironment != D1AltuSdkWebSocketEnvironment.PROD,
                identifier = webSocket?.identifier ?: "",
                slug = config?.slug ?: "",
                widgetIdentifier = widgetId,
                data = data,
                extraData = extraHash
            ),
            source = "mobile"
        )
    }

    /**
     * Each setter stores its callback under the event's name and returns SocketManager, so
     * registrations chain.
     */
    fun setOnConnected(onConnect: (String) -> Unit): SocketManager {
        callbacks[SocketEventsName.CONNECTED.eventName] = onConnect

        return this
    }

    fun setOnNewMessage(onNewMessage: (String) -> Unit): SocketManager {
        callbacks[SocketEventsName.NEW_MESSAGE.eventName] = onNewMessage

        return this
    }

    fun setOnConnecting(onConnecting: (String) -> Unit): SocketManager {
        callbacks[SocketEventsName.ON_CONNECTING.eventName] = onConnecting

        return this
    }

    fun setOnError(onError: (String) -> Unit): SocketManager {
        callbacks[SocketEventsName.ON_ERROR.eventName] = onError

        return this
    }

    fun setOnEndChat(onEndChat: (String) -> Unit): SocketManager {
        callbacks[SocketEventsName.ON_END_CHAT.eventName] = onEndChat

        return this
    }

    fun setOnUnauthorised(onUnauthorised: (String) -> Unit): SocketManager {
        callbacks[SocketEventsName.ON_UNAUTHORISED.eventName] = onUnauthorised

        return this
    }

    fun setOnStartLiveChat(onStart: (String) -> Unit): SocketManager {
        callbacks[SocketEventsName.ON_START_LIVE_CHAT.eventName] = onStart

        return this
    }

    fun setOnReconnect(onReconnect: (String) -> Unit): SocketManager {
        callbacks[SocketEventsName.ON_RECONNECT.eventName] = onReconnect

        return this
    }

    fun setOnEndLiveChat(onEndLiveChat: (String) -> Unit): SocketManager {
        callbacks[SocketEventsName.ON_END_LIVE_CHAT.eventName] = onEndLiveChat

        return this
    }

    private val webSocketListener: WebSocketAdapter = object : WebSocketAdapter() {
        override fun onTextMessage(websocket: WebSocket?, text: String) {
            // A message whose event has no registered callback, NOT_FOUND included, is dropped;
            // the callback receives the whole raw text.
            val event = text.getEvent()
            callbacks.entries.find { item -> item.key == event.eventName }?.value?.invoke(text)
        }

        override fun onConnectError(websocket: WebSocket?, exception: WebSocketException) {
            // This one-argument call resolves to SocketManager's private onError, not to the
            // two-argument override, so it does not recurse.
            onError(exception.message ?: exception.localizedMessage)
        }

        override fun onError(websocket: WebSocket?, cause: WebSocketException) {
            onError(cause.message ?: cause.localizedMessage)
        }
    }

    /**
     * A null message is replaced by a fixed text, so a registered callback always gets a non-null
     * string.
     */
    private fun onError(message: String?) {
        callbacks[SocketEventsName.ON_ERROR.eventName]?.invoke(message ?: "Error not found")
    }

    private fun onUnauthorised(message: String?) {
        callbacks[SocketEventsName.ON_UNAUTHORISED.eventName]?.invoke(message ?: "Error not found")
    }

    /**
     * The interval is in minutes, as ChatWebSocket reads it; both calls return null before
     * initialize.
     */
    fun setPing(interval: Long) = webSocket?.setPing(interval)
    fun cancelPing() = webSocket?.cancelPing()
}
