/*
 * Connects a remote chat channel to the locally stored sessions and messages, and exposes the
 * results as LiveData. A caller first runs the public openChat, which stores the widget
 * identifier, data and extra hash and then connects through ChatRemote. Events from the remote
 * come back through observerEvents. A connection event either creates and saves a new session or
 * replays the stored messages of the open session. Message and end-chat events are saved against
 * the open session. Every session lookup depends on widgetIdentifier, so no event that reads a
 * session may be handled before openChat has set it.
 */
package cx.d1.altusdk.core

import androidx.annotation.WorkerThread

import cx.d1.altusdk.core.data.domain.ConversationHistoryType
import cx.d1.altusdk.core.data.domain.Message
import cx.d1.altusdk.core.data.response.connection.ConnectionChatMessageResponse
import cx.d1.altusdk.core.data.response.message.ChatData
import cx.d1.altusdk.core.data.response.message.ChatEndMessage
import cx.d1.altusdk.core.data.response.message.ChatMessage
import cx.d1.altusdk.core.data.response.message.ChatMessageType
import cx.d1.altusdk.core.data.response.message.ChatSession
import cx.d1.altusdk.core.data.response.message.MessageType
import cx.d1.altusdk.core.data.response.message.toChatMessage
import cx.d1.altusdk.core.data.response.message.toMessage
import cx.d1.altusdk.core.data.response.message.isLastMessageInputType
import cx.d1.altusdk.core.data_base.dao.ChatDaos
import cx.d1.altusdk.core.extensions.asLiveData
import cx.d1.altusdk.core.extensions.getCurrentDataInMillis
import cx.d1.altusdk.core.extensions.getCurrentDateLong
import cx.d1.altusdk.core.extensions.getCurrentHour
import cx.d1.altusdk.core.extensions.launch
import cx.d1.altusdk.core.extensions.mutableLiveData
import cx.d1.altusdk.core.extensions.saveChatMessage
import cx.d1.altusdk.core.infra.D1AltuSdkConfig
import cx.d1.altusdk.core.network.remote.chat_remote.ChatRemote
import cx.d1.altusdk.core.network.remote.chat_remote.Events
import cx.d1.altusdk.core.network.remote.chat_remote.LiveChatEvents
import cx.d1.altusdk.core.network.serializer.DataSerializerImpl
import cx.d1.altusdk.core.socket.SocketManager
import cx.d1.altusdk.core.util.generateUUID

