/*
 * Gives tests synchronous LiveData delivery and a polling wait, so asynchronous chat results can
 * be checked from the test thread.
 */
package cx.d1.altusdk.core

import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import cx.d1.altusdk.core.data.domain.Message
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

const val WIDGET = "84db55734373c86e6f7c4312a13920c5"

/** Every LiveData value is delivered, in order, on the thread that posts it. */
fun deliverEveryLiveDataValue() = ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
    private val io = DefaultTaskExecutor()
    override fun executeOnDiskIO(runnable: Runnable) = io.executeOnDiskIO(runnable)
    // Runs each post at once on the posting thread, so no value is merged away; @Synchronized
    // keeps concurrent posts from interleaving.
    @Synchronized override fun postToMainThread(runnable: Runnable) = runnable.run()
    override fun isMainThread() = true
})

/**
 * Polls for up to ten seconds, idling the main looper between 20 ms sleeps, and throws
 * IllegalStateException on timeout.
 */
fun waitUntil(condition: suspend () -> Boolean) = runBlocking {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/**
 * Prefers the text message's text, then simpleText, then the type.
 */
val Message.shown get() = text?.text ?: simpleText ?: type
