/*
 * Gson-mapped URL parameters nested in chat data, where every field is a nullable string,
 * including homol, which ChatData reads as a Boolean, and connection_id, which the top-level
 * connection message also carries.
 */
package cx.d1.altusdk.core.data.response.connection

import com.google.gson.annotations.SerializedName

data class UrlParams (
    @SerializedName("channel")
    val channel: String?,
    @SerializedName("connection_id")
    val connectionId: String?,
    @SerializedName("homol")
    val homol: String?,
    @SerializedName("identifier")
    val identifier: String?,
    @SerializedName("ip")
    val ip: String?,
    @SerializedName("slug")
    val slug: String?,
    @SerializedName("source")
    val source: String?,
    @SerializedName("source_id")
    val sourceId: String?,
    @SerializedName("widget_identifier")
    val widgetIdentifier: String?
)
