/*
 * Checks how ChatData becomes UI Message values and how the input type of a chat's last message is
 * found.
 */
package cx.d1.altusdk.core.data.response.message

import cx.d1.altusdk.core.data.domain.Message
import cx.d1.altusdk.core.data.domain.MessageTypeText
import cx.d1.altusdk.core.extensions.createMessageTypeText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ChatMessageExtensionsTest {

    @Test
    fun chatDataBecomesMessagesForTheUi() {
        val text = ChatData(text = "hi", type = "text", time = "10:00", dateOfMessage = "today")

        // A text entry becomes MessageTypeText carrying its time, and isResponse follows the
        // message type: true for RESPONSE, false for REQUEST.
        assertEquals(
            Message(MessageTypeText("hi", isResponse = true, time = "10:00"), dateOfMessage = "today", type = "text"),
            text.toMessage(ChatMessageType.RESPONSE),
        )
        assertFalse(text.toMessage(ChatMessageType.REQUEST).text!!.isResponse)
        // simple_text fills simpleText, while another type such as card keeps only its type and
        // drops the text.
        assertEquals(Message(simpleText = "note", type = "simple_text"), ChatData(text = "note", type = "simple_text").toMessage())
        assertEquals(Message(type = "card"), ChatData(text = "x", type = "card").toMessage())
        // END_CHAT gives a message marked isEndChat.
        assertEquals(
            Message(type = "end_chat", isEndChat = true),
            ChatData(type = "end_chat").toMessage(ChatMessageType.END_CHAT),
        )
        assertEquals(2, listOf(text, text).toListMessage(ChatMessageType.RESPONSE).size)

        val created = "typed".createMessageTypeText()
        assertEquals("typed", created.text!!.text)
        assertEquals("text", created.type)
        // A typed text gets the current time as two-digit hours and minutes.
        assertTrue(created.text!!.time!!.matches(Regex("\\d\\d:\\d\\d")))
    }

    @Test
    fun lastMessageInputTypeLooksAtTheLastDataOfTheLastMessage() {
        fun message(vararg types: String) =
            ChatMessage(listMessage = types.map { ChatData(type = it) }, event = "", sessionId = 1, widgetIdentifier = "", chatIdentifier = "")

        // Only the last data entry of the last message counts: text_input there gives true, and
        // text_input anywhere earlier does not.
        assertTrue(listOf(message("text"), message("text", "text_input")).isLastMessageInputType())
        assertFalse(listOf(message("text_input"), message("text_input", "text")).isLastMessageInputType())
    }
}
