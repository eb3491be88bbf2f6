/*
 * Live-chat start and end events, both Events subtypes with null value.
 */
package cx.d1.altusdk.core.network.remote.chat_remote

sealed class LiveChatEvents: Events() {
    object OnStartLiveChat: LiveChatEvents()
    object OnEndLiveChat: LiveChatEvents()
}
