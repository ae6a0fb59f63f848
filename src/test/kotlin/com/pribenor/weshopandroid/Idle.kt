package com.pribenor.weshopandroid

import android.os.Looper
import org.junit.rules.ExternalResource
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

private fun quiet() = requests.activeCount == 0 && requests.queue.isEmpty()

/**
 * Ends a test only once the requests its screens started have come back and their answers have run on the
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
