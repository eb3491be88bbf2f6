package cx.d1.altusdk.core.data.response.message

import cx.d1.altusdk.core.data.domain.Message

/**
 * List<ChatData>
 *
 * Convert list response to be list of message item to be shown to user
 *
 * @param chatMessageType
 * @return List<Message>
 */
fun List<ChatData>.toListMessage(chatMessageType: ChatMessageType) = map { it.toMessage(chatMessageType) }

/**
 * isLastMessageInputType
 *
 * Check whether the last chat message ends with a text input
 *
 * @return Boolean
 */
fun List<ChatMessage>.isLastMessageInputType() = this.last().isLastMessageInputType()

/**
 * isLastMessageInputType
 *
 * Check message is contains text input
 *
 * @return Boolean
 */
fun ChatMessage.isLastMessageInputType() =
    MessageType.find(this.listMessage.last().type) == MessageType.TEXT_INPUT
