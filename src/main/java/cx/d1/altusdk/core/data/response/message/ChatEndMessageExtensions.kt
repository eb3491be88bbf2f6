/*
 * Turns a chat end event into a chat message for a session, replacing any received entries with
 * one entry whose type is the event, dated now.
 */
package cx.d1.altusdk.core.data.response.message

import cx.d1.altusdk.core.extensions.getCurrentDateLong

/**
 * The passed widgetIdentifier is used, while the receiver's own widgetIdentifier, id and
 * listMessage are ignored.
 */
fun ChatEndMessage.toChatMessage(widgetIdentifier: String, sessionId: Long, chatIdentifier: String): ChatMessage {
    return ChatMessage(
        connectionId = this.connectionId,
        event = this.event,
        listMessage = listOf(
            ChatData(
                type = this.event,
                dateOfMessage = getCurrentDateLong()
            )
        ),
        chatMessageType = this.chatMessageType,
        sessionId = sessionId,
        widgetIdentifier = widgetIdentifier,
        chatIdentifier = chatIdentifier
    )
}
