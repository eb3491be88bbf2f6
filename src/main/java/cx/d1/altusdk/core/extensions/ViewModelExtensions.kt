/*
 * Provides helpers for coroutines and ViewModels: a factory that builds view models from a lambda,
 * launchers tied to a view model or to the global scope, and execute, which runs a network call on
 * a dispatcher and turns its outcome into a Result.
 */
package cx.d1.altusdk.core.extensions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import cx.d1.altusdk.core.network.exceptions.NetworkException
import cx.d1.altusdk.core.network.service.Response
import cx.d1.altusdk.core.network.service.Result
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun <VM : ViewModel> viewModelFactory(f: () -> VM) = object : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(aClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return f() as T
    }
}

fun <T> ViewModel.launch(
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    call: suspend () -> T
) {
    // The ViewModel's own scope cancels the work when the ViewModel is cleared.
    viewModelScope.launch(dispatcher) {
        call.invoke()
    }
}

suspend fun <T> execute(
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    call: suspend () -> Response<T>
): Result<T?> = try {
    withContext(dispatcher) { call.invoke() }.run {
        if (this.isSuccessful)
            // An unsuccessful response becomes an Error whose message is the error body text.
            Result.Success(this.body)
        else
            Result.Error(java.lang.Exception(this.errorBody?.string()))
    }

} catch (e: Exception) {
    // Cancellation of the caller is passed on, not turned into an error result.
    if (e is CancellationException) throw e
    e.printStackTrace()
    // Connection and unknown-host failures become a NetworkException, and any other exception is
    // returned unchanged.
    Result.Error(
        if (e is ConnectException || e is UnknownHostException) NetworkException(
            "Connection Error"
        ) else e
    )
}

fun launch(
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    block: suspend CoroutineScope.() -> Unit
) {
    // GlobalScope is not tied to any lifecycle, so this work keeps running until it finishes.
    GlobalScope.launch(dispatcher) {
        block.invoke(this)
    }
}
