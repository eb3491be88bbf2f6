/*
 * Lazily reads an intent extra on first access, yielding null when the intent, extras or key is
 * missing or the value is not a T.
 */
package cx.d1.altusdk.core.extensions

import android.app.Activity

inline fun <reified T> Activity.extra(key: String) = lazy {
    this.intent?.extras?.get(key) as? T
}
