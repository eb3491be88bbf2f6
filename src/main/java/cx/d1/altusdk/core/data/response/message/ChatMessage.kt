package cx.d1.altusdk.core.data.response.message

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * ChatMessage
 *
 * Entity class representing a chat message.
 *
 * @property id The unique identifier for the chat message. Auto-generated when a new message is inserted into the database.
 * @property connectionId The unique identifier for the chat connection.
 * @property listMessage The list of message data associated with the chat message.
 * @property event The event associated with the chat message.
 * @property sessionId The identifier of the chat session the message belongs to.
 * @property widgetIdentifier The identifier of the widget.
 * @property chatIdentifier The identifier of the chat
 * @property chatMessageType The type of the chat message. Defaults to 'RESPONSE'.
 */
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = ChatSession::class,
            parentColumns = ["sessionId"],
            childColumns = ["sessionId"]
        )
    ]
)
/**
 * Inserting needs sessionId to match an existing ChatSession row, or the foreign key rejects it.
 * Leaving id at 0 lets Room assign a new id on insert. Nothing here makes Room delete messages
 * when their session row is removed.
 */
data class ChatMessage(

    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    @SerializedName("connection_id")
    val connectionId: String = "",

    @SerializedName("data")
    val listMessage: List<ChatData> = emptyList(),

    @SerializedName("event")
    val event: String,

    var sessionId: Long,

    var widgetIdentifier: String,

    var chatIdentifier: String,

    var chatMessageType: ChatMessageType = ChatMessageType.RESPONSE
)
