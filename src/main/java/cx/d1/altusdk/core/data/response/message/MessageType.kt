/*
 * Maps message type strings to constants, through SerializedName for Gson JSON and through find
 * for plain strings.
 */
package cx.d1.altusdk.core.data.response.message

import com.google.gson.annotations.SerializedName

enum class MessageType(val value: String) {
    @SerializedName("text")
    TEXT("text"),
    @SerializedName("simple_text")
    SIMPLE_TEXT("simple_text"),
    @SerializedName("text_input")
    TEXT_INPUT("text_input"),
    /**
     * NOT_FOUND has no SerializedName; find returns it for any unmatched string, such as "image".
     */
    NOT_FOUND("not_found");

    companion object {

        /**
         * Matching is exact and case-sensitive, so "Text" gives NOT_FOUND.
         */
        fun find(type: String): MessageType {
            return when (type) {
                TEXT.value -> TEXT
                SIMPLE_TEXT.value -> SIMPLE_TEXT
                TEXT_INPUT.value -> TEXT_INPUT
                else -> NOT_FOUND
            }
        }
    }
}
