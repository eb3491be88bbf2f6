/*
 * Gson-mapped "data" payload of a connection message, where every field is nullable, so absent
 * JSON keys stay null, and nested widget and URL parameter objects map into their own classes.
 */
package cx.d1.altusdk.core.data.response.connection

import com.google.gson.annotations.SerializedName

data class ChatData (
    @SerializedName("assistant_id")
    val assistantId: String?,
    @SerializedName("homol")
    val homol: Boolean?,
    @SerializedName("identifier")
    val identifier: String?,
    @SerializedName("livechat")
    val livechat: Boolean?,
    @SerializedName("slug")
    val slug: String?,
    @SerializedName("url_params")
    val urlParams: UrlParams?,
    @SerializedName("widget")
    val widget: ChatWidgetResponse?,
    @SerializedName("widget_id")
    val widgetId: String?
)
