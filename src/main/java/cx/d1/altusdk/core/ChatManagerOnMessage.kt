/*
 * Turns an incoming chat event into a stored response. The event payload is deserialized into a
 * ChatMessage, marked as a response and time-stamped. It is then saved, and its entries reach the
 * shared message LiveData only when the save callback runs.
 */
package cx.d1.altusdk.core

import cx.d1.altusdk.core.data.response.message.ChatMessage
import cx.d1.altusdk.core.data.response.message.ChatMessageType
import cx.d1.altusdk.core.data.response.message.toListMessage
import cx.d1.altusdk.core.extensions.getCurrentDateLong
import cx.d1.altusdk.core.extensions.getCurrentHour
import cx.d1.altusdk.core.network.remote.chat_remote.Events
import cx.d1.altusdk.core.network.serializer.DataSerializerImpl

internal suspend fun ChatManager.handleMessage(event: Events) {
    val message = DataSerializerImpl.toObject(
        event.value,
        ChatMessage::class.java
    )

    // Must happen before the post below, which converts the entries using this type.
    message.chatMessageType = ChatMessageType.RESPONSE
    // Stamp every received entry with the local time of arrival
    message.listMessage.forEach { chatData ->
        chatData.time = getCurrentHour()
        chatData.dateOfMessage = getCurrentDateLong()
    }

    saveMessage(message) {
        _allMessages.postValue(message.listMessage.toListMessage(message.chatMessageType))
    }
}
