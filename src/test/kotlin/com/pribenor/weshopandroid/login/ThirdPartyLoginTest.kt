/*
 * Drives WeChat, QQ and Weibo sign-in and WeChat binding under Robolectric by playing WeChat's
 * side of the exchange. installWeChat registers a package that the WeChat SDK accepts.
 * weChatAnswers turns a response into the intent WeChat would send back. authorize chains them: it
 * taps, starts WXEntryActivity for a result, delivers WeChat's answer to that same entry and then
 * forwards the entry's result to the caller's onActivityResult. State that carries between steps
 * lives in ShopSession, GlobalState and the loopback backend, and each test starts signed out.
 */
package com.pribenor.weshopandroid.login

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.activity.MainActivity
import com.pribenor.weshopandroid.idleUntil
import com.pribenor.weshopandroid.login.activity.LoginActivity
import com.pribenor.weshopandroid.login.fragment.ConfirmLoginInfoFragment
import com.pribenor.weshopandroid.user.profile.activity.MyInfoActivity
import com.pribenor.weshopandroid.wxapi.WXEntryActivity
import com.pribenor.weshoplib.repository.LoopbackServer
import com.pribenor.weshoplib.state.GlobalState
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** WeChat, QQ and Weibo sign-in from the login screen, binding WeChat in my info, and WeChat's answer to a share. */
@RunWith(RobolectricTestRunner::class)
class ThirdPartyLoginTest {
    @get:Rule
    val settled = Settled()

    @Before
    fun setUp() {
        // Every test begins with no signed-in user, so a login or binding always starts from
        // scratch.
        ShopSession.signOut()
    }

