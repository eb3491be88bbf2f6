/*
 * LiveData helpers to observe without nulls, expose a mutable instance as read-only, and create
 * one lazily.
 */
package cx.d1.altusdk.core.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

fun <T> LiveData<T>.noNullObserver(owner: LifecycleOwner, observer: (T) -> Unit) {
    // Null values are dropped, so the callback only gets non-null data.
    observe(owner, { it?.let { data -> observer(data) } })
}

fun <T> MutableLiveData<T>.asLiveData() = this as LiveData<T>

fun <T> mutableLiveData() = lazy { MutableLiveData<T>() }
