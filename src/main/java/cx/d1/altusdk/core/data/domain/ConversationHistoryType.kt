/*
 * Declares two conversation history modes, ONGOING and ALWAYS, and no behaviour.
 */
package cx.d1.altusdk.core.data.domain

enum class ConversationHistoryType {
    ONGOING,
    ALWAYS
}
