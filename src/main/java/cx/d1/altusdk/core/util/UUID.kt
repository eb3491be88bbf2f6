/*
 * Returns a new random UUID as a string on each call.
 */
package cx.d1.altusdk.core.util

import java.util.UUID

fun generateUUID() = UUID.randomUUID().toString()
