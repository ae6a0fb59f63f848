package com.pribenor.weshopandroid

import android.os.Looper
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.repository.LoopbackServer
import com.pribenor.weshoplib.state.GlobalState
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopbackend.Account
import java.util.concurrent.CountDownLatch

/** A signed-in user of the backend stand-in, and waiting for the screens' requests to come back. */
object ShopSession {
    private var users = 0

    /** No one signed in, as on a first start. */
    fun signOut() {
        Tool.init(RuntimeEnvironment.getApplication())
        LoopbackServer.address
        GlobalState.authToken = ""
        GlobalState.userInfo = null
    }

    /** A new account whose token the app holds. */
    fun signIn(): Account {
        Tool.init(RuntimeEnvironment.getApplication())
        LoopbackServer.address
        val store = LoopbackServer.backend.store
        return synchronized(store) {
            store.addAccount("1370000%04d".format(++users), "abc123").also { GlobalState.authToken = store.signIn(it) }
        }
    }

    /** Runs [action] while the requests it sends are still in flight: the backend answers them once it returns. */
    fun <T> inFlight(action: () -> T): T {
        val done = CountDownLatch(1)
        val previous = LoopbackServer.handler
        LoopbackServer.handler = { done.await(); (previous ?: LoopbackServer.backend::handle)(it) }
        try {
            return action()
        } finally {
            LoopbackServer.handler = previous
            done.countDown()
        }
    }

    /** Runs what is due on the main looper (a click's posted toast, a started fragment). */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds (requests run on other threads and answer on it). */
    fun until(done: () -> Boolean) = idleUntil(done)
}
