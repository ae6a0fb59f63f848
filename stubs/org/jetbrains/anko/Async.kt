/*
 * Stand-in for Anko's async helpers (org.jetbrains.anko: doAsync, AnkoAsyncContext, uiThread), which
 * no registry here serves. Only the members the app calls.
 */
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * What a [doAsync] task runs in: a weak reference to the receiver it was started on, so a
 * pending task does not keep an Activity or Fragment alive.
 */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/** The worker threads behind [doAsync]; daemon threads, so they never hold the process open. */
private val backgroundExecutor: ExecutorService =
        Executors.newFixedThreadPool(2 * Runtime.getRuntime().availableProcessors()) { runnable ->
            Thread(runnable, "doAsync").apply { isDaemon = true }
        }

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs [task] on a background thread. An exception thrown by the task is printed, handed to
 * [exceptionHandler] when one is given, and ends only that task.
 */
fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            e.printStackTrace()
            exceptionHandler?.invoke(e)
        }
    }
}

/**
 * Runs [f] with the receiver on the main thread: at once when called there, else posted to it.
 * Returns false, and runs nothing, when the receiver has been collected.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(ref)
    } else {
        mainHandler.post { f(ref) }
    }
    return true
}
