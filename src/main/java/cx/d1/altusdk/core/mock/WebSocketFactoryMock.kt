/*
 * Returns a fresh WebSocketMock on each createSocket call and ignores the given URI.
 */
package cx.d1.altusdk.core.mock

import com.neovisionaries.ws.client.WebSocketListener

internal class WebSocketFactoryMock {
    private var mListenerManager: WebSocketListener? = null
    fun createSocket(uri: String): WebSocketMock {
        return WebSocketMock()
    }
}
