package com.pribenor.weshopandroid.login

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.idleUntil
import com.pribenor.weshopandroid.login.activity.LoginActivity
import com.pribenor.weshopandroid.login.fragment.ConfirmLoginInfoFragment
import com.pribenor.weshopandroid.login.fragment.RegisterFragment
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.repository.LoopbackServer
import com.pribenor.weshoplib.state.GlobalState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Signing in with phone and password, and registering up to the first nickname. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val settled = Settled()

    private val store = LoopbackServer.backend.store

    @Before
    fun setUp() {
        Tool.init(RuntimeEnvironment.getApplication())
        LoopbackServer.address
        GlobalState.authToken = ""
        GlobalState.userInfo = null
    }

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Taps [id] and returns the toast it leads to. */
    private fun View.tap(id: Int): String? {
        val shown = ShadowToast.shownToastCount()
        findViewById<View>(id).performClick()
        idleUntil { true }
        return if (ShadowToast.shownToastCount() > shown) ShadowToast.getTextOfLatestToast() else null
    }

    @Test
    fun aWrongPasswordIsRefusedAndTheRightOneSignsInAndIsOfferedNextTime() {
        synchronized(store) { store.addAccount("13900007001", "abc123").apply { info = info.copy(nickName = "老用户") } }
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val login = activity.window.decorView
        login.type(R.id.edit_phones_num, "13900007001")
        login.type(R.id.edit_password, "abc124")
        login.findViewById<View>(R.id.stv_login).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())

        login.type(R.id.edit_password, "abc123")
        login.findViewById<View>(R.id.stv_login).performClick()
        idleUntil { activity.isFinishing }
        assertEquals("13900007001", GlobalState.userInfo!!.phone)

        val next = Robolectric.buildActivity(LoginActivity::class.java).setup().get().window.decorView
        assertEquals("13900007001", next.findViewById<EditText>(R.id.edit_phones_num).text.toString())
    }

    @Test
    fun registrationChecksPhonePasswordAndAgreementThenTheNicknameRuleApplies() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // the register option on the login screen's title bar
        activity.findViewById<View>(R.id.tv_toolbar_right).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fl_container) is RegisterFragment }
        val register = activity.supportFragmentManager.findFragmentById(R.id.fl_container)!!.view!!
        register.type(R.id.et_verify_code, "000000")
        register.type(R.id.et_password, "abc123")
        register.type(R.id.et_phone_number, "12900007002")
        assertEquals("请输入正确的手机号", register.tap(R.id.tv_register))
        register.type(R.id.et_phone_number, "13900007002")
        register.type(R.id.et_password, "abc12")
        assertEquals("密码长度6~16位", register.tap(R.id.tv_register))
        register.type(R.id.et_password, "abcdefg")
        assertEquals("密码只能包含数字、字母的组合", register.tap(R.id.tv_register))
        register.type(R.id.et_password, "abc123")
        assertEquals("请勾选平台注册协议", register.tap(R.id.tv_register))
        assertNull(store.accountByPhone("13900007002"))

        register.findViewById<View>(R.id.tv_get_verification_code).performClick()
        idleUntil { synchronized(store) { store.codes["13900007002"] } != null }
        register.type(R.id.et_verify_code, synchronized(store) { store.codes["13900007002"]!!.value })
        register.findViewById<CheckBox>(R.id.ck_tradition_pos).isChecked = true
        register.findViewById<View>(R.id.tv_register).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fl_container) is ConfirmLoginInfoFragment }

        val confirm = activity.supportFragmentManager.findFragmentById(R.id.fl_container)!!.view!!
        confirm.type(R.id.et_nickname, "新")
        assertEquals("昵称长度只能为2-10个字符", confirm.tap(R.id.tv_save))
        confirm.type(R.id.et_nickname, "新 用户")
        assertEquals("昵称只能包含中文、英文、数字、\"-\"或者\"_\"", confirm.tap(R.id.tv_save))
        confirm.type(R.id.et_nickname, "新用户ABCDEF01")
        assertEquals("昵称长度只能为2-10个字符", confirm.tap(R.id.tv_save))
        confirm.type(R.id.et_nickname, "新用户_7002")
        confirm.findViewById<View>(R.id.tv_save).performClick()
        idleUntil { activity.isFinishing }
        assertEquals("新用户_7002", GlobalState.userInfo!!.nickName)
    }
}
