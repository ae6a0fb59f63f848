/*
 * Checks the common HTTP layer through CommonRepo and hGet against LoopbackServer. Each test
 * either installs its own handler, which records what reached the server into seen and writes a
 * fixed reply, or targets a port that refuses connections. setUp starts the server and points the
 * app's domain at it by reading LoopbackServer.address. tearDown clears the handler so that later
 * tests reach the backend again. The assertions right after each call rely on its success or err
 * block having already run.
 */
package com.pribenor.weshoplib.repository

import com.google.gson.GsonBuilder
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.state.GlobalState
import com.prirovia.common.http.IDownload
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.http.hGet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RepoHttpTest {
    @get:Rule
    val settled = Settled()

    /**
     * Holds, in arrival order, the request line, header and body text the handler recorded. JUnit
     * builds a new instance per test, so the list starts empty each time.
     */
    private val seen = ArrayList<String>()

    @Before
    fun setUp() {
        Tool.init(RuntimeEnvironment.getApplication())
        // Reading the lazy address starts the server and sets the domain, and this happens only
        // once per run.
        LoopbackServer.address
    }

    @After
    fun tearDown() {
        // handler is shared on the object, so a handler left behind would answer every following
        // test.
        LoopbackServer.handler = null
    }

    @Test
    fun postSendsTokenAndFormParamsAndSuccessReadsTheEnvelope() {
        // The token is expected back verbatim in the Authorization header.
        GlobalState.authToken = "tok-1"
        LoopbackServer.handler = {
            seen += it.requestMethod + " " + it.requestURI.path
            seen += it.requestHeaders.getFirst("Authorization")
            seen += it.requestBody.readBytes().toString(Charsets.UTF_8)
            LoopbackServer.reply(it, 200, """{"code":200,"message":null}""".toByteArray())
        }
        var code = 0
        var message: String? = null
        // The expected body shows that "a b" is form-encoded as a+b and that sort=sales and an
        // empty monthly are added after supplierId.
        CommonRepo.getMySalemans(2, 10, 7, nickname = "a b").success {
            val vo = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>()).create()
                .fromJson(data, BaseVo::class.java)
            code = vo.code
            message = vo.message
        }.err { code = -1 }
        assertEquals(listOf("POST /api/v1/shop/mySales", "tok-1",
            "page=2&size=10&supplierId=7&sort=sales&monthly=&nickName=a+b"), seen)
        assertEquals(200, code)
        // The JSON null message reads as "" because of the factory.
        assertEquals("", message)
    }

    @Test
    fun getSendsParamsAsQueryAndAServerErrorGoesToErr() {
        GlobalState.authToken = "tok-2"
        LoopbackServer.handler = {
            seen += it.requestMethod + " " + it.requestURI.rawQuery
            LoopbackServer.reply(it, 500, "boom".toByteArray())
        }
        var failed: Pair<Int, String?>? = null
        // success and err are used infix; err gets the HTTP code from responseCode and the body
        // text from it.data.
        val response = CommonRepo.getShopDetail(42) success { failed = null } err { failed = responseCode to it.data }
        assertEquals(listOf("GET agentId=42"), seen)
        // The 500 status and the body "boom" both reach err.
        assertEquals(500 to "boom", failed)
        assertFalse(response.isSuccessful)
    }

    @Test
    fun aRefusedConnectionGoesToErr() {
        var code = 0
        // Loopback port 1 refuses the connection; with no HTTP answer the code is -1.
        hGet("http://127.0.0.1:1/api").exec().success { code = 200 }.err { code = responseCode }
        assertEquals(-1, code)
    }

    @Test
    fun downloadWritesTheFileAndReportsProgress() {
        // A 3000-byte body gives progress in 1024-byte steps: 1024, then 2048, then the short last
        // chunk ending at 3000.
        val body = ByteArray(3000) { it.toByte() }
        LoopbackServer.handler = { LoopbackServer.reply(it, 200, body) }
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "code.png")
        val progress = ArrayList<Pair<Long, Long>>()
        var finished = false
        val response = CommonRepo.getMiniProgramCode(file.path, 5, object : IDownload {
            override fun onProgress(current: Long, total: Long) {
                progress += current to total
            }

            override fun onFinish() {
                finished = true
            }

            override fun onError(e: Exception) {
                // Rethrowing makes any download error fail the test.
                throw e
            }
        })
        assertTrue(response.isSuccessful)
        assertEquals(file.path, response.downloadPath)
        // The total of 3000 matches the length that reply declares from body.size.
        assertEquals(listOf(1024L to 3000L, 2048L to 3000L, 3000L to 3000L), progress)
        assertTrue(finished)
        assertTrue(body.contentEquals(file.readBytes()))
    }

    @Test
    fun nullStringsReadAsEmptyInBothFactoryForms() {
        val json = """{"code":1,"message":null}"""
        // The factory is built here without a type argument, and with <Any> above; both forms are
        // checked.
        val plain = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
        assertEquals("", plain.fromJson(json, BaseVo::class.java).message)
        // Plain Gson keeps null, which shows the empty string comes from the factory.
        assertNull(GsonBuilder().create().fromJson(json, BaseVo::class.java).message)
    }
}
