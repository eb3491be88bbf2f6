/*
 * Chat message kinds, stored by constant name, so renaming one breaks reading saved rows.
 */
package cx.d1.altusdk.core.data.response.message

enum class ChatMessageType {
    REQUEST,
    RESPONSE,
    END_CHAT
}
