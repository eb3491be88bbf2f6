/*
 * Carries one message's text, which Gson names content, and whether it is audio.
 */
package cx.d1.altusdk.core.data.request

import com.google.gson.annotations.SerializedName

data class MessageRequest(
    val isAudio: Boolean,
    @SerializedName("content")
    val message: String,
)
