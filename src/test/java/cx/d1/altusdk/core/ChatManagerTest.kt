/*
 * Tests ChatManager against WebSocketMock and the database from AltuDataBaseInitialize. It checks
 * what ChatManager stores as sessions and messages and what it posts to its three LiveData
 * streams. setUp makes LiveData deliver every value at once and builds the database. It then sets
 * history to ALWAYS and hands the mock to SocketManager before ChatManager is built, and records
 * each posted value in a list. Most tests open a chat and wait for the greeting plus a text_input
 * entry, then poll the lists or the database with waitUntil, because replies arrive
 * asynchronously.
 */
package cx.d1.altusdk.core

import androidx.arch.core.executor.ArchTaskExecutor
import cx.d1.altusdk.core.data.domain.ConversationHistoryType
import cx.d1.altusdk.core.data.domain.Message
import cx.d1.altusdk.core.data.response.message.ChatData
import cx.d1.altusdk.core.data.response.message.ChatMessage
import cx.d1.altusdk.core.data.response.message.ChatMessageType
import cx.d1.altusdk.core.data.response.message.ChatSession
import cx.d1.altusdk.core.data_base.dao.AltuDataBaseInitialize
import cx.d1.altusdk.core.data_base.dao.ChatDaos
import cx.d1.altusdk.core.infra.D1AltuSdkConfig
import cx.d1.altusdk.core.mock.WebSocketMock
import cx.d1.altusdk.core.network.remote.chat_remote.ChatRemoteImpl
import cx.d1.altusdk.core.network.remote.chat_remote.Events
import cx.d1.altusdk.core.network.remote.chat_remote.LiveChatEvents
import cx.d1.altusdk.core.socket.SocketManager
import java.util.Collections
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChatManagerTest {
    private val mock = WebSocketMock()
    private lateinit var daos: ChatDaos
    private lateinit var chatManager: ChatManager
    /**
     * The lists are synchronized because observers run on whichever thread posts a value, while
     * the test thread reads them.
     */
    private val posted = Collections.synchronizedList(mutableListOf<List<Message>>())
    private val events = Collections.synchronizedList(mutableListOf<Events>())
    private val liveChat = Collections.synchronizedList(mutableListOf<LiveChatEvents>())

    @Before
    fun setUp() {
        deliverEveryLiveDataValue()
        AltuDataBaseInitialize.initDataBase(RuntimeEnvironment.getApplication())
        daos = AltuDataBaseInitialize.getChatDaos()
        D1AltuSdkConfig.setConversationHistoryType(ConversationHistoryType.ALWAYS)
        SocketManager.initialize(D1AltuSdkConfig, mock)
        chatManager = ChatManager(AltuDataBaseInitialize.getChatDaos(), ChatRemoteImpl(), D1AltuSdkConfig)
        chatManager.allMessages.observeForever { posted.add(it) }
        chatManager.onSocketConnectionSate.observeForever { events.add(it) }
        chatManager.liveChat.observeForever { liveChat.add(it) }
    }

    /**
     * Clears the delegate installed in setUp, so later tests get the default executor again.
     */
    @After
    fun tearDown() = ArchTaskExecutor.getInstance().setDelegate(null)

    /**
     * Reduces the latest posted list to its shown strings; before anything is posted this gives an
     * empty list.
     */
    private fun lastPosted() = posted.lastOrNull().orEmpty().map { it.shown }

    private fun openChat() {
        runBlocking { chatManager.openChat(WIDGET, "1", hashMapOf("k" to "v"), null, hashMapOf()) }
        waitUntil { lastPosted() == listOf("Olá eu sou um mock do sdk!", "text_input") }
    }

    private fun send(text: String) = runBlocking { chatManager.sendMessage(text) }

    private fun openSession() = runBlocking { daos.sessionDao.getOpenSession(WIDGET) }

    private fun stored() = runBlocking { daos.messageDao.getAll(WIDGET) }

    @Test
    fun openChatStoresASessionAndPostsTheGreeting() {
        openChat()

        val session = openSession()!!
        assertEquals("2c0201a5-28d3-b37a-9563-adb99b3a06eb", session.chatIdentifier)
        assertTrue(session.startDate > 0)
        // After opening, only the greeting is stored, as a single RESPONSE row.
        assertEquals(listOf(ChatMessageType.RESPONSE), stored().map { it.chatMessageType })
        assertTrue(posted.last().first().text!!.isResponse)
    }

    @Test
    fun sendMessageStoresTheRequestAndTheResponse() {
        // Sending before openChat has set a widget throws IllegalStateException with this message.
        val error = assertThrows(IllegalStateException::class.java) { send("too early") }
        assertEquals(ChatManager.WIDGET_IDENTIFIER_NOT_BE_NULL_ERROR, error.message)
        openChat()

        send("hello")

        waitUntil { lastPosted() == listOf("Você digitou: hello", "text_input") }
        // Three rows are expected: the greeting, the REQUEST holding hello (tied to the open
        // session), and the reply.
        waitUntil { stored().size == 3 }
        val request = stored()[1]
        assertEquals(ChatMessageType.REQUEST, request.chatMessageType)
        assertEquals("hello", request.listMessage.single().text)
        assertEquals(openSession()!!.sessionId, request.sessionId)
        assertEquals(ChatMessageType.RESPONSE, stored()[2].chatMessageType)
    }

    @Test
    fun openChatAgainResumesTheOpenSessionAndSendsAnUnansweredTextAgain() {
        openChat()
        val session = openSession()!!
        // Saves a REQUEST that has no reply as the last message, so that reopening is expected to
        // send it again.
        runBlocking {
            chatManager.saveMessage(
                ChatMessage(listMessage = listOf(ChatData(text = "again", type = "text")), event = "chat_message",
                    sessionId = 0, widgetIdentifier = "", chatIdentifier = "", chatMessageType = ChatMessageType.REQUEST)
            )
        }

        runBlocking { chatManager.openChat(WIDGET, "1", hashMapOf(), null, hashMapOf()) }

        waitUntil { lastPosted() == listOf("Você digitou: again", "text_input") }
        // Some posted list shows the restored history with the pending text appended, before its
        // reply arrives.
        assertTrue(posted.any { list -> list.map { it.shown } == listOf("Olá eu sou um mock do sdk!", "text_input", "again") })
        // Reopening reuses the stored session instead of inserting a second one.
        assertEquals(listOf(session), runBlocking { daos.sessionDao.getAll() })
    }

    /**
     * Sets the history type, opens a chat and sends end, which is expected to close the session.
     * It returns the only stored session after checking that it is closed and ended no earlier
     * than it started.
     */
    private fun endChat(historyType: ConversationHistoryType): ChatSession {
        D1AltuSdkConfig.setConversationHistoryType(historyType)
        openChat()
        val session = openSession()!!
        send("end")
        waitUntil { openSession() == null }
        return runBlocking { daos.sessionDao.getAll() }.single().also {
            assertTrue(it.closed)
            assertTrue(it.endDate >= session.startDate)
        }
    }

    @Test
    fun endChatClosesTheSessionAndKeepsItsMessagesUnderAlways() {
        endChat(ConversationHistoryType.ALWAYS)

        // Under ALWAYS the messages stay, including exactly one END_CHAT row whose data type is
        // end_chat.
        val endMessage = stored().single { it.chatMessageType == ChatMessageType.END_CHAT }
        assertEquals("end_chat", endMessage.listMessage.single().type)
        assertTrue(stored().size >= 3)
    }

    @Test
    fun endChatDeletesTheSessionsMessagesUnderOngoing() {
        val session = endChat(ConversationHistoryType.ONGOING)

        // Under ONGOING no message of the ended session is left.
        assertEquals(emptyList<ChatMessage>(), stored().filter { it.sessionId == session.sessionId })
    }

    @Test
    fun alwaysHistoryTrimsOldRowsWhenANewSessionStarts() {
        // One closed session with 101 messages for the widget gives them ids 1 to 101.
        val old = runBlocking { daos.sessionDao.insert(ChatSession(widgetIdentifier = WIDGET, closed = true)) }
        val oldMessage = ChatMessage(event = "chat_message", sessionId = old, widgetIdentifier = WIDGET, chatIdentifier = "")
        runBlocking { repeat(101) { daos.messageDao.insert(oldMessage) } }

        openChat()

        // Only the oldest row, id 1, is removed, and the new greeting becomes id 102, which leaves
        // 101 rows.
        assertEquals((2L..102L).toList(), stored().map { it.id })
    }

    @Test
    fun liveChatEventsReachLiveChatAndTheSession() {
        openChat()

        // The humano keyword starts a live chat: the session's hasLiveChat turns on and
        // OnStartLiveChat is posted.
        send("humano")
        waitUntil { openSession()!!.hasLiveChat }
        assertEquals(listOf(LiveChatEvents.OnStartLiveChat), liveChat)

        // endLiveChat clears the flag and posts OnEndLiveChat as the second and last event.
        runBlocking { chatManager.endLiveChat() }
        waitUntil { !openSession()!!.hasLiveChat }
        assertEquals(listOf(LiveChatEvents.OnStartLiveChat, LiveChatEvents.OnEndLiveChat), liveChat)
    }

    @Test
    fun socketEventsAndErrorsReachTheConnectionState() {
        openChat()
        // Opening posts OnConnecting first, then OnConnected.
        assertEquals(Events.OnConnecting, events[0])
        assertTrue(events[1] is Events.OnConnected)

        // The error keyword and then a simulated connection error each post one OnError, in this
        // order, with the two messages below.
        send("error")
        mock.simulateConnectionError()

        val errors = events.filterIsInstance<Events.OnError>().map { it.value }
        assertEquals(listOf("Error not found", "this is error test"), errors)
        runBlocking { chatManager.disconnect() }
        // disconnect closes the socket.
        assertFalse(mock.isOpen)
    }
}
