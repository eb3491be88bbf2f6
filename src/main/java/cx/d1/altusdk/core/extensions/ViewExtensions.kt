package cx.d1.altusdk.core.extensions

import android.view.View

var View.padding: Float
    get() {
        // Reads only the right padding, converted back from pixels to dp as the setter took it.
        return this.paddingRight / resources.displayMetrics.density
    }
    set(value) {
        // Applies the same dp value to all four sides, scaled by screen density and truncated
        // toward zero.
        with(resources.displayMetrics) {
            this@padding.setPadding(
                (value * density).toInt(),
                (value * density).toInt(),
                (value * density).toInt(),
                (value * density).toInt()
            )
        }
    }

/**
 * Always returns true, so the view always ends up VISIBLE.
 */
fun View.show() = true.also {
    visibility = if (it) View.VISIBLE else View.GONE
}

fun View.gone() = true.also {
    visibility = if (it) View.GONE else View.VISIBLE
}

fun View.invisible() = true.also {
    visibility = if (it) View.INVISIBLE else View.VISIBLE
}

/**
 * Adds a new listener on every call and never removes it, so onChange can fire many times per
 * layout pass.
 */
fun View.observerLayoutChange(onChange: () -> Unit) {
    this.viewTreeObserver.addOnGlobalLayoutListener {
        // Fires when the root view is more than 100px taller than this view
        val heightDiff = rootView.height - height
        if (heightDiff > 100)
            onChange.invoke()
    }
}
