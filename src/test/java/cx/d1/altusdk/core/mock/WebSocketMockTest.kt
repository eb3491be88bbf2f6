/*
 * Sends keywords through SocketManager to WebSocketMock and records what the mock answers. From
 * each JSON frame it takes the first data entry's text, or else the event name. The answers arrive
 * before SocketManager.send returns, so each send returns everything seen for that keyword.
 */
package cx.d1.altusdk.core.mock

import com.neovisionaries.ws.client.WebSocket
import com.neovisionaries.ws.client.WebSocketAdapter
import cx.d1.altusdk.core.infra.D1AltuSdkConfig
import cx.d1.altusdk.core.network.serializer.toJsonObject
import cx.d1.altusdk.core.socket.SocketManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WebSocketMockTest {

    @Test
    fun keywordsAnswerWithScriptedEvents() {
        val mock = WebSocketMock()
        val seen = mutableListOf<String>()
        SocketManager.initialize(D1AltuSdkConfig, mock)
        mock.addListener(object : WebSocketAdapter() {
            override fun onTextMessage(websocket: WebSocket?, text: String) {
                val json = text.toJsonObject()
                val first = (json["data"] as? List<*>)?.firstOrNull() as? Map<*, *>
                seen.add(first?.get("text") as? String ?: json["event"] as String)
            }
        })
        fun send(text: String): List<String> {
            seen.clear()
            SocketManager.send(text, "1", "1", hashMapOf(), null)
            return seen.toList()
        }

        assertEquals(listOf("end_livechat", "Você digitou: Humano encerrado"), send("humano-finaliza"))
        // The endchat variant ends the live chat, sends a closing text and then an end_chat event.
        assertEquals(listOf("end_livechat", "Fim do chat!", "end_chat"), send("humano-finaliza-endchat"))
        // The auto variant answers at once and ends the live chat only after a delay.
        assertEquals(listOf("Você digitou: Irei finalizar o chat em 3 segundos"), send("humano-finaliza-auto"))
        // Advancing the main looper by three seconds releases the delayed frames, which are
        // appended to seen.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(listOf("Você digitou: Irei finalizar o chat em 3 segundos", "end_livechat", "Você digitou: Humano encerrado"), seen)
    }
}
