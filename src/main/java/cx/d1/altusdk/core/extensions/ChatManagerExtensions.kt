/*
 * Helpers that store chat data through a ChatDaos bundle; saving a message inserts it through the
 * message DAO.
 */
package cx.d1.altusdk.core.extensions

import cx.d1.altusdk.core.data.response.message.ChatMessage
import cx.d1.altusdk.core.data.response.message.ChatSession
import cx.d1.altusdk.core.data_base.dao.ChatDaos

/**
 * Returns the row id Room assigns to the inserted message.
 */
suspend fun ChatMessage.saveChatMessage(chatDaos: ChatDaos) = chatDaos.messageDao.insert(this)

private suspend fun ChatSession.closeSession(chatDaos: ChatDaos) {
    launch {
        chatDaos.sessionDao.closeSession(chatIdentifier, widgetIdentifier)
    }

}

private fun ChatSession.isSessionOpen(): Boolean = !closed
