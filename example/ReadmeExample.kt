/*
 * Runs the library end to end in one test. It starts a local chat service, points the config at
 * its HTTP and socket URLs, authenticates, then opens a chat and exchanges two messages.
 * Authentication has to finish first, because the token it yields goes into the Authorization
 * header that openChat receives. The database and SocketManager are set up before ChatManager is
 * built. Every text posted through allMessages is collected into one list, and the waits poll that
 * list.
 */
package cx.d1.altusdk.example

import cx.d1.altusdk.core.ChatManager
import cx.d1.altusdk.core.auth.AuthenticationManager
import cx.d1.altusdk.core.auth.AuthenticationRepository
import cx.d1.altusdk.core.data.domain.D1AltuSdkEnvironment
import cx.d1.altusdk.core.data.domain.D1AltuSdkWebSocketEnvironment
import cx.d1.altusdk.core.data_base.dao.AltuDataBaseInitialize
import cx.d1.altusdk.core.infra.D1AltuSdkConfig
import cx.d1.altusdk.core.network.remote.auth_remote.AuthenticationRemoteImpl
import cx.d1.altusdk.core.network.remote.chat_remote.ChatRemoteImpl
import cx.d1.altusdk.core.network.service.Service
import cx.d1.altusdk.core.socket.ChatWebSocket
import cx.d1.altusdk.core.socket.SocketManager
import cx.d1.altusdk.core.waitUntil
import cx.d1.altusdk.stubs.ChatServiceStub
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The README example: an app's use of the library, against the chat service stand-in in stubs/,
 * with Robolectric as the Android host.
 */
@RunWith(RobolectricTestRunner::class)
class ReadmeExample {

    @Test
    fun chat() {
        val service = ChatServiceStub().start()
        val config = D1AltuSdkConfig.setSlug("acme").setSecret("s3cret")
            .setEnvironment(D1AltuSdkEnvironment.CUSTOM(service.url))
            .setWebSocketEnvironment(D1AltuSdkWebSocketEnvironment.CUSTOM(service.socketUrl))

        val auth = AuthenticationManager(AuthenticationRemoteImpl(Service()), AuthenticationRepository, config)
        runBlocking { auth.getAuthentication() }
        // The token arrives through tokenObservable, which can be set after getAuthentication
        // returns, so this polls until it holds a value.
        waitUntil { auth.tokenObservable.value != null }
        val token = auth.tokenObservable.value!!.token
        println("token: $token")

        AltuDataBaseInitialize.initDataBase(RuntimeEnvironment.getApplication())
        SocketManager.initialize(config, ChatWebSocket(config))
        val chat = ChatManager(AltuDataBaseInitialize.getChatDaos(), ChatRemoteImpl(), config)
        val texts = mutableListOf<String>()
        chat.allMessages.observeForever { messages ->
            messages.forEach { message -> message.text?.let { texts.add(it.text); println("allMessages: ${it.text}") } }
        }

        runBlocking { chat.openChat("my-widget", "1", hashMapOf(), null, hashMapOf("Authorization" to token)) }
        // Waits for the first text posted after the chat opens, before anything is sent.
        waitUntil { texts.size == 1 }
        // The reply echoes each sent text, so the loop sends the next text only once the last
        // collected text is that echo.
        for (text in listOf("Hello", "Bye")) {
            runBlocking { chat.sendMessage(text) }
            waitUntil { texts.last() == "You said: $text" }
        }
        runBlocking { chat.disconnect() }
        service.shutdown()
    }
}
