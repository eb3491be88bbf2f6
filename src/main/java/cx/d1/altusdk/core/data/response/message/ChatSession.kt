/*
 * Room row for one chat session; leaving sessionId at 0 lets Room generate the key on insert, and
 * unset dates stay 0.
 */
package cx.d1.altusdk.core.data.response.message

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ChatSession(
    @PrimaryKey(autoGenerate = true)
    var sessionId: Long = 0L,
    var widgetIdentifier: String = "",
    var chatIdentifier: String = "",
    var startDate: Long = 0,
    var endDate: Long = 0,
    var closed: Boolean = false,
    var hasLiveChat: Boolean = false
)
