package cx.d1.altusdk.core.data.response.message

import com.google.gson.annotations.SerializedName

/**
 * ChatEndMessage
 *
 * Class representing a chat end message.
 *
 * @property id The identifier for the chat message.
 * @property connectionId The unique identifier for the chat connection.
 * @property event The event associated with the chat message.
 * @property listMessage The list of message data associated with the chat message.
 * @property widgetIdentifier The identifier of the widget.
 * @property chatMessageType The type of the chat message. Defaults to 'END_CHAT'.
 */
data class ChatEndMessage(

    val id: Long = 0,

    @SerializedName("connection_id")
    val connectionId: String = "",

    @SerializedName("event")
    val event: String,

    val listMessage: List<ChatData> = emptyList(),

    var widgetIdentifier: String,

    var chatMessageType: ChatMessageType = ChatMessageType.END_CHAT
)
