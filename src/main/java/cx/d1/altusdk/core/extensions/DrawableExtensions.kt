/*
 * Recolors a drawable in place by its type: the fill of a GradientDrawable, the paint of a
 * ShapeDrawable, or the color of a ColorDrawable; any other drawable type is left untouched.
 */
package cx.d1.altusdk.core.extensions

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable

import androidx.annotation.ColorInt

fun Drawable.overrideColor(@ColorInt colorInt: Int) {
    when (this) {
        is GradientDrawable -> {
            setColor(colorInt)
        }
        is ShapeDrawable -> {
            paint.color = colorInt
        }
        is ColorDrawable -> {
            color = colorInt
        }
    }
}
