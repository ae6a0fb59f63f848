/*
 * Feeds ErrorCodeUtil with BaseVo envelopes built by message, whose server message defaults to a
 * fixed text, so each test can tell whether the shown text came from the code table or from the
 * server. Failed requests go through getNewWorkErrorMessage with an ErrorVo. For those, the answer
 * depends on the active network that the connectivity shadow reports.
 */
package com.pribenor.weshoplib.util

import android.content.Context
import android.net.ConnectivityManager
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.model.BaseVo
import com.prirovia.common.http.ErrorVo
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The messages the screens show for the backend's error codes and for failed requests. */
@RunWith(RobolectricTestRunner::class)
class ErrorCodeUtilTest {

    /**
     * The fixed default text shows whether the server's message was passed through or replaced.
     */
    private fun message(code: Int, serverMessage: String = "服务端的说明") =
        ErrorCodeUtil.getErrorMessage(BaseVo(code, serverMessage))

    @Before
    fun setUp() {
        // Tool.context, used for the connectivity service below, needs this init.
        Tool.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun knownCodesHaveTheirOwnTextWhateverTheServerSaid() {
        // Each code becomes the assertion message, so a failure names the code that mismatched.
        mapOf(
            50210 to "无效的邀请码",
            500010 to "账号或密码错误",
            500015 to "该手机号已经注册",
            500016 to "验证码错误",
            500029 to "账号已被锁定，请联系客服",
            500301 to "订单不存在",
            500302 to "库存不足",
            500603 to "帖子已被删除",
            401 to "已签到"
        ).forEach { (code, text) -> assertEquals("$code", text, message(code)) }
    }

    @Test
    fun someCodesShowTheServersOwnMessage() {
        listOf(500020, 500030, 500036, 500037, 500038).forEach {
            assertEquals("$it", "服务端的说明", message(it))
        }
    }

    @Test
    fun anUnknownCodeIsShownRawWithItsMessage() {
        // An unknown code is shown as errorInfo: followed by the code and the server text, e.g.
        // 777 gives errorInfo:777服务端的说明; with an empty text only the code remains.
        assertEquals("errorInfo:777服务端的说明", message(777))
        assertEquals("errorInfo:500", message(500, ""))
    }

    @Test
    fun aFailedRequestBlamesTheServerOnlyWhenTheDeviceIsOnline() {
        val failure = ErrorVo(502, "")
        assertEquals("服务器开小差了", ErrorCodeUtil.getNewWorkErrorMessage(failure))
        val connectivity = Tool.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the same failure gets the network text instead of the server one.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals("网络连接错误，请检查网络后再试", ErrorCodeUtil.getNewWorkErrorMessage(failure))
    }
}