    /** WeChat on the phone, as the WeChat SDK knows it (its package, signed with the key the SDK checks). */
    private fun installWeChat() {
        // The signature the SDK compares against is a private constant, so it is read by
        // reflection and the installed package carries exactly that value.
        val key = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(key.get(null) as String))
        })
    }

    /** WeChat's answer [resp], sent as WeChat sends it: the intent that starts the app's WXEntryActivity again. */
    private fun weChatAnswers(resp: BaseResp): Intent {
        val app = RuntimeEnvironment.getApplication()
        // The SDK's own sender builds the launch intent, so the app parses the same bundle format
        // it would get from WeChat.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            // The response fields are written into the bundle first, then the token key entry is
            // added beside them.
            bundle = Bundle().also { resp.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
        })
        // Robolectric launches nothing, so the started intent is taken from the application and
        // checked to target the entry activity before it is returned.
        return shadowOf(app).nextStartedActivity.also { assertEquals(WXEntryActivity::class.java.name, it.component!!.className) }
    }

    /** Taps [id] on [activity], lets WeChat answer the WXEntryActivity it opens with [resp], and hands the result back. */
    private fun authorize(activity: Activity, id: Int, resp: SendAuth.Resp) {
        activity.findViewById<View>(id).performClick()
        // The button must start the entry for a result, and the request code kept here is the one
        // later passed to the caller's onActivityResult.
        val started = shadowOf(activity).nextStartedActivityForResult
        val request = started.intent
        assertEquals(WXEntryActivity::class.java.name, request.component!!.className)
        // The entry is built from the very intent the button sent, so it sees the extras the app
        // passed.
        val waiting = Robolectric.buildActivity(WXEntryActivity::class.java, request).setup()
        val entry = waiting.get()
        // the entry asked WeChat for the user's authorization
        assertEquals("com.tencent.mm", shadowOf(entry).nextStartedActivity.component!!.packageName)
        // WeChat's answer starts the entry again: single top, the waiting one gets it
        val answer = weChatAnswers(resp)
        // Delivering the answer by newIntent to the waiting entry only matches a device if the
        // entry is single top; otherwise a second entry would get the answer and the waiting one
        // would never finish.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, activity.packageManager.getActivityInfo(answer.component!!, 0).launchMode)
        waiting.newIntent(answer)
        assertTrue(entry.isFinishing)
        // Robolectric does not route results between activities, so the entry's result code and
        // data are handed to the caller by hand.
        shadowOf(activity).callOnActivityResult(started.requestCode, shadowOf(entry).resultCode, shadowOf(entry).resultIntent)
    }

    /**
     * An error code of 0 marks success, and the tests expect the suggested nickname to take the
     * code's trailing number, so wx-user-5001 yields a name ending in 5001.
     */
    private fun code(value: String) = SendAuth.Resp().apply { errCode = 0; code = value }

    private fun lastToast(tap: () -> Unit): String? {
        // Counting toasts before the tap means a toast left from an earlier step cannot end the
        // wait; only one shown after the tap does.
        val shown = ShadowToast.shownToastCount()
        tap()
        idleUntil { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun withoutTheAppsEachSignInSaysSoAndWeChatsEntryAnswersNotInstalled() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        fun tap(id: Int) = lastToast { activity.findViewById<View>(id).performClick() }
        assertEquals("您还未安装微信客户端", tap(R.id.iv_wechat_login))
        assertEquals("未安装QQ客户端", tap(R.id.iv_qq_login))
        assertEquals("未安装微博客户端", tap(R.id.iv_weibo_login))

        // Started directly for a login while no WeChat package is installed, the entry finishes at
        // once and reports WX_NO_INSTALLED.
        val login = Intent(activity, WXEntryActivity::class.java).putExtra("OPTYPE", WXEntryActivity.OPTYPE_LOGIN)
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, login).setup().get()
        assertTrue(entry.isFinishing)
        assertEquals(WXEntryActivity.WX_NO_INSTALLED, shadowOf(entry).resultCode)
    }

    @Test
    fun aWeChatUserNamesThemselvesOnceAndIsThenSignedStraightIn() {
        installWeChat()
        var activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // A cancelled authorization shows only a toast and leaves the login screen open, so the
        // same activity is used again for the next attempt.
        assertEquals("取消微信授权", lastToast {
            authorize(activity, R.id.iv_wechat_login, SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        })

        authorize(activity, R.id.iv_wechat_login, code("wx-user-5001"))
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fl_container) is ConfirmLoginInfoFragment }
        val confirm = activity.supportFragmentManager.findFragmentById(R.id.fl_container)!!.view!!
        assertEquals("微信用户5001", confirm.findViewById<EditText>(R.id.et_nickname).text.toString())
        confirm.findViewById<EditText>(R.id.et_nickname).setText("微信老王")
        confirm.findViewById<View>(R.id.tv_save).performClick()
        idleUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("微信老王", GlobalState.userInfo!!.nickName)

        // Clearing the user forces a second WeChat login, and this time the same code skips the
        // confirm page and returns with the name saved the first time.
        GlobalState.userInfo = null
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        authorize(activity, R.id.iv_wechat_login, code("wx-user-5001"))
        idleUntil { activity.isFinishing }
        assertEquals("微信老王", GlobalState.userInfo!!.nickName)
    }

    @Test
    fun myInfoBindsWeChatUnlessAnotherAccountHoldsIt() {
        installWeChat()
        ShopSession.signIn()
        val activity = Robolectric.buildActivity(MyInfoActivity::class.java).setup().get()
        val row = activity.findViewById<View>(R.id.item_wx)
        fun value() = row.findViewById<TextView>(R.id.tv_item_value).text.toString()
        // Waiting for the unbound label ensures that the row's own load has finished before the
        // binding starts.
        idleUntil { value() == "去绑定" }
        assertEquals("绑定成功", lastToast { authorize(activity, R.id.item_wx, code("wx-user-6001")) })
        idleUntil { value() == "微信用户6001" }

        // The second signIn gives another account, so binding the code already bound above is
        // refused.
        ShopSession.signIn()
        val other = Robolectric.buildActivity(MyInfoActivity::class.java).setup().get()
        idleUntil { other.findViewById<View>(R.id.item_wx).findViewById<TextView>(R.id.tv_item_value).text == "去绑定" }
        assertEquals("绑定失败，该微信已绑定其他账号", lastToast { authorize(other, R.id.item_wx, code("wx-user-6001")) })
    }

    @Test
    fun theSharesWeChatAnswersAsDoneAreReportedWhileTheMainScreenLives() {
        val me = ShopSession.signIn()
        // Shares are reported only while the main screen exists, so it is set up before the
        // answers arrive.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        for (transaction in listOf("share_product", "invite_friend")) {
            val done = SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; this.transaction = transaction }
            Robolectric.buildActivity(WXEntryActivity::class.java, weChatAnswers(done)).setup()
        }
        val store = LoopbackServer.backend.store
        // The share list is read under the backend store's lock, and it is compared as a set
        // because the two reports may land in either order.
        idleUntil { synchronized(store) { me.shares.toSet() } == setOf("ET4", "ET3") }
    }
}
