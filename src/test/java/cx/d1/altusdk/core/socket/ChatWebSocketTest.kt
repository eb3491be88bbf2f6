/*
 * Drives ChatManager over a real ChatWebSocket against a local ChatServiceStub started for each
 * test instance. The init block points the SDK config at the stub, fetches a token the stub will
 * accept, hands the socket to SocketManager, and records every connection-state event in a list.
 * Each test opens a chat with chosen headers and then polls with waitUntil, because socket replies
 * arrive asynchronously. tearDown stops the stub and clears the ArchTaskExecutor delegate.
 */
package cx.d1.altusdk.core.socket

import androidx.arch.core.executor.ArchTaskExecutor
import com.neovisionaries.ws.client.WebSocket
import cx.d1.altusdk.core.ChatManager
import cx.d1.altusdk.core.WIDGET
import cx.d1.altusdk.core.auth.AuthenticationManager
import cx.d1.altusdk.core.auth.AuthenticationRepository
import cx.d1.altusdk.core.data.domain.D1AltuSdkEnvironment
import cx.d1.altusdk.core.data.domain.D1AltuSdkWebSocketEnvironment
import cx.d1.altusdk.core.data_base.dao.AltuDataBaseInitialize
import cx.d1.altusdk.core.deliverEveryLiveDataValue
import cx.d1.altusdk.core.infra.D1AltuSdkConfig
import cx.d1.altusdk.core.network.remote.auth_remote.AuthenticationRemoteImpl
import cx.d1.altusdk.core.network.remote.chat_remote.ChatRemoteImpl
import cx.d1.altusdk.core.network.remote.chat_remote.Events
import cx.d1.altusdk.core.network.service.Service
import cx.d1.altusdk.core.shown
import cx.d1.altusdk.core.waitUntil
import cx.d1.altusdk.stubs.ChatServiceStub
import java.util.Collections
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChatWebSocketTest {
    /**
     * With inactivity "2", the stub's connected event carries widget config.inactivity set to "2".
     */
    private val service = ChatServiceStub(inactivity = "2").start()
    private val socket = ChatWebSocket(D1AltuSdkConfig)
    /**
     * Synchronized because the observer adds to it while the waitUntil checks read it.
     */
    private val events = Collections.synchronizedList(mutableListOf<Events>())
    private val chatManager: ChatManager
    private val token: String

    init {
        deliverEveryLiveDataValue()
        AltuDataBaseInitialize.initDataBase(RuntimeEnvironment.getApplication())
        D1AltuSdkConfig.setSlug("acme").setSecret("s3cret")
            .setWebSocketEnvironment(D1AltuSdkWebSocketEnvironment.CUSTOM(service.socketUrl))
            .setEnvironment(D1AltuSdkEnvironment.CUSTOM(service.url))
        val auth = AuthenticationManager(AuthenticationRemoteImpl(Service()), AuthenticationRepository, D1AltuSdkConfig)
        // The stub upgrades a socket only when a request header holds a token it issued, so a
        // fresh token is fetched here.
        runBlocking { auth.getAuthentication(forceRefreshToken = true) }
        token = auth.tokenObservable.value!!.token
        SocketManager.initialize(D1AltuSdkConfig, socket)
        chatManager = ChatManager(AltuDataBaseInitialize.getChatDaos(), ChatRemoteImpl(), D1AltuSdkConfig)
        // observeForever has no lifecycle owner, so events keep being recorded for the whole test.
        chatManager.onSocketConnectionSate.observeForever { events.add(it) }
    }

    @After
    fun tearDown() {
        service.shutdown()
        ArchTaskExecutor.getInstance().setDelegate(null)
    }

    private fun openChat(headers: HashMap<String, String>) =
        runBlocking { chatManager.openChat(WIDGET, "7", hashMapOf(), null, headers) }

    /**
     * Reads the private webSocket field by reflection; in nv-websocket-client a ping interval of 0
     * means no pings are sent.
     */
    private val pingInterval
        get() = (ChatWebSocket::class.java.getDeclaredField("webSocket").apply { isAccessible = true }
            .get(socket) as WebSocket).pingInterval

    @Test
    fun openChatThroughTheRealSocketPingsAndDisconnects() {
        val posted = Collections.synchronizedList(mutableListOf<String>())
        chatManager.allMessages.observeForever { list -> posted.addAll(list.map { it.shown }) }

        openChat(hashMapOf("Authorization" to token))

        // The stub sends this greeting in reply to a chat_message whose request content is empty.
        waitUntil { "Hello, how can I help?" in posted }
        val session = runBlocking { AltuDataBaseInitialize.getChatSessionDao().getOpenSession(WIDGET) }!!
        // The stored open session must carry the identifier the socket connected with.
        assertEquals(socket.identifier, session.chatIdentifier)
        assertEquals(60_000L, pingInterval)
        runBlocking { chatManager.sendMessage("hi") }
        // The stub echoes the content back as "You said: <content>".
        waitUntil { "You said: hi" in posted }

        runBlocking { chatManager.disconnect() }
        // Pinging is switched off as soon as disconnect returns, but the close finishes
        // asynchronously, so isOpen is polled.
        assertEquals(0L, pingInterval)
        waitUntil { !socket.isOpen }
    }

    @Test
    fun aMissingTokenIsUnauthorisedAndNothingListeningIsAnError() {
        // "forged" was never issued, so the stub refuses the upgrade with a 401.
        openChat(hashMapOf("Authorization" to "forged"))
        waitUntil { events.any { it is Events.OnUnAuthorised } }

        // With the stub shut down, nothing listens on the port, so this connection attempt should
        // end in an OnError event.
        service.shutdown()
        openChat(hashMapOf())
        waitUntil { events.any { it is Events.OnError } }
        assertFalse(socket.isOpen)
    }
}
