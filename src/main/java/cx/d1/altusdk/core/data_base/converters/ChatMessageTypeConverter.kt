/*
 * Stores ChatMessageType as its constant name, so END_CHAT becomes "END_CHAT".
 */
package cx.d1.altusdk.core.data_base.converters

import androidx.room.TypeConverter

import cx.d1.altusdk.core.data.response.message.ChatMessageType

class ChatMessageTypeConverter {

    @TypeConverter
    fun fromChatMessageType(value: ChatMessageType): String {
        return value.name
    }

    @TypeConverter
    fun toChatMessageType(value: String): ChatMessageType {
        // valueOf throws IllegalArgumentException for a name not among the constants.
        return ChatMessageType.valueOf(value)
    }
}
