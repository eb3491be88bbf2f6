/*
 * Holds a payload's mandatory flag, which defaults to false.
 */
package cx.d1.altusdk.core.data.response.message

data class Payload(var mandatory: Boolean = false)
