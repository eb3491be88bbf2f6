/*
 * Maps the chat contract onto SocketManager, keeping the values from init and passing them to each
 * send and end-live-chat call. init must run first, because openChat, sendMessage and endLiveChat
 * assert assistantId and widgetId with !!, throwing NullPointerException while either is null.
 * attachEvents wraps each socket callback into an Events or LiveChatEvents value for one
 * caller-supplied listener.
 */
package cx.d1.altusdk.core.network.remote.chat_remote

import cx.d1.altusdk.core.socket.SocketManager

class ChatRemoteImpl(
    private val socket: SocketManager = SocketManager
) : ChatRemote {
    private var assistantId: String? = null
    private var widgetId: String? = null
    private var data: HashMap<String, String> = hashMapOf()
    private var extraHash: String? = null

    override fun init (assistantId: String?, widgetId: String?, data: HashMap<String, String>, extraHash:String?) {
        this.assistantId = assistantId
        this.widgetId = widgetId
        // The map is stored by reference, so later changes the caller makes to it show up in
        // subsequent sends.
        this.data = data
        this.extraHash = extraHash
    }

    override suspend fun openChat() {
        // Opening the chat is a send with empty message text, using the same identifiers as
        // sendMessage.
        socket.send("", assistantId!!, widgetId!!, data, extraHash)
    }

    override suspend fun sendMessage(message: String) {
        socket.send(message, assistantId!!, widgetId!!, data, extraHash)
    }

    override suspend fun endLiveChat() {
        socket.endLiveChat(assistantId!!,widgetId!!, data, extraHash)
    }

    override suspend fun connect(chatIdentifier: String, channelIdentifier: String, sourceId: String, headerParams:HashMap<String,String>) {
        socket.connect(chatIdentifier, channelIdentifier, sourceId, headerParams)
    }

    override suspend fun disconnect() {
        // Pinging is cancelled before the socket is disconnected.
        cancelPing()
        socket.disconnect()
    }

    override fun attachEvents(call: (Events) -> Unit) {
        socket.setOnConnecting { call.invoke(Events.OnConnecting) }
        socket.setOnConnected { call.invoke(Events.OnConnected(it)) }
        socket.setOnNewMessage { call.invoke(Events.OnMessage(it)) }
        socket.setOnError { call.invoke(Events.OnError(it)) }
        socket.setOnEndChat { call.invoke(Events.OnEndChat(it)) }
        socket.setOnUnauthorised { call.invoke(Events.OnUnAuthorised(it)) }
        // LiveChatEvents extends Events, so live-chat start and end reach the same listener.
        socket.setOnEndLiveChat { call.invoke(LiveChatEvents.OnEndLiveChat) }
        socket.setOnStartLiveChat { call.invoke(LiveChatEvents.OnStartLiveChat) }
        socket.setOnReconnect { call.invoke(Events.OnReconnect) }
    }

    override fun setPing(interval: Long) {
        socket.setPing(interval)
    }

    override fun cancelPing() {
        socket.cancelPing()
    }
}
