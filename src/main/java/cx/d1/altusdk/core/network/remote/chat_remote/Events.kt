/*
 * Closed set of chat events for the attachEvents listener; singletons carry a null value, while
 * the other events carry text or an error message.
 */
package cx.d1.altusdk.core.network.remote.chat_remote

sealed class Events(val value: String? = null) {
    object OnConnecting: Events()
    object OnReconnect: Events()
    class OnConnected(text: String): Events(value = text)
    class OnError(errorMessage: String): Events(value = errorMessage)
    class OnUnAuthorised(errorMessage: String): Events(value = errorMessage)
    class OnMessage(text: String) : Events(value = text)
    class OnEndChat(text: String) : Events(value = text)
}