class ChatManager(
    private val chatDaos: ChatDaos,
    private val chatRemote: ChatRemote,
    private val sdkConfig: D1AltuSdkConfig,
) {
    /**
     * Default key for getOpenSession and getAllSessionsClosed. It stays null until the public
     * openChat runs, and any lookup before then fails checkNotNull with
     * WIDGET_IDENTIFIER_NOT_BE_NULL_ERROR.
     */
    private var widgetIdentifier: String? = null
    /**
     * Replaced as a whole by postMessages with a flat list of display messages, not appended to.
     */
    internal val _allMessages by mutableLiveData<List<Message>>()
    val allMessages = _allMessages.asLiveData()
    private val _liveChat by mutableLiveData<LiveChatEvents>()
    val liveChat = _liveChat.asLiveData()
    private val _onSocketConnectionSate by mutableLiveData<Events>()
    val onSocketConnectionSate = _onSocketConnectionSate.asLiveData()
    /**
     * data and extraHash are kept from the public openChat only so that onConnected can pass them
     * to chatRemote.init once the connection is confirmed.
     */
    private var data: HashMap<String, String> = hashMapOf()
    private var extraHash: String? = null

    /**
     * Registers the event callback at construction, so the remote can deliver events as soon as
     * the manager exists.
     */
    init {
        addListeners()
    }

    private val messageDao get() = chatDaos.messageDao
    private val sessionDao get() = chatDaos.sessionDao

    private val conversationHistoryType get() = sdkConfig.conversationHistoryType

    private fun addListeners() {
        chatRemote.attachEvents { observerEvents(it) }
    }

    private fun observerEvents(event: Events) {
        // Every event is posted here before the dispatch. Event types not matched below reach
        // observers only through this stream.
        _onSocketConnectionSate.postValue(event)
        when (event) {
            is Events.OnConnected -> onConnected(event)

            is Events.OnMessage -> onMessage(event)

            is Events.OnEndChat -> onEndChat(event)

            is LiveChatEvents.OnStartLiveChat, is LiveChatEvents.OnEndLiveChat -> {
                _liveChat.postValue(event as LiveChatEvents)
                // Records true for a start event and false for an end event on the open session.
                updateLiveChatOnSession(event == LiveChatEvents.OnStartLiveChat)
            }
        }
    }

    private fun onMessage(event: Events) {
        launch {
            handleMessage(event)
        }
    }

    private fun onEndChat(event: Events) {
        launch {
            // If there is no open session, the end event is ignored.
            val session = getOpenSession() ?: return@launch
            val chatEndMessage = DataSerializerImpl.toObject<ChatEndMessage>(event.value)
                .apply {
                    chatMessageType = ChatMessageType.END_CHAT
                }
                .toChatMessage(session.widgetIdentifier, session.sessionId, session.chatIdentifier)
            // The end message is saved before the session is marked closed, because saveMessage
            // looks up the open session and would drop the message once the session is closed.
            saveMessage(chatEndMessage)
            /**  close sessions */
            session.run {
                closed = true
                endDate = getCurrentDataInMillis()
            }
            // With ONGOING history this removes the session's messages, including the end message
            // saved just above. The closed session itself is then persisted.
            deleteMessageIfNecessary(session)
            sessionDao.update(session)
        }
    }

    @WorkerThread
    internal suspend fun saveMessage(
        chatMessage: ChatMessage,
        onSaveSuccess: () -> Unit = NoOpSaveCallback,
    ) {
        // Without an open session the message is not saved and onSaveSuccess is not called.
        // Otherwise the message's session, chat and widget ids are replaced by the session's
        // values.
        val session = getOpenSession() ?: return
        chatMessage.sessionId = session.sessionId
        chatMessage.chatIdentifier = session.chatIdentifier
        chatMessage.widgetIdentifier = session.widgetIdentifier
        chatMessage.saveChatMessage(chatDaos)
        onSaveSuccess()
    }

    private fun onConnected(event: Events) {
        val messageOnConnected = DataSerializerImpl.toObject<ConnectionChatMessageResponse>(event.value)
        // The ping interval comes from the widget's inactivity setting, and only when every step
        // of that chain is non-null.
        messageOnConnected.chatData?.widget?.config?.toInactivityInt()?.let { chatRemote.setPing(it) }
        chatRemote.init(
            assistantId = messageOnConnected.chatData?.assistantId,
            widgetId = messageOnConnected.chatData?.widgetId,
            data = data,
            extraHash = extraHash,
        )
        launch {
            val session = getOpenSession()
            // With no open session a new one is created. With an open session the stored state is
            // replayed, but only when the event carries a value.
            if (session == null) openChatAndSaveSession(messageOnConnected)
            else event.value?.let {
                if (session.hasLiveChat) _liveChat.postValue(LiveChatEvents.OnStartLiveChat)
                val messages = getMessages(session)
                if (messages.isNotEmpty()) {
                    postMessages(messages)
                    // messages is non-empty here, so last() succeeds. When the stored conversation
                    // does not end on an input-type message, the text of its last entry is sent
                    // again, or an empty string if that text is null.
                    if (!messages.isLastMessageInputType()) {
                        chatRemote.sendMessage(messages.last().listMessage.last().text.orEmpty())
                    }
                } else openChat()
            }
        }
    }

    private suspend fun openChat() {
        chatRemote.openChat()
    }

    private fun updateLiveChatOnSession(hasLiveChat: Boolean) {
        launch {
            getOpenSession()?.run {
                this.hasLiveChat = hasLiveChat
                sessionDao.update(this)
            }
        }
    }

    private suspend fun openChatAndSaveSession(
        response: ConnectionChatMessageResponse
    ) {
        // A response without chatData creates no session. Missing url params throw
        // IllegalStateException through checkNotNull.
        val chatData = response.chatData ?: return
        val session = ChatSession(
            widgetIdentifier = checkNotNull(chatData.urlParams?.widgetIdentifier),
            chatIdentifier = checkNotNull(chatData.urlParams?.identifier),
            startDate = getCurrentDataInMillis(),
        )
        // The session is inserted first so that the following getOpenSession-based steps can find
        // it.
        sessionDao.insert(session)
        recyclerOldMessage()
        getInitialMessages()
        openChat()
    }

    private suspend fun recyclerOldMessage() {
        // Trimming runs only for ALWAYS history. It passes an offset of 100 and a limit of 100 to
        // the DAO, scoped to the session's widget.
        if (conversationHistoryType != ConversationHistoryType.ALWAYS) return
        getOpenSession()?.let {
            messageDao.recyclerOldMessage(
                widgetIdentifier = it.widgetIdentifier,
                offset = OFFSET_LIMIT_ROWS,
                limit = LIMIT_ROWS,
            )
        }
    }

    private suspend fun getInitialMessages() {
        val session = getOpenSession() ?: return
        val messages = messageDao.getAll(session.widgetIdentifier)
        postMessages(messages)
    }

    @WorkerThread
    suspend fun openChat(
        widgetIdentifier: String,
        sourceId: String,
        data: HashMap<String, String>,
        extraHash: String?,
        headers: HashMap<String, String>,
    ) {
        this.widgetIdentifier = widgetIdentifier
        val session = getOpenSession(widgetIdentifier)
        // Reusing the open session's chat identifier reconnects to the same chat. A new UUID is
        // generated only when no session is open.
        val identifier = session?.chatIdentifier ?: generateUUID()
        // These are stored before connect so that they are already set when the connection event
        // is handled.
        this.data = data
        this.extraHash = extraHash
        chatRemote.connect(
            chatIdentifier = identifier,
            channelIdentifier = widgetIdentifier,
            sourceId = sourceId,
            headerParams = headers,
        )
    }

    @WorkerThread
    private suspend fun getOpenSession(
        widgetIdentifier: String? = this.widgetIdentifier,
    ) = sessionDao.getOpenSession(checkNotNull(widgetIdentifier) {
        WIDGET_IDENTIFIER_NOT_BE_NULL_ERROR
    })

    @WorkerThread
    private suspend fun getAllSessionsClosed(
        widgetIdentifier: String? = this.widgetIdentifier,
    ) = sessionDao.getAllSessionsClosed(checkNotNull(widgetIdentifier) {
        WIDGET_IDENTIFIER_NOT_BE_NULL_ERROR
    })

    @WorkerThread
    private suspend fun getMessages(session: ChatSession): List<ChatMessage> {
        // Both history types read every stored message for the widget. They differ only in what
        // deleteMessageIfNecessary removes when a chat ends.
        return when (conversationHistoryType) {
            ConversationHistoryType.ALWAYS -> messageDao.getAll(session.widgetIdentifier)
            ConversationHistoryType.ONGOING -> messageDao.getAll(session.widgetIdentifier)
        }
    }

    @WorkerThread
    private suspend fun deleteMessageIfNecessary(session: ChatSession) {
        // Only ONGOING deletes anything. ALWAYS keeps ended sessions' messages, which
        // recyclerOldMessage trims instead.
        when (conversationHistoryType) {
            ConversationHistoryType.ONGOING -> messageDao.deleteByChatIdentifierAndSessionId(
                session.chatIdentifier,
                session.sessionId,
            )
        }
    }

    @WorkerThread
    suspend fun sendMessage(message: String) {
        // Without an open session the text is neither saved nor sent. When there is one, it is
        // stored locally before the remote send.
        val session = getOpenSession() ?: return
        val chatMessage = createMessage(session, message, MessageType.TEXT)
        saveMessage(chatMessage)
        chatRemote.sendMessage(message)
    }

    suspend fun endLiveChat() {
        chatRemote.endLiveChat()
    }

    @WorkerThread
    private fun createMessage(
        session: ChatSession,
        message: String,
        messageType: MessageType,
    ) = ChatMessage(
        chatMessageType = ChatMessageType.REQUEST,
        chatIdentifier = session.chatIdentifier,
        widgetIdentifier = session.widgetIdentifier,
        sessionId = session.sessionId,
        listMessage = listOf(
            ChatData(
                text = message,
                type = messageType.value,
                time = getCurrentHour(),
                dateOfMessage = getCurrentDateLong(),
            ),
        ),
        event = SocketManager.SocketEventsName.NEW_MESSAGE.eventName,
    )

    @WorkerThread
    private fun postMessages(messages: List<ChatMessage>) {
        // Flattens each ChatMessage's entries in order, each mapped with its parent's message
        // type. For example, two messages holding 3 and 1 entries post 4 items.
        val list = arrayListOf<Message>()
        messages.forEach { chatMessage ->
            chatMessage.listMessage.forEach {
                list.add(it.toMessage(chatMessage.chatMessageType))

            }
        }
        // postValue lets this run off the main thread. Observers receive only the latest list if
        // posts arrive quickly.
        _allMessages.postValue(list)
    }

    suspend fun disconnect() {
        chatRemote.disconnect()
    }

    companion object {
        const val WIDGET_IDENTIFIER_NOT_BE_NULL_ERROR = "widgetIdentifier cannot be null"
        /**
         * Both values are passed to messageDao.recyclerOldMessage as its offset and limit.
         */
        private const val OFFSET_LIMIT_ROWS = 100
        private const val LIMIT_ROWS = 100
    }
}
