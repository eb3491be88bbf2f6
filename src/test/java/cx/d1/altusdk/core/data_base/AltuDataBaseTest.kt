/*
 * Stores sessions and messages through the daos and checks the widget-scoped queries and the
 * trimming of old messages. getOpenSession picks w1's open session over its closed one. A message
 * round-trips with its data list, payload and type intact. recyclerOldMessage deletes rows of the
 * given widget only.
 */
package cx.d1.altusdk.core.data_base

import cx.d1.altusdk.core.data.response.message.ChatData
import cx.d1.altusdk.core.data.response.message.ChatMessage
import cx.d1.altusdk.core.data.response.message.ChatMessageType
import cx.d1.altusdk.core.data.response.message.ChatSession
import cx.d1.altusdk.core.data.response.message.Payload
import cx.d1.altusdk.core.data_base.dao.AltuDataBaseInitialize
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AltuDataBaseTest {

    @Test
    fun storesSessionsAndMessagesAndRecyclesOnlyTheWidgetsOlderRows() = runBlocking {
        AltuDataBaseInitialize.initDataBase(RuntimeEnvironment.getApplication())
        val daos = AltuDataBaseInitialize.getChatDaos()
        val open = ChatSession(widgetIdentifier = "w1", chatIdentifier = "c1", startDate = 10)
        // insert returns the new row id, which is copied back so that the stored session compares
        // equal.
        open.sessionId = daos.sessionDao.insert(open)
        daos.sessionDao.insert(ChatSession(widgetIdentifier = "w1", chatIdentifier = "c0", closed = true))
        val other = daos.sessionDao.insert(ChatSession(widgetIdentifier = "w2", chatIdentifier = "c2"))

        assertEquals(open, daos.sessionDao.getOpenSession("w1"))

        val message = ChatMessage(
            listMessage = listOf(
                ChatData(Payload(mandatory = true), "hi", "text", "10:00", "May 1, 2024"),
                ChatData(type = "text_input"),
            ),
            event = "chat_message",
            sessionId = open.sessionId,
            widgetIdentifier = "w1",
            chatIdentifier = "c1",
            chatMessageType = ChatMessageType.END_CHAT,
        )
        val id = daos.messageDao.insert(message)
        // The stored copy differs from the original only by its generated id.
        assertEquals(listOf(message.copy(id = id)), daos.messageDao.getAll("w1"))

        // w1 now holds four messages, id to id + 3, and w2 holds two.
        repeat(3) { daos.messageDao.insert(message) }
        repeat(2) { daos.messageDao.insert(message.copy(sessionId = other, widgetIdentifier = "w2")) }
        // With offset 2 the two oldest w1 rows are deleted and the newest two remain; the count
        // returned is 2, and w2 is untouched.
        assertEquals(2, daos.messageDao.recyclerOldMessage("w1", limit = 100, offset = 2))
        assertEquals(listOf(id + 2, id + 3), daos.messageDao.getAll("w1").map { it.id })
        assertEquals(2, daos.messageDao.getAll("w2").size)
    }
}
