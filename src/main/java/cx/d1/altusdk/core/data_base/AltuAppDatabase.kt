/*
 * Room database whose schema, at version 1, holds ChatSession and ChatMessage tables, with one DAO
 * per table. The registered converters turn ChatData lists into JSON and ChatMessageType into its
 * name for storage.
 */
package cx.d1.altusdk.core.data_base

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import cx.d1.altusdk.core.data.response.message.ChatMessage
import cx.d1.altusdk.core.data.response.message.ChatSession
import cx.d1.altusdk.core.data_base.converters.ChatDataConverter
import cx.d1.altusdk.core.data_base.converters.ChatMessageTypeConverter
import cx.d1.altusdk.core.data_base.dao.ChatMessageDao
import cx.d1.altusdk.core.data_base.dao.ChatSessionDao

/**
 * Changing either entity's fields needs a version bump and a migration, or Room fails when opening
 * an existing database.
 */
@Database(entities = [ChatSession::class, ChatMessage::class], version = 1)
@TypeConverters(ChatDataConverter::class, ChatMessageTypeConverter::class)
abstract class AltuAppDatabase : RoomDatabase() {

    abstract fun chatSessionDao(): ChatSessionDao
    abstract fun chatMessageDao(): ChatMessageDao
}
