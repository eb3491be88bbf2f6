/*
 * Immutable chat text with an optional avatar resource and time. isResponse defaults to true.
 */
package cx.d1.altusdk.core.data.domain

data class MessageTypeText(
    val text: String,
    val avatarRes: Int? = null,
    val isResponse: Boolean = true,
    val time: String? = null,
)
