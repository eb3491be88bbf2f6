package cx.d1.altusdk.core.extensions

import androidx.fragment.app.Fragment

/**
 * Simple to hide keyboard
 */
fun Fragment.hideKeyboard() {
    // Does nothing when the fragment has no view or activity attached.
    view?.let { validatedView -> activity?.hideKeyboard(validatedView) }
}
