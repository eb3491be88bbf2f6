/*
 * Stands in for a socket behind WebSocketProvider without opening any network connection. It feeds
 * canned JSON events to a single stored WebSocketAdapter instead. addListener must run before
 * connect, because connect immediately hands a "connected" payload to whatever listener is stored
 * at that moment. After that, each sendText parses the outgoing request and answers with scripted
 * events chosen by its event name or message text. One branch answers after a delay on the main
 * looper. Every callback passes null as the socket argument.
 */
package cx.d1.altusdk.core.mock

import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import com.neovisionaries.ws.client.WebSocketAdapter
import com.neovisionaries.ws.client.WebSocketError
import com.neovisionaries.ws.client.WebSocketException
import cx.d1.altusdk.core.data.request.ChatMessageRequest
import cx.d1.altusdk.core.network.serializer.DataSerializerImpl
import cx.d1.altusdk.core.socket.SocketManager
import cx.d1.altusdk.core.socket.WebSocketProvider
import java.util.HashMap

internal class WebSocketMock: WebSocketProvider {

    /**
     * Only connect and disconnect change this flag; sendText does not check it, so replies still
     * arrive after disconnect.
     */
    override var isOpen: Boolean = false

    override var identifier: String = ""

    /**
     * Fixed at 1, as is widgetId, which matches the "1" ids in the connected payload.
     */
    override var assistantId: Int? = 1

    override var widgetId: Int? = 1

    /**
     * Holds a single listener: a second addListener replaces the first. While it is null, every
     * callback is skipped through the safe calls.
     */
    private var webSocketListener: WebSocketAdapter? = null

    override fun connect(): WebSocketProvider {
        this.isOpen = true
        // Delivered synchronously, so the listener sees "connected" before connect returns.
        webSocketListener?.onTextMessage(null, initialMessageOnConnected)
        return this
    }

    /**
     * Ignores all of its arguments, so identifier stays empty and none of these values reach the
     * payloads.
     */
    override fun init(
        chatIdentifier: String,
        widgetIdentifier: String,
        sourceId: String,
        headerParams: HashMap<String, String>
    ): WebSocketProvider {
        return this
    }

    override fun addListener(webSocketListener: WebSocketAdapter): WebSocketProvider {
        this.webSocketListener = webSocketListener
        return this
    }

    override fun disconnect(): WebSocketProvider {
        this.isOpen = false
        return this
    }

    // Answers special keywords with scripted socket events; any other text is echoed back.
    override fun sendText(text: String): WebSocketProvider {
        // The branches are tested in order, so the event-name check wins over any message text.
        // For example, an ON_END_LIVE_CHAT request whose message is "end" runs endLiveChat(), not
        // the "end" branch.
        val dataMessage: ChatMessageRequest = DataSerializerImpl.toObject<ChatMessageRequest>(text)
        if (dataMessage.event == SocketManager.SocketEventsName.ON_END_LIVE_CHAT.eventName) {
            endLiveChat()
        } else if (dataMessage.messageRequest.message.isEmpty()) {
            webSocketListener?.onTextMessage(null, initialChatMessage)
        } else if (dataMessage.messageRequest.message == "end") {
            // The closing text is sent before the end_chat event.
            webSocketListener?.onTextMessage(null, endChatMessage)
            webSocketListener?.onTextMessage(null, endChat)
        } else if (dataMessage.messageRequest.message == "error") {
            // Reported through onError, not onConnectError.
            webSocketListener?.onError(null, WebSocketException(WebSocketError.COMPRESSION_ERROR))
        } else if (dataMessage.messageRequest.message == "humano") {
            // Sends start_livechat, then echoes the message with a prefix: "humano" comes back as
            // "Você digitou: resposta humano -> humano".
            webSocketListener?.onTextMessage(null, startLiveChat)
            if (webSocketListener != null) {
                webSocketListener?.onTextMessage(
                    null,
                    chatMessage.format("resposta humano -> " + dataMessage.messageRequest.message)
                )
            }
        } else if (dataMessage.messageRequest.message == "humano-finaliza") {
            endLiveChat()
        } else if (dataMessage.messageRequest.message == "humano-finaliza-auto") {
            if (webSocketListener != null) {
                webSocketListener?.onTextMessage(
                    null,
                    chatMessage.format("Irei finalizar o chat em 3 segundos")
                )
            }
            // Runs 3000 ms later on the main thread, whatever thread called sendText. It reaches
            // whichever listener is stored at that moment.
            Handler(Looper.getMainLooper()).postDelayed({
                endLiveChat()
            }, 3000)
        } else if (dataMessage.messageRequest.message == "humano-finaliza-endchat") {
            // Sends the raw end_livechat string rather than calling endLiveChat(), so no "Humano
            // encerrado" text follows; the end message and end_chat come next.
            webSocketListener?.onTextMessage(null, endLiveChat)
            webSocketListener?.onTextMessage(null, endChatMessage)
            webSocketListener?.onTextMessage(null, endChat)
        } else if (webSocketListener != null) {
            // Default echo: the text fills the %1$s slot, so "oi" comes back as "Você digitou:
            // oi".
            webSocketListener?.onTextMessage(
                null,
                chatMessage.format(dataMessage.messageRequest.message)
            )
        }
        return this
    }

