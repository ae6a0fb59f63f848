/*
 * Runs the first step of password recovery. The user enters a phone number, asks for a code, and
 * then sends the number and code to the server to be checked. Watch enables the send-code button
 * once the number has 11 characters, and isLoginBtnEnable decides when the next button is enabled.
 * Both requests run in doAsync and come back through uiThreadExt, where the body is parsed into
 * BaseVo and code 200 counts as success. The hosting activity is cast to LoginActivity for
 * navigation and for storing the phone, and the countdown timer is shared between
 * sendVerificationCode and onStop.
 */
package com.pribenor.weshopandroid.login.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.utils.ValidatorUtils
import com.pribenor.weshopandroid.login.R
import com.pribenor.weshopandroid.login.activity.LoginActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.repository.LoginRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.enable
import kotlinx.android.synthetic.main.login_fragment_forget_pwd.*
import org.jetbrains.anko.doAsync

class ForgetPwdFragment : BaseFragment() {

    /**
     * Replaced on each send request and cleared in onStop.
     */
    var timer: CountDownTimer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.login_fragment_forget_pwd, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        toolbar.setBackListener {
            (activity as LoginActivity).popBackStacks()
        }

        edit_phones_num.addTextChangedListener(Watch())
        tv_get_verification_code.setOnClickListener {
            sendVerificationCode()
        }

        // The same check is given to enable for both inputs, so the next button's state depends on
        // both fields.
        tv_next.enable(edit_phones_num) {
            isLoginBtnEnable()
        }

        tv_next.enable(et_verify_code) {
            isLoginBtnEnable()
        }

        tv_next.setOnClickListener {
            checkVerifyCode()
        }
    }

    /**
     * Checks the phone format first and then that a code was typed, showing a toast and stopping
     * at the first failure. Only input that passes both checks shows the loading indicator and
     * reaches the server.
     */
    private fun checkVerifyCode() {
        val phone = edit_phones_num.text.toString()
        val verifyCode = et_verify_code.text.toString()
        when {
            !ValidatorUtils.isPhoneNumber(phone) -> toast("请输入正确的手机号")
            verifyCode.isEmpty() -> toast("请输入验证码")
            else -> {
                showLoading()
                doAsync {
                    val response = LoginRepo.checkVerifyCode(phone, verifyCode)
                    uiThreadExt {
                        // The loading indicator is dismissed before either branch runs, so it
                        // closes on both success and network error.
                        dismissLoading()
                        response.success {
                            // A Gson is built for each response to parse it.data into BaseVo. Only
                            // code 200 moves on to the second fragment; any other code is turned
                            // into a message by ErrorCodeUtil.
                            val vo = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create().fromJson(it.data, BaseVo::class.java)
                            if (vo.code == 200) {
                                //校验验证码成功
                                (activity as LoginActivity).loginState.phone = phone
                                (activity as LoginActivity).showForgetPwdFragment2()

                            } else {
                                toast(ErrorCodeUtil.getErrorMessage(vo))
                            }
                        }
                        response.err {
                            // A null error body becomes an empty string, so ErrorVo gets a
                            // non-null text.
                            toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data
                                    ?: "")))
                        }
                    }
                }

            }
        }
    }

    inner class Watch : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Only the length is checked, and the field is read directly instead of using s: 11
            // characters enables the button, while 10 or 12 greys it out. The number's format is
            // checked later, in sendVerificationCode.
            if (edit_phones_num.text.toString().length != 11) {
                tv_get_verification_code.setTextColor(resources.getColor(R.color.color_BCBEC4))
                tv_get_verification_code.isEnabled = false
            } else {
                tv_get_verification_code.setTextColor(resources.getColor(R.color.color_theme))
                tv_get_verification_code.isEnabled = true
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    }

    private fun isLoginBtnEnable(): Boolean {
        // Only checks that each field is non-empty. A three-digit phone still enables the next
        // button, and checkVerifyCode then rejects it with a toast.
        return edit_phones_num.text.isNotEmpty()
                && et_verify_code.text.isNotEmpty()
    }

    private fun sendVerificationCode() {
        val phone = edit_phones_num.text.toString()
        if (!ValidatorUtils.isPhoneNumber(phone)) {
            toast("请输入正确的手机号")
            return
        }

        // The timer is built before the request but started only when the server answers with code
        // 200, so a failed send leaves the button usable. A countdown still running is cancelled.
        timer?.cancel()
        // Runs for 60 000 ms and ticks every 1000 ms. onTick shows whole seconds left by integer
        // division, so 59 999 ms shows 59.
        timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onFinish() {
                // Both callbacks touch views only while the fragment is visible.
                if (isVisible) {
                    tv_get_verification_code.text = "获取验证码"
                    tv_get_verification_code.isEnabled = true
                    tv_get_verification_code.setTextColor(resources.getColor(R.color.color_theme))
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                if (isVisible) {
                    tv_get_verification_code.text = "${millisUntilFinished / 1000}s重新发送"
                    tv_get_verification_code.isEnabled = false
                    tv_get_verification_code.setTextColor(resources.getColor(R.color.color_BCBEC4))
                }
            }
        }

        doAsync {
            // Reads the field again instead of reusing phone, so the number sent is whatever the
            // field holds when the background block runs.
            val response = LoginRepo.sendVerificationCodeForget(edit_phones_num.text.toString())
            uiThreadExt {
                response.success {
                    val vo = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create().fromJson(it.data, BaseVo::class.java)
                    if (vo.code == 200) {
                        toast("验证码发送成功")
                        timer?.start()
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data
                            ?: "")))
                }
            }
        }
    }

    override fun onStop() {
        // Cancelling here stops the ticks after the fragment leaves the screen. Nothing restarts
        // the timer on return; only a new send builds another one.
        timer?.apply {
            cancel()
            timer = null
        }

        super.onStop()
    }

}
