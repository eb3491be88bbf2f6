/*
 * Holds one process-wide Room database for chat data and hands out its DAOs; initDataBase must run
 * first, since every getter goes through checkDataBaseIsInitialized, which throws
 * IllegalStateException while the field is null.
 */
package cx.d1.altusdk.core.data_base.dao

import android.content.Context

import androidx.room.Room

import cx.d1.altusdk.core.data_base.AltuAppDatabase

object AltuDataBaseInitialize {
    private const val DATA_BASE_NAME = "d1-altu-sdk-db.sqlite"

    private var dataBase: AltuAppDatabase? = null

    fun initDataBase(context: Context) {
        // Each call builds a new database over the same file and replaces the held instance;
        // allowMainThreadQueries lets the non-suspend DAO calls run on the main thread.
        dataBase = Room.databaseBuilder(
            context,
            AltuAppDatabase::class.java, DATA_BASE_NAME
        ).allowMainThreadQueries().build()
    }

    fun getChatMessageDao(): ChatMessageDao {
        return checkDataBaseIsInitialized().chatMessageDao()
    }

    fun getChatSessionDao(): ChatSessionDao {
        return checkDataBaseIsInitialized().chatSessionDao()
    }

    private fun checkDataBaseIsInitialized(): AltuAppDatabase {
        return dataBase ?: error("Data Base not initlized, pleases invoke initDataBase before")
    }

    fun getChatDaos(): ChatDaos {
        return ChatDaos(getChatMessageDao(), getChatSessionDao())
    }
}
