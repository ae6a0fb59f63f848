/*
 * Robolectric tests of LoginActivity and its fragments, run against LoopbackServer's backend,
 * whose store the tests read and change directly under its lock. The tests type into fields,
 * click, and then wait with `idleUntil` for one of three things: a toast, a given fragment in
 * fl_container, or the activity finishing. The `tap` helper notes the toast count before clicking,
 * so it returns the toast that this click caused, even when the text repeats. One test swaps
 * LoopbackServer.handler and resets it in `finally`, so later tests reach the normal backend
 * again.
 */
package com.pribenor.weshopandroid.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.activity.MainActivity
import com.pribenor.weshopandroid.idleUntil
import com.pribenor.weshopandroid.im.manager.IMManager
import com.pribenor.weshopandroid.login.activity.LoginActivity
import com.pribenor.weshopandroid.login.fragment.ConfirmLoginInfoFragment
import com.prirovia.common.widget.dialog.LoadingDialog
import com.pribenor.weshopandroid.login.fragment.ForgetPwdFragment
import com.pribenor.weshopandroid.login.fragment.ForgetPwdFragment2
import com.pribenor.weshopandroid.login.fragment.LoginFragment
import com.pribenor.weshopandroid.login.fragment.ProtocolFragment
import com.pribenor.weshopandroid.login.fragment.RegisterFragment
import com.pribenor.weshoplib.repository.LoopbackServer
import com.pribenor.weshoplib.repository.Url
import com.pribenor.weshoplib.state.GlobalState
import com.tencent.imsdk.TIMManager
import me.iwf.photopicker.PhotoPicker
import me.iwf.photopicker.PhotoPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** Signing in with phone and password, registering up to the first nickname and avatar, the forgotten password, leaving. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val settled = Settled()

    /**
     * The server also uses this store, so every read or change of it here runs inside
     * `synchronized(store)`.
     */
    private val store = LoopbackServer.backend.store

    @Before
    fun setUp() {
        ShopSession.signOut()
    }

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Taps [id] and returns the toast it leads to. */
    private fun View.tap(id: Int): String {
        // Counting first means an earlier toast with the same text can't satisfy the wait.
        val shown = ShadowToast.shownToastCount()
        findViewById<View>(id).performClick()
        idleUntil { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * The fragment currently in fl_container. The `!!` throws if none is shown.
     */
    private fun LoginActivity.shown() = supportFragmentManager.findFragmentById(R.id.fl_container)!!

    @Test
    fun aWrongPasswordIsRefusedAndTheRightOneSignsInAndIsOfferedNextTime() {
        // The account already has a nickname, so signing in goes straight to the main screen
        // rather than to the nickname page.
        synchronized(store) { store.addAccount("13900007001", "abc123").apply { info = info.copy(nickName = "老用户") } }
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val login = activity.window.decorView
        login.type(R.id.edit_phones_num, "13900007001")
        // The password differs from the stored one by its last character.
        login.type(R.id.edit_password, "abc124")
        login.findViewById<View>(R.id.stv_login).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())

        login.type(R.id.edit_password, "abc123")
        login.findViewById<View>(R.id.stv_login).performClick()
        // A successful sign-in finishes the login screen and starts MainActivity.
        idleUntil { activity.isFinishing }
        assertEquals("13900007001", GlobalState.userInfo!!.phone)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // A new login screen is prefilled with the phone that last signed in.
        val next = Robolectric.buildActivity(LoginActivity::class.java).setup().get().window.decorView
        assertEquals("13900007001", next.findViewById<EditText>(R.id.edit_phones_num).text.toString())
    }

    @Test
    fun registrationChecksPhonePasswordAndAgreementThenTheNicknameRuleApplies() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // the register option on the login screen's title bar
        activity.findViewById<View>(R.id.tv_toolbar_right).performClick()
        idleUntil { activity.shown() is RegisterFragment }
        activity.shown().view!!.findViewById<View>(R.id.tv_register_protocol).performClick()
        idleUntil { activity.shown() is ProtocolFragment }
        val page = activity.shown().view!!.findViewById<WebView>(R.id.web_view)
        assertEquals(Url.REGISTER_PROTOCOL_URL, shadowOf(page).lastLoadedUrl)
        activity.onBackPressed()
        idleUntil { activity.shown() is RegisterFragment }
        val register = activity.shown().view!!
        // Code and password are valid here, so the first refusal can only come from the phone
        // number's prefix.
        register.type(R.id.et_verify_code, "000000")
        register.type(R.id.et_password, "abc123")
        register.type(R.id.et_phone_number, "12900007002")
        assertEquals("请输入正确的手机号", register.tap(R.id.tv_register))
        register.type(R.id.et_phone_number, "13900007002")
        register.type(R.id.et_password, "abc12")
        // The checks run in order: phone, then a length of 6 to 16, then the digits-and-letters
        // rule, then the agreement. Each step fixes one field to reach the next.
        assertEquals("密码长度6~16位", register.tap(R.id.tv_register))
        register.type(R.id.et_password, "abcdefg")
        // Letters alone, without digits, break the combination rule.
        assertEquals("密码只能包含数字、字母的组合", register.tap(R.id.tv_register))
        register.type(R.id.et_password, "abc123")
        assertEquals("请勾选平台注册协议", register.tap(R.id.tv_register))
        // None of the refused attempts created an account.
        assertNull(store.accountByPhone("13900007002"))

        register.findViewById<View>(R.id.tv_get_verification_code).performClick()
        // Requesting a code stores it under the phone number, and the test then reads it back from
        // the store.
        idleUntil { synchronized(store) { store.codes["13900007002"] } != null }
        register.type(R.id.et_verify_code, synchronized(store) { store.codes["13900007002"]!!.value })
        register.findViewById<CheckBox>(R.id.ck_tradition_pos).isChecked = true
        register.findViewById<View>(R.id.tv_register).performClick()
        idleUntil { activity.shown() is ConfirmLoginInfoFragment }

        val confirm = activity.shown().view!!
        confirm.type(R.id.et_nickname, "新")
        // One character is below the minimum of 2.
        assertEquals("昵称长度只能为2-10个字符", confirm.tap(R.id.tv_save))
        confirm.type(R.id.et_nickname, "新 用户")
        // The space is not an allowed character.
        assertEquals("昵称只能包含中文、英文、数字、\"-\"或者\"_\"", confirm.tap(R.id.tv_save))
        confirm.type(R.id.et_nickname, "新用户ABCDEF01")
        // Eleven characters, 3 Chinese plus 8 letters and digits, is above the maximum of 10.
        assertEquals("昵称长度只能为2-10个字符", confirm.tap(R.id.tv_save))
        // Eight characters with an allowed underscore, so saving succeeds and the login screen
        // finishes.
        confirm.type(R.id.et_nickname, "新用户_7002")
        confirm.findViewById<View>(R.id.tv_save).performClick()
        idleUntil { activity.isFinishing }
        assertEquals("新用户_7002", GlobalState.userInfo!!.nickName)
    }

    /** Signs in a new account of [phone] that has no nickname yet, up to the page that asks for it. */
    private fun signInWithoutNickname(phone: String): LoginActivity {
        // Added without a nickname, so a successful sign-in stops at ConfirmLoginInfoFragment.
        synchronized(store) { store.addAccount(phone, "abc123") }
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.window.decorView.type(R.id.edit_phones_num, phone)
        activity.window.decorView.type(R.id.edit_password, "abc123")
        activity.findViewById<View>(R.id.stv_login).performClick()
        idleUntil { activity.shown() is ConfirmLoginInfoFragment }
        return activity
    }

    @Test
    fun anAccountWithoutNicknameTakesItsAvatarFromTheCameraThroughTheStorage() {
        // Camera permission is granted up front, so choosing the camera goes straight to the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = signInWithoutNickname("13900007004")
        val confirm = activity.shown().view!!
        confirm.findViewById<View>(R.id.img_avatar).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSelectCamera).performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PhotoPickerActivity::class.java.name, camera.component!!.className)
        // the picker hands back the photo taken
        val photo = File(activity.cacheDir, "avatar.jpg")
        // A real 60 by 60 JPEG is written, so the upload has a file to send.
        photo.outputStream().use { Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The picker's result carries the photo's path under PhotoPicker.KEY_CAMERA_PATH.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra(PhotoPicker.KEY_CAMERA_PATH, photo.path))
        idleUntil { ShadowToast.getTextOfLatestToast() == "上传成功" }

        confirm.type(R.id.et_nickname, "拍照用户")
        confirm.findViewById<View>(R.id.tv_save).performClick()
        idleUntil { activity.isFinishing }
        val avatar = GlobalState.userInfo!!.avatar
        // The avatar URL's path, without its leading slash, must be the key the store keeps the
        // uploaded object under. The URL is used as the failure message.
        assertTrue(avatar, synchronized(store) { store.objects.containsKey(URL(avatar).path.removePrefix("/")) })
    }

    @Test
    fun aNicknameSavedWhenTheUserThenFailsToLoadLeavesThePageUsable() {
        // the backend answers all but the user's info, which fails on the server
        LoopbackServer.handler = {
            if (it.requestURI.path.endsWith("/user/info")) LoopbackServer.reply(it, 500, ByteArray(0)) else LoopbackServer.backend.handle(it)
        }
        try {
            val activity = signInWithoutNickname("13900007005")
            val confirm = activity.shown().view!!
            confirm.type(R.id.et_nickname, "新用户_7005")
            // The nickname save is followed by a user-info request. Its 500 shows the network
            // error toast.
            assertEquals("网络连接错误，请检查网络后再试", confirm.tap(R.id.tv_save))
            // No LoadingDialog is left showing, so the page can still be used.
            assertTrue(ShadowDialog.getShownDialogs().filterIsInstance<LoadingDialog>().none { it.isShowing })
        } finally {
            // Resetting to null sends later requests to the normal backend again.
            LoopbackServer.handler = null
        }
    }

    @Test
    fun aForgottenPasswordIsResetWithTheCodeSentToThePhone() {
        // The account is kept so its password can be checked after the reset.
        val account = synchronized(store) { store.addAccount("13900007003", "abc123") }
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<View>(R.id.tv_forget_pwd).performClick()
        idleUntil { activity.shown() is ForgetPwdFragment }
        val forget = activity.shown().view!!
        forget.type(R.id.edit_phones_num, "13900007003")
        // the app is left and returned to before the code's reply is handled
        forget.findViewById<View>(R.id.tv_get_verification_code).performClick()
        // Pausing, stopping and resuming while the code request is in flight must not lose its
        // reply.
        controller.pause().stop().start().resume()
        idleUntil { ShadowToast.getTextOfLatestToast() == "验证码发送成功" }
        // Asking again sends another code and shows the same toast.
        assertEquals("验证码发送成功", forget.tap(R.id.tv_get_verification_code))
        forget.type(R.id.et_verify_code, "000000")
        // A code that doesn't match the stored one is refused.
        assertEquals("验证码错误", forget.tap(R.id.tv_next))
        forget.type(R.id.et_verify_code, synchronized(store) { store.codes["13900007003"]!!.value })
        forget.findViewById<View>(R.id.tv_next).performClick()
        idleUntil { activity.shown() is ForgetPwdFragment2 }

        val reset = activity.shown().view!!
        // Five characters, below the minimum of 6.
        reset.type(R.id.edit_pwd, "new45")
        assertEquals("密码长度6~16位", reset.tap(R.id.tv_confirm))
        reset.type(R.id.edit_pwd, "new456")
        assertEquals("密码设置成功", reset.tap(R.id.tv_confirm))
        // After a reset the login fragment is shown again.
        idleUntil { activity.shown() is LoginFragment }
        assertTrue(synchronized(store) { store.passwordIs(account, "new456") })
    }

    @Test
    fun backTwiceOnTheLoginLeavesTheAppWhileBackOnAPageReturnsToIt() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The chat room tab, tapped while signed out, starts LoginActivity.
        main.findViewById<View>(R.id.ll_chat_room).performClick()
        val activity = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        activity.findViewById<View>(R.id.tv_toolbar_right).performClick()
        idleUntil { activity.shown() is RegisterFragment }
        // Back on the register page returns to the login fragment instead of leaving.
        activity.onBackPressed()
        idleUntil { activity.shown() is LoginFragment }

        activity.onBackPressed()
        // The first back on the login fragment only warns with a toast.
        idleUntil { ShadowToast.getTextOfLatestToast() == "再按一次退出程序" }
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // The second back finishes both the login screen and the main screen beneath it.
        assertTrue(main.isFinishing)
    }

    @Test
    fun aTokenRefusedOnAScreenSendsToTheLoginInPlaceOfTheTask() {
        val account = ShopSession.signIn()
        // Logging out of IM first lets the wait below see the main screen's own IM login for this
        // account.
        IMManager.logout()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { TIMManager.getInstance().loginUser == account.uuid }
        // the password changed on another phone: this one's token no longer counts
        synchronized(store) { store.setPassword(account, "abc999") }
        // Opening the mine tab sends a request with the refused token.
        main.findViewById<View>(R.id.ll_mine).performClick()
        var next: Intent? = null
        // the main screen's location request aside
        idleUntil { shadowOf(main).nextStartedActivity?.also { if (it.component != null) next = it }; next != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK makes the login screen replace the task instead of stacking on
        // top of it.
        assertTrue(next!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
