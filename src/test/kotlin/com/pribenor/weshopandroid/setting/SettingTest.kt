/*
 * Drives the settings screen under Robolectric. Each test builds SettingActivity, clicks a row or
 * button by view id, then reads the page that click pushed from the top of supportFragmentManager.
 * GlobalState is filled before the activity is built. The backend-switch test puts back both the
 * saved and the live domain afterwards, so later tests again reach LoopbackServer.address.
 */
package com.pribenor.weshopandroid.setting

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.idleUntil
import com.pribenor.weshopandroid.login.ModuleLogin
import com.pribenor.weshopandroid.login.activity.LoginActivity
import com.pribenor.weshopandroid.setting.activity.SettingActivity
import com.pribenor.weshopandroid.setting.fragment.AboutUsFragment
import com.pribenor.weshopandroid.setting.fragment.ChangePropFragment
import com.pribenor.weshopandroid.setting.fragment.LawInfoFragment
import com.pribenor.weshopandroid.setting.fragment.ResetPwdFragment
import com.pribenor.weshopandroid.activity.SplashActivity
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.domain
import com.pribenor.weshoplib.repository.LoopbackServer
import com.pribenor.weshoplib.setDomain
import com.pribenor.weshoplib.util.PrefUtil
import com.pribenor.weshoplib.model.UserInfo
import com.pribenor.weshoplib.state.GlobalState
import com.quarafen.android.modularization.ModuleManager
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

/** The settings menu: its pages, the masked phone of the password change, changing the password, the backend switch,
 * logging out. */
@RunWith(RobolectricTestRunner::class)
class SettingTest {
    @get:Rule
    val settled = Settled()


    @Before
    fun setUp() {
        // Runs before every test, so each one starts with Tool initialised on the Robolectric
        // application, whatever order the tests run in.
        Tool.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun eachRowOpensItsPageAndThePasswordChangeNamesTheMaskedPhone() {
        // The phone 13812345678 is what the masked hint is checked against at the end: the first
        // three and last four digits stay, giving 138****5678.
        GlobalState.userInfo = UserInfo(
            7, "设置者", "", 1, "", "", 0, "13812345678", "", 0, 2, agentType = "AGENT", isBindWeixin = 0, weixinNickname = ""
        )
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Each pair is a row id and the fragment class its click must push. The password page
        // comes last, so it is still open for the hint check after the loop.
        for ((row, page) in listOf(
            R.id.item_law_info to LawInfoFragment::class.java, R.id.item_about_us to AboutUsFragment::class.java,
            R.id.item_change_prop to ChangePropFragment::class.java, R.id.item_reset_pwd to ResetPwdFragment::class.java
        )) {
            activity.findViewById<View>(row).performClick()
            // fragments.last() is taken as the page just pushed, so this relies on each click
            // adding exactly one fragment on top.
            assertEquals(page, activity.supportFragmentManager.fragments.last().javaClass)
            // Popping every other page returns to the menu, so after the next click
            // fragments.last() is that row's page and not the previous one.
            if (page != ResetPwdFragment::class.java) activity.onBackPressed()
        }
        val hint = activity.supportFragmentManager.fragments.last().view!!.findViewById<TextView>(R.id.tv_hint).text as Spanned
        // single() fails if the hint has no coloured span or more than one, which pins all of the
        // colouring to the masked number.
        val span = hint.getSpans(0, hint.length, ForegroundColorSpan::class.java).single()
        // The coloured range must be exactly the eleven-digit phone with its middle four digits
        // replaced: 138 + **** + 5678.
        assertEquals("138****5678", hint.subSequence(hint.getSpanStart(span), hint.getSpanEnd(span)).toString())
    }

    @Test
    fun theChosenBackendIsSavedAndTheNextStartUsesIt() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.item_change_prop).performClick()
        // btn_change_test on the ChangePropFragment picks the test backend. The next line reads
        // the choice back from preferences, not from the page.
        activity.supportFragmentManager.fragments.last().view!!.findViewById<View>(R.id.btn_change_test).performClick()
        val app = RuntimeEnvironment.getApplication()
        assertEquals("http://test.shop-backend.example:20107", PrefUtil.getDomain(app))
        try {
            // Only create() is run on the splash screen; the test expects that alone to copy the
            // saved domain into the process-wide domain read next.
            Robolectric.buildActivity(SplashActivity::class.java).create()
            assertEquals("http://test.shop-backend.example:20107", domain)
        } finally {
            PrefUtil.saveDomain(app, "")
            setDomain(LoopbackServer.address)
        }
    }

    @Test
    fun loggingOutDropsTheTokenAndOpensLoginInPlaceOfTheTask() {
        // Registered before the activity is built; the logout path is expected to reach
        // LoginActivity, which is asserted as the next started activity.
        ModuleManager.registerModule(ModuleLogin())
        GlobalState.authToken = "token-of-7"
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tv_logout).performClick()
        // Idling the main looper lets the confirmation dialog attach as a child of the top
        // fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.fragments.last().childFragmentManager.fragments.single()
        dialog.view!!.findViewById<View>(R.id.tv_confirm).performClick()
        // Logging out leaves an empty string in authToken, not null.
        assertEquals("", GlobalState.authToken)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK together with the finishing settings activity means no screen
        // from the old session stays behind the login.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun changingThePasswordWithThePhonesCodeSignsOutToTheLogin() {
        // signIn gives an account on the loopback backend, so the code send and the reset are
        // served by its store.
        val account = ShopSession.signIn()
        GlobalState.userInfo = account.info
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.item_reset_pwd).performClick()
        val page = activity.supportFragmentManager.fragments.last().view!!
        // tap returns the toast that the click caused. It records the count first and then waits
        // for a newer toast, so an older toast with the same text cannot satisfy it.
        fun tap(id: Int): String {
            val shown = ShadowToast.shownToastCount()
            page.findViewById<View>(id).performClick()
            idleUntil { ShadowToast.shownToastCount() > shown }
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals("验证码发送成功", tap(R.id.tv_send))
        val store = LoopbackServer.backend.store
        // Reads the code issued for the account's phone, holding the store's monitor.
        page.findViewById<EditText>(R.id.et_verify_code).setText(synchronized(store) { store.codes[account.info.phone]!!.value })
        page.findViewById<EditText>(R.id.et_new_pwd).setText("abc456")
        // The confirmation differs from the new password only in its last character; this must be
        // refused with the mismatch toast.
        page.findViewById<EditText>(R.id.et_confirm_new_pwd).setText("abc457")
        assertEquals("两次输入密码不一致", tap(R.id.tv_confirm))
        page.findViewById<EditText>(R.id.et_confirm_new_pwd).setText("abc456")
        // Once the fields match, the reset succeeds. Its toast asks the user to log in again, and
        // the checks below confirm that sign-out.
        assertEquals("密码重置成功，请重新登录", tap(R.id.tv_confirm))

        assertEquals("", GlobalState.authToken)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component!!.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(activity.isFinishing)
        // Checked in the backend store, so the new password must have reached the server and not
        // just the screen.
        assertTrue(synchronized(store) { store.passwordIs(account, "abc456") })
    }
}
