/*
 * Lets Room store a List<ChatData> column as one JSON string and read it back.
 */
package cx.d1.altusdk.core.data_base.converters

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import cx.d1.altusdk.core.data.response.message.ChatData
import cx.d1.altusdk.core.network.serializer.DataSerializerImpl

class ChatDataConverter {
    @TypeConverter
    fun fromChatDataList(value: List<ChatData>): String {
        // Writes through DataSerializerImpl but reads with a plain Gson, so both must agree on
        // field names.
        return DataSerializerImpl.toJson(value)
    }

    @TypeConverter
    fun toChatDataList(value: String): List<ChatData> {
        // TypeToken keeps the element type, so Gson builds ChatData items rather than maps.
        val listType = object : TypeToken<List<ChatData>>() {}.type
        return Gson().fromJson(value, listType)
    }
}
