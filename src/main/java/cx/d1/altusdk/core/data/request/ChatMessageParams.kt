/*
 * Groups the identifiers, flags and key-value data that go with a chat message request.
 */
package cx.d1.altusdk.core.data.request

data class ChatMessageParams(
    val assistantId: String,
    val ishomol: Boolean,
    val identifier: String,
    val slug: String,
    val widgetIdentifier: String,
    val data: HashMap<String, String>,
    val extraData: String?,
)
