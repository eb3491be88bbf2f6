/*
 * Holds the inactivity setting as its raw JSON string.
 */
package cx.d1.altusdk.core.data.response.connection

import com.google.gson.annotations.SerializedName

data class Config (
    @SerializedName("inactivity")
    val inactivity: String?
) {
    /**
     * "300" yields 300L, null stays null, and non-numeric text throws NumberFormatException.
     */
    fun toInactivityInt() = inactivity?.toLong()
}
