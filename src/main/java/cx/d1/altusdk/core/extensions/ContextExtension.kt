/*
 * Context helpers that hide the soft keyboard for a given view and show an error dialog with a
 * single OK button.
 */
package cx.d1.altusdk.core.extensions

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AlertDialog

import cx.d1.altusdk.core.R

/**
 * Simple to hide keyboard
 */
fun Context.hideKeyboard(view: View) {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The view's window token picks the window whose keyboard is hidden; flag 0 requests no
    // special hide behavior.
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Context.showDialogError(message: String, cancelable: Boolean = false, onDismiss: () -> Unit) {
    AlertDialog.Builder(this).run {
        setMessage(message)
        setCancelable(cancelable)
        // onDismiss runs only from this button; closing a cancelable dialog by back press or
        // outside touch does not call it.
        setPositiveButton(R.string.OK) { dialog, _ ->
            dialog.dismiss()
            onDismiss()
        }
        create().show()
    }
}
