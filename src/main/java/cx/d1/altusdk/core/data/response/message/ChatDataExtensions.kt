package cx.d1.altusdk.core.data.response.message

import cx.d1.altusdk.core.data.domain.Message
import cx.d1.altusdk.core.data.domain.MessageTypeText

/**
 * toMessage
 *
 * Convert response of chat data to message item
 *
 * @param chatMessageType
 * @return Message
 */
fun ChatData.toMessage(chatMessageType: ChatMessageType = ChatMessageType.RESPONSE): Message {
    val typeMessage = MessageType.find(type)
    var simpleText: String? = null
    var textMessage: MessageTypeText? = null

    // Types other than TEXT and SIMPLE_TEXT leave both text fields null, so only the raw type
    // string reaches the Message.
    when (typeMessage) {
        MessageType.TEXT -> {
            // A TEXT message with null text yields no MessageTypeText rather than an empty one.
            textMessage = text?.let {
                // isResponse is true only for RESPONSE; REQUEST and END_CHAT both give false.
                MessageTypeText(
                    text = text,
                    isResponse = chatMessageType == ChatMessageType.RESPONSE,
                    time = time
                )
            }
        }
        // SIMPLE_TEXT keeps the raw string, even when it is null, and never builds a
        // MessageTypeText.
        MessageType.SIMPLE_TEXT -> simpleText = text
        else -> {
        }
    }

    // dateOfMessage and type are copied for every type, so a "card" still keeps its type string.
    return Message(
        text = textMessage,
        simpleText = simpleText,
        dateOfMessage = dateOfMessage,
        type = type,
        // Only end-chat messages carry the flag; all others leave it unset
        isEndChat = if (chatMessageType == ChatMessageType.END_CHAT) true else null,
    )
}
