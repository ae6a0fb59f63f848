package com.pribenor.weshopandroid.im

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.view.View
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.activity.MainActivity
import com.pribenor.weshopandroid.idleUntil
import com.pribenor.weshopandroid.im.manager.IMManager
import com.pribenor.weshopandroid.im.push.OPPOPushCallback
import com.pribenor.weshopandroid.im.push.ThirdPushTokenMgr
import com.pribenor.weshopandroid.setting.activity.SettingActivity
import com.pribenor.weshoplib.Tool
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMTextElem
import com.tencent.imsdk.TIMValueCallBack
import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

/** A new message's notifications (in the background, offline) and the phone makers' push tokens. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @get:Rule
    val settled = Settled()

    private val context = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun setUp() {
        Tool.init(context)
        IMManager.init()
    }

    private fun send(from: String, to: String, text: String): TIMMessage {
        IMManager.login(from, "sig")
        val msg = TIMMessage()
        msg.addElement(TIMTextElem().apply { this.text = text })
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, to).sendMessage(msg, object : TIMValueCallBack<TIMMessage> {
            override fun onSuccess(msg: TIMMessage?) {}
            override fun onError(code: Int, desc: String?) {}
        })
        return msg
    }

    @Test
    fun aMessageToTheUserIsNotifiedOfflineThenInTheBackgroundAndOpensTheMainScreen() {
        val alice = ShopSession.signIn().apply { info = info.copy(nickName = "爱丽丝") }
        val msg = send(alice.uuid, "nt_bob", "在吗")
        // nt_bob is not signed in: App's offline push listener shows it, under the sender's nickname
        val offline = notifications.getNotification(msg.msgUniqueId.toInt())
        assertEquals(listOf("爱丽丝", "在吗"), listOf(shadowOf(offline).contentTitle.toString(), shadowOf(offline).contentText.toString()))

        IMManager.login("nt_bob", "sig")
        val notification = notifications.getNotification(1)
        assertEquals("在吗", shadowOf(notification).contentText.toString())
        assertEquals(MainActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun aMessageWhileTheAppIsShownIsNotNotified() {
        val shown = Robolectric.buildActivity(Activity::class.java).setup()
        send("nf_alice", "nf_bob", "你好")
        IMManager.login("nf_bob", "sig")
        // only the offline push's, from before nf_bob signed in
        assertEquals(1, notifications.size())
        shown.destroy()
    }

    @Test
    fun thePhoneMakersPushTokensReachIMThroughTheTokenManager() {
        // on a Xiaomi phone the main screen, once IM is signed in, registers with Xiaomi push, whose id reaches IM
        ShadowBuild.setBrand("Xiaomi")
        IMManager.logout()
        val me = ShopSession.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil { ShadowLog.getLogsForTag("TIM").any { it.msg.startsWith("push token of ${me.uuid}: 5935:") } }
        // signed out in the settings, another user signs in without the app being closed: IM holds that user's token
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.tv_logout).performClick()
        ShopSession.idle()
        settings.supportFragmentManager.fragments.last().childFragmentManager.fragments.single().view!!
            .findViewById<View>(R.id.tv_confirm).performClick()
        main.destroy()
        val next = ShopSession.signIn()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil { ShadowLog.getLogsForTag("TIM").any { it.msg.startsWith("push token of ${next.uuid}: 5935:") } }
        // OPPO push does not run here (PushManager.isSupportPush), so its token stays with the manager
        OPPOPushCallback().onRegister(0, "oppo-token")
        assertEquals("oppo-token", ThirdPushTokenMgr.getThirdPushToken())
    }
}
