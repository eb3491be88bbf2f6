/*
 * Adds String helpers that render HTML markup as compact styled text and read a socket message's
 * event name from its JSON.
 */
package cx.d1.altusdk.core.extensions

import android.text.Spanned
import androidx.core.text.HtmlCompat
import cx.d1.altusdk.core.network.serializer.toJsonObject
import cx.d1.altusdk.core.socket.SocketManager

fun String.toHtmlFormat(): Spanned = HtmlCompat.fromHtml(
    this,
    HtmlCompat.FROM_HTML_MODE_COMPACT
)

private const val EVENT = "event"

fun String.getEvent(): SocketManager.SocketEventsName = this.toJsonObject()[EVENT]
    .run {
        // A missing or non-string event value turns into null before the lookup.
        this as? String
    }.run { SocketManager.SocketEventsName.find(this) }
