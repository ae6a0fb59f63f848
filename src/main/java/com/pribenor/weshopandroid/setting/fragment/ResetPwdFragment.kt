/*
 * Lets a signed-in user reset their password with an SMS verification code. Tapping send requests
 * a code in the background and, only if the server accepts, starts a 60-second countdown on the
 * send button. Tapping confirm checks the two password fields locally and then submits the code
 * and new password off the main thread. Both server replies are parsed as BaseVo on the UI thread,
 * and a code of 200 counts as success. The countdown timer is shared state between the send flow
 * and onDestroy, which cancels it.
 */
package com.pribenor.weshopandroid.setting.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.utils.PwdCheckUtil
import com.prirovia.common.utils.ValidatorUtils
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.setting.R
import com.pribenor.weshopandroid.setting.activity.SettingActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.repository.LoginRepo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.enable
import com.quarafen.android.modularization.call
import kotlinx.android.synthetic.main.setting_fragment_reset_pwd.view.*
import org.jetbrains.anko.doAsync

class ResetPwdFragment : BaseSupportFragment() {


    /**
     * Built by createTimer before each send request, started only once that request succeeds, and
     * cancelled and cleared in onDestroy.
     */
    private var timer: CountDownTimer? = null

    override fun getLayoutId(): Int {
        return R.layout.setting_fragment_reset_pwd
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view!!.findViewById<CustomToolBar>(R.id.toolbar).setBackListener {
            _mActivity.onBackPressed()
        }

        showHintTextView()

        // isEditBtnEnable is passed as the condition for each of the three inputs, so the confirm
        // button depends on all of them, not just the one being edited.
        view!!.tv_confirm.enable(view!!.et_verify_code) {
            isEditBtnEnable()
        }
        view!!.tv_confirm.enable(view!!.et_new_pwd) {
            isEditBtnEnable()
        }
        view!!.tv_confirm.enable(view!!.et_confirm_new_pwd) {
            isEditBtnEnable()
        }

        view!!.tv_send.setOnClickListener {
            sendVerificationCode()
        }

        view!!.tv_confirm.setOnClickListener {
            resetPassword()
        }
    }

    /**
     * True only when the code and both password fields are non-empty; content rules are checked
     * later in resetPassword.
     */
    fun isEditBtnEnable(): Boolean {
        return view!!.et_verify_code.text.toString().isNotEmpty() && view!!.et_new_pwd.text.toString().isNotEmpty() && view!!.et_confirm_new_pwd.text.toString().isNotEmpty()
    }

    private fun showHintTextView() {
        // If no user info is held, the hint keeps its layout text.
        GlobalState.userInfo?.let {
            val phone = it.phone
            // The phone number shown here is the masked form from ValidatorUtils, while the span
            // range below is sized by the raw phone length.
            val msg =
                "点击发送按钮我们会把验证码发送至号码为${ValidatorUtils.getEncryptPhone(phone)}的手机上,是否发送?"
            val spannable = SpannableString(msg)
            // 19 is the length of the text before the phone number
            spannable.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.color_theme)),
                19, phone.length + 19,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            view!!.tv_hint.text = spannable
        }
    }

    private fun resetPassword() {
        val code = view!!.et_verify_code.text.toString()
        val password = view!!.et_new_pwd.text.toString()
        val reEnterPassword = view!!.et_confirm_new_pwd.text.toString()
        // The checks run in order and stop at the first failure, so a mismatch is reported before
        // length: "abc12" and "abc13" give the mismatch message, not the length one.
        if (password != reEnterPassword) {
            toast("两次输入密码不一致")
            return
        }
        // Length must be 6 to 16 inclusive: a 5-character password fails here and a 6-character
        // one passes on to the letter and digit check.
        if (password.length < 6 || password.length > 16) {
            toast("请输入6到16位数字+字母新密码")
            return
        }
        if (!PwdCheckUtil.isLetterDigit(password)) {
            toast("请输入6到16位数字+字母新密码")
            return
        }
        // The loading indicator is dismissed on the UI thread before either reply branch runs.
        showLoading()
        doAsync {
            val response = LoginRepo.resetPassword(code,password)
            uiThreadExt {
                dismissLoading()
                response.success { successVo ->
                    val gson = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                        .create()
                    // Gson is built with the adapter factory that turns null strings into empty
                    // ones, so string fields of baseVo are not null.
                    val baseVo = gson.fromJson(successVo.data, BaseVo::class.java)
                    if (baseVo.code == 200) {
                        toast("密码重置成功，请重新登录")
                        // The token is cleared before the logout call so the login module does not
                        // see the old session; the activity is then closed.
                        GlobalState.authToken = ""
                        activity!!.call("module_login", "logout")

                        (activity as SettingActivity).finish()
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(baseVo))
                    }
                }
                response.err {errorVo->
                    val vo = ErrorVo(errorVo.responseCode, errorVo.data ?: "")
                    val errorMsg = ErrorCodeUtil.getNewWorkErrorMessage(vo)
                    toast(errorMsg)
                }
            }
        }
    }

    private fun sendVerificationCode() {
        // A new timer is made on every tap, but it is started only after the server confirms the
        // code was sent.
        createTimer()
        doAsync {
            val response = LoginRepo.sendVerificationCode()
            uiThreadExt {
                response.success { successVo ->
                    val gson = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                        .create()
                    val baseVo = gson.fromJson(successVo.data, BaseVo::class.java)
                    if (baseVo.code == 200) {
                        timer!!.start()
                        toast("验证码发送成功")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(baseVo))
                    }
                }
                response.err {errorVo->
                    val vo = ErrorVo(errorVo.responseCode, errorVo.data ?: "")
                    val errorMsg = ErrorCodeUtil.getNewWorkErrorMessage(vo)
                    toast(errorMsg)
                }
            }
        }
    }

    private fun createTimer() {
        // Counts down 60 seconds in one-second ticks.
        timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onFinish() {
                // Views are only touched while the fragment is visible, so a tick or finish after
                // leaving the screen does nothing.
                if (isVisible){
                    view!!.tv_send.text = "获取验证码"
                    view!!.tv_send.isEnabled = true
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                if (isVisible){
                    // Shows whole seconds left, e.g. 59500 ms remaining displays as "59s".
                    view!!.tv_send.text = "${millisUntilFinished / 1000}s"
                    view!!.tv_send.isEnabled = false
                }
            }


        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending callbacks that would otherwise reach a destroyed fragment's
        // view.
        timer?.let {
            it.cancel()
            timer = null
        }
    }
}
