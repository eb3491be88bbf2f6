/*
 * Room DAO for chatSession rows, where closed is 0 while open and 1 once closed; sessions are
 * looked up per widget, inserted, updated, closed by chat identifier, or wiped.
 */
package cx.d1.altusdk.core.data_base.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import cx.d1.altusdk.core.data.response.message.ChatSession

@Dao
interface ChatSessionDao {

    @Query("SELECT * FROM chatSession")
    suspend fun getAll(): List<ChatSession>

    /**
     * Returns null when no open session matches; if several match, Room returns the first row, and
     * LIKE compares ignoring ASCII case.
     */
    @Query("SELECT * FROM chatSession where closed = 0 and widgetIdentifier like :widgetIdentifier")
    suspend fun getOpenSession(widgetIdentifier: String): ChatSession?


    @Insert
    suspend fun insert(session: ChatSession): Long

    @Query("SELECT * FROM chatSession where closed = 1 and widgetIdentifier like :widgetIdentifier")
    suspend fun getAllSessionsClosed(widgetIdentifier: String): List<ChatSession>

    @Update
    suspend fun update(chatSession: ChatSession)

    /**
     * Sets closed to 1 on every matching row instead of deleting it, so those sessions then appear
     * in getAllSessionsClosed.
     */
    @Query("UPDATE chatSession SET closed = 1 where chatIdentifier = :chatIdentifier and widgetIdentifier like :widgetIdentifier")
    suspend fun closeSession(chatIdentifier: String, widgetIdentifier: String)

    @Query("DELETE FROM chatSession")
    fun nukeTable()
}
