package cx.d1.altusdk.core.data.response.message

import com.google.gson.annotations.SerializedName

/**
 * ChatData
 *
 * Chat data
 *
 * @property payload data of the chat message
 * @property text text of the chat message
 * @property type type of chat message
 * @property time time of the chat message
 * @property dateOfMessage date of the chat message
 */
data class ChatData(
    @SerializedName("payload")
    val payload: Payload? = null,

    @SerializedName("text")
    val text: String? = null,

    @SerializedName("type")
    val type: String,

    @SerializedName("time")
    var time: String? = null,

    @SerializedName("dateOfMessage")
    var dateOfMessage: String? = null
)
