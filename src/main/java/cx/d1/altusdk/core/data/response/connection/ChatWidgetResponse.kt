/*
 * Gson-mapped widget settings, where id and messaging are nullable while typing and config are
 * declared non-null.
 */
package cx.d1.altusdk.core.data.response.connection

import com.google.gson.annotations.SerializedName

data class ChatWidgetResponse(
    @SerializedName("id")
    val id: String?,
    @SerializedName("messaging")
    val messaging: String?,
    @SerializedName("typing")
    val typing: Typing,
    @SerializedName("config")
    val config: Config,
)