    /**
     * Ping handling does nothing here, as does cancelPing.
     */
    override fun setPing(interval: Long) {
        return
    }

    override fun cancelPing() {
        return
    }

    @VisibleForTesting
    fun simulateConnectionError() {
        webSocketListener?.onConnectError(
            null, WebSocketException(
                WebSocketError.TEXT_MESSAGE_CONSTRUCTION_ERROR,
                "this is error test"
            )
        )
    }

    private val initialMessageOnConnected = "" +
            "{ " +
            "\"event\":\"connected\", " +
            "\"connection_id\":\"PAVrVebjmjQCFTQ=\", " +
            "\"data\":{ " +
            "\"slug\":\"exampleco\", " +
            "\"identifier\":\"2c0201a5-28d3-b37a-9563-adb99b3a06eb\", " +
            "\"assistant_id\":\"1\", " +
            "\"widget_id\":\"1\", " +
            "\"widget\":{ " +
            "\"id\":\"1\", " +
            "\"messaging\":\"0\", " +
            "\"typing\":{ " +
            "\"type\":\"dynamic\", " +
            "\"value\":35 " +
            "} " +
            "}, " +
            "\"url_params\":{ " +
            "\"homol\":\"1\", " +
            "\"identifier\":\"2c0201a5-28d3-b37a-9563-adb99b3a06eb\", " +
            "\"slug\":\"exampleco\", " +
            "\"source\":\"widget\", " +
            "\"source_id\":\"1\", " +
            "\"widget_identifier\":\"84db55734373c86e6f7c4312a13920c5\", " +
            "\"connection_id\":\"PAVrVebjmjQCFTQ=\", " +
            "\"ip\":\"203.0.113.10\", " +
            "\"user_agent\":\"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/99.0.4844.51 Safari/537.36\" " +
            "}, " +
            "\"livechat\":false, " +
            "\"homol\":true " +
            "} " +
            "}"

    private val initialChatMessage = "" +
            "{ " +
            "\"event\":\"chat_message\", " +
            "\"connection_id\":\"O_hEHerBmjQCIrw=\", " +
            "\"data\":[ " +
            "{ " +
            "\"text\":\"Olá eu sou um mock do sdk!\", " +
            "\"type\":\"text\" " +
            "}, " +
            "{ " +
            "\"type\":\"text_input\", " +
            "\"payload\":{ " +
            "\"cognitive\":false " +
            "} " +
            "} " +
            "] " +
            "}"
    /**
     * Template with one %1$s slot filled through String.format. The \$ escape stops Kotlin string
     * templating, so the literal %1$s stays in the string.
     */
    private val chatMessage = "" +
            "{ " +
            "\"event\":\"chat_message\", " +
            "\"connection_id\":\"O_hEHerBmjQCIrw=\", " +
            "\"data\":[ " +
            "{ " +
            "\"text\":\"Você digitou: %1\$s\", " +
            "\"type\":\"text\" " +
            "}, " +
            "{ " +
            "\"type\":\"text_input\", " +
            "\"payload\":{ " +
            "\"cognitive\":false " +
            "} " +
            "} " +
            "] " +
            "}"

    private val endChatMessage = "" +
        "{ " +
        "\"event\":\"chat_message\", " +
        "\"connection_id\":\"O_hEHerBmjQCIrw=\", " +
        "\"data\":[ " +
        "{ " +
        "\"text\":\"Fim do chat!\", " +
        "\"type\":\"text\" " +
        "} " +
        "] " +
        "}"

    private val endChat = "" +
        "{ " +
        "\"event\":\"end_chat\", " +
        "\"connection_id\":\"O_hEHerBmjQCIrw=\", " +
        "\"data\":{} " +
        "}"

    /**
     * Shares its name with the endLiveChat() function; Kotlin tells them apart because one is read
     * as a property and the other is called.
     */
    private val endLiveChat = "" +
        "{ \"event\": \"end_livechat\", " +
        "\"connection_id\": \"RXNAyfHQGjQCE6g=\", " +
        "\"data\": { " +
        "\"status\": \"error\" " +
        "} " +
        "}"

    private val startLiveChat = "" +
        "{ " +
        "\"event\": \"start_livechat\", " +
        "\"connection_id\": \"RXNAyfHQGjQCE6g=\", " +
        "\"data\": { " +
        "\"status\": \"error\" " +
        "} " +
        "}"

    /**
     * Sends end_livechat followed by a "Humano encerrado" echo. The ON_END_LIVE_CHAT event,
     * "humano-finaliza" and the delayed "humano-finaliza-auto" path all use it.
     */
    private fun endLiveChat() {
        webSocketListener?.onTextMessage(null, endLiveChat)
        if (webSocketListener != null) {
            webSocketListener?.onTextMessage(
                null,
                chatMessage.format("Humano encerrado")
            )
        }
    }
}
