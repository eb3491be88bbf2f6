/*
 * Chat session contract: init supplies identifiers and data for later open, send and end calls;
 * connect and disconnect manage the link, and attachEvents receives its events.
 */
package cx.d1.altusdk.core.network.remote.chat_remote

interface ChatRemote {
    fun init(assistantId: String?, widgetId: String?, data: HashMap<String, String>, extraHash: String? = null)
    suspend fun openChat()
    suspend fun sendMessage(message: String)
    suspend fun endLiveChat()
    suspend fun connect(chatIdentifier: String, channelIdentifier: String, sourceId: String, headerParams:HashMap<String,String>)
    suspend fun disconnect()

    fun attachEvents(call: (Events)->Unit )
    fun setPing(interval: Long)
    fun cancelPing()
}
