/*
 * Gson-mapped typing setting made of a type label and an integer value.
 */
package cx.d1.altusdk.core.data.response.connection

import com.google.gson.annotations.SerializedName

data class Typing (
    @SerializedName("type")
    val type: String,
    @SerializedName("value")
    val value: Int
)
