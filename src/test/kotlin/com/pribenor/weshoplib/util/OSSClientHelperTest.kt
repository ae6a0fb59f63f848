/*
 * Uploads bytes with OSSClientHelper.uploadByteArray and collects the Msg values its callback
 * delivers. upload reads them right after the call and expects exactly one. what is 1 on success,
 * with the URL in obj1, and 2 on failure. The URL handed back uses the storage host with
 * LoopbackServer's port, and reading it returns the uploaded bytes.
 */
package com.pribenor.weshoplib.util

import com.pribenor.weshopandroid.Settled
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.repository.LoopbackServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URL

/** Picture uploads through the OSS SDK to the backend stand-in's storage. */
@RunWith(RobolectricTestRunner::class)
class OSSClientHelperTest {
    @get:Rule
    val settled = Settled()


    @Before
    fun setUp() {
        Tool.init(RuntimeEnvironment.getApplication())
        LoopbackServer.address
    }

    @After
    fun tearDown() {
        LoopbackServer.handler = null
    }

    private fun upload(bytes: ByteArray): Msg {
        val msgs = ArrayList<Msg>()
        OSSClientHelper.uploadByteArray(bytes) { msgs += it }
        // single fails the test on no message or on more than one.
        return msgs.single()
    }

    @Test
    fun anUploadedPictureIsServedBackAtTheAddressHandedBack() {
        // 3000 patterned bytes, so a truncated or reordered copy would not compare equal.
        val bytes = ByteArray(3000) { (it * 7).toByte() }
        val msg = upload(bytes)
        assertEquals(1, msg.what)
        val url = msg.obj1 as String
        // The URL is the assertion message, so a failure shows what came back.
        assertTrue(url, url.startsWith("http://shop-images.oss.shop.test:${URL(LoopbackServer.address).port}/image/"))
        assertArrayEquals(bytes, URL(url).readBytes())
    }

    @Test
    fun aFailedUploadStillAnswersSoTheScreenCanStopWaiting() {
        // the storage drops every connection unanswered (a network failure, not a storage error)
        LoopbackServer.handler = { exchange ->
            if (!exchange.requestHeaders.getFirst("Host").orEmpty().startsWith("oss.shop.test")) {
                // Requests to other hosts still reach the backend; storage requests get no reply,
                // and LoopbackServer closes the exchange in its finally block.
                LoopbackServer.backend.handle(exchange)
            }
        }
        // A dropped connection still yields one message, with what 2.
        assertEquals(2, upload(byteArrayOf(1, 2, 3)).what)
    }
}
