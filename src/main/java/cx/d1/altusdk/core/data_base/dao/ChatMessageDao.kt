/*
 * Room DAO for the chatmessage table that reads all messages or one widget's, inserts one, and
 * deletes by chat and session, by a page of ids, or everything.
 */
package cx.d1.altusdk.core.data_base.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import cx.d1.altusdk.core.data.response.message.ChatMessage

@Dao
interface ChatMessageDao {
    @Query("SELECT * FROM chatmessage")
    suspend fun getAll(): List<ChatMessage>

    /**
     * LIKE with no wildcards matches the identifier ignoring ASCII case, and any % or _ inside it
     * acts as a wildcard.
     */
    @Query("SELECT * FROM chatmessage where widgetIdentifier like:widgetIdentifier")
    suspend fun getAll(widgetIdentifier: String): List<ChatMessage>

    @Insert
    suspend fun insert(chatMessage: ChatMessage): Long

    @Query("DELETE FROM chatmessage WHERE chatIdentifier = :chatIdentifier and sessionId = :sessionId")
    suspend fun deleteByChatIdentifierAndSessionId(chatIdentifier: String, sessionId: Long)

    /**
     * Skips the offset newest ids of the widget and deletes the next limit rows; with offset 50
     * and limit 100 the 50 newest stay and the next 100 go; returns the count deleted.
     */
    @Query(
        "DELETE FROM chatmessage WHERE id IN (SELECT id FROM chatmessage WHERE widgetIdentifier = :widgetIdentifier ORDER BY id DESC LIMIT :limit OFFSET :offset)"
    )
    suspend fun recyclerOldMessage(widgetIdentifier: String, limit: Int, offset: Int): Int

    @Query("DELETE FROM chatmessage")
    fun nukeTable()
}
