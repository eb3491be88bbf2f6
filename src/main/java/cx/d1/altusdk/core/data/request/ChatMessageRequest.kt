/*
 * Wraps a message with its event, params and source; Gson writes messageRequest under the key
 * request.
 */
package cx.d1.altusdk.core.data.request

import com.google.gson.annotations.SerializedName

data class ChatMessageRequest(
    @SerializedName("request")
    val messageRequest: MessageRequest,
    val event: String,
    val params: ChatMessageParams,
    val source: String,
)
