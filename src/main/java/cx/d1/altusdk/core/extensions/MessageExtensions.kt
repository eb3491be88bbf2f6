/*
 * Wraps this string as a text Message stamped with the current HH:mm time, the long-form date and
 * the TEXT type value.
 */
package cx.d1.altusdk.core.extensions

import cx.d1.altusdk.core.data.domain.Message
import cx.d1.altusdk.core.data.domain.MessageTypeText
import cx.d1.altusdk.core.data.response.message.MessageType

fun String.createMessageTypeText(): Message {
    return Message(
        MessageTypeText(this, time = getCurrentHour()),
        type = MessageType.TEXT.value,
        dateOfMessage = getCurrentDateLong()
    )
}
