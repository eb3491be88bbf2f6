/*
 * Int helpers that scale a pixel value by the display density and resolve color or drawable
 * resource ids through ContextCompat.
 */
package cx.d1.altusdk.core.extensions

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

/**
 * Divides by the system density and truncates, so 300 at density 2.0 gives 150, and 5 at density
 * 3.0 gives 1.
 */
val Int.dp get() = (this / Resources.getSystem().displayMetrics.density).toInt()
val Int.sp get() = (this / Resources.getSystem().displayMetrics.scaledDensity).toInt()
inline fun Int.color(context: Context) = ContextCompat.getColor(context, this)
fun Int.getDrawable(context: Context): Drawable? = ContextCompat.getDrawable(context, this)
