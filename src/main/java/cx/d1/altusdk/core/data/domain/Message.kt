/*
 * Holds one chat message with optional structured text, a plain string, session, type and
 * end-of-chat data.
 */
package cx.d1.altusdk.core.data.domain

data class Message(
    var text: MessageTypeText? = null,
    var simpleText: String? = null,
    var inputTypeMessage: Boolean = false,
    var dateOfMessage: String? = null,
    var sessionId: String = "",
    var type: String = "",
    var isEndChat: Boolean? = null
) {
    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it.
     */
    var animationHasExecuted: Boolean = false
}
