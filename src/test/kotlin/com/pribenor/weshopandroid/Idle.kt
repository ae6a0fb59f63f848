package com.pribenor.weshopandroid

import android.os.Looper
import com.bumptech.glide.Glide
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ThreadPoolExecutor

/** Runs the main looper until [done] holds: the screens' requests answer from background threads. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** The workers behind the app's doAsync, where its requests run. */
private val requests by lazy {
    Class.forName("org.jetbrains.anko.AsyncKt").getDeclaredField("backgroundExecutor")
        .apply { isAccessible = true }.get(null) as ThreadPoolExecutor
}

/** Glide's workers, where the screens' pictures load (from the stand-in's storage). */
private val pictures by lazy {
    fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
    val jobs = Glide.get(RuntimeEnvironment.getApplication()).field("engine").field("engineJobFactory")
    listOf("diskCacheService", "sourceService").map { jobs.field(it) as ThreadPoolExecutor }
}

/** How many of the app's requests have come back so far. */
fun answeredRequests() = requests.completedTaskCount

/** Waits, leaving the main looper alone, until more than [before] requests have come back and posted their answers. */
fun awaitAnswers(before: Long) {
    val end = System.currentTimeMillis() + 30_000
    while (requests.completedTaskCount <= before || requests.activeCount > 0 || requests.queue.isNotEmpty()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

private fun quiet() = (pictures + requests).all { it.activeCount == 0 && it.queue.isEmpty() }

/**
 * Ends a test only once the requests and pictures its screens started have come back and their answers have run on the
 * main looper, which all tests share, so that none lands in the next test.
 */
class Settled : ExternalResource() {
    override fun after() {
        do {
            idleUntil(::quiet)
            shadowOf(Looper.getMainLooper()).idle()
        } while (!quiet())
    }
}
