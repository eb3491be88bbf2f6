/*
 * Gson-mapped top-level connection message that carries a connection id and event name, plus
 * optional chat data under the "data" key.
 */
package cx.d1.altusdk.core.data.response.connection

import com.google.gson.annotations.SerializedName

data class ConnectionChatMessageResponse(
    @SerializedName("connection_id")
    val connectionId: String,
    @SerializedName("data")
    val chatData: ChatData?,
    @SerializedName("event")
    val event: String,

    )
