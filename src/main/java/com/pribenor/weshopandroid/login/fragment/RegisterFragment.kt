/*
 * Runs the phone-number registration screen: the user enters a phone number, asks for a
 * verification code, sets a password and submits. Sending a code takes two network steps,
 * checkPhone and then sendVerifyCode. Each network call runs in doAsync, and its result is handled
 * back in uiThreadExt. A response code of 200 from the send step starts a 60-second CountDownTimer
 * that locks the code button. register checks the fields locally, calls LoginRepo.register, and on
 * 200 stores the returned token in the LoginActivity's loginState before showing the confirm
 * fragment.
 */
package com.pribenor.weshopandroid.login.fragment

import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator

import com.google.gson.GsonBuilder
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.utils.PwdCheckUtil
import com.prirovia.common.utils.SizeUtil
import com.prirovia.common.utils.ValidatorUtils
import com.pribenor.weshopandroid.login.R
import com.pribenor.weshopandroid.login.activity.LoginActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.RegisterVo
import com.pribenor.weshoplib.repository.LoginRepo
import com.pribenor.weshoplib.util.enable
import com.pribenor.weshoplib.util.ErrorCodeUtil

import kotlinx.android.synthetic.main.login_fragment_register.*

import org.jetbrains.anko.doAsync

class RegisterFragment : BaseFragment() {
    /**
     * Pixel threshold for treating a change in the scroll view's height as the keyboard opening or
     * closing; initScrollEvent sets it to a third of the window height, e.g. 2400 gives 800.
     */
    var keyboardHeight = 0
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.login_fragment_register, container, false)
    }

    /**
     * The casts to LoginActivity assume that activity hosts this fragment and throw a
     * ClassCastException under any other host.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbar.setBackListener {
            (activity as LoginActivity).popBackStacks()
        }
        tv_get_verification_code.setOnClickListener {
            sendVerificationCode()
        }
        tv_register.setOnClickListener {
            register()
        }
        tv_register_protocol.setOnClickListener {
            (activity as LoginActivity).showRegisterProtocolFragment()
        }
        initEvent()
    }

    private fun initEvent() {
        // When state is true the password is shown, so a tap masks it; state starts false, so the
        // first tap reveals it.
        ll_disorshow.setOnClickListener {
            if (state) {
                img_disorshow.setImageResource(R.mipmap.login_ic_password_dismiss)
                et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                // Moves the cursor back to the end so typing continues after the last character
                // once the display mode has changed.
                et_password.setSelection(et_password.text.length)
            } else {
                img_disorshow.setImageResource(R.mipmap.login_ic_password_show)
                et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                et_password.setSelection(et_password.text.length)
            }
            state = !state
        }
        // Watch enables the code button only for an 11-character number.
        et_phone_number.addTextChangedListener(Watch())
        // Each of the three fields passes the same condition to enable, so the register button
        // depends on all of them together.
        tv_register.enable(et_phone_number, {
            isLoginBtnEnable()
        })
        tv_register.enable(et_verify_code, {
            isLoginBtnEnable()
        })
        tv_register.enable(et_password, {
            isLoginBtnEnable()
        })
        initScrollEvent()
    }

    /**
     * Only checks that every field is non-empty; format, length and agreement rules are left to
     * register.
     */
    private fun isLoginBtnEnable(): Boolean {
        if (et_phone_number.text.isNotEmpty()
                && et_verify_code.text.isNotEmpty()
                && et_password.text.isNotEmpty()
        ) {
            return true
        }
        return false
    }

    private fun initScrollEvent() {
        // Needs the fragment to be attached because of context!!; the integer division rounds the
        // threshold down.
        keyboardHeight = SizeUtil.getWindowHeight(context!!).div(3)
        // Returning true consumes every touch, so the user cannot drag-scroll; the content moves
        // only through the animations below.
        scrollView.setOnTouchListener { v, event ->
            true
        }
        // Both bottoms must be non-zero. A shrink larger than the threshold counts as the keyboard
        // opening: with oldBottom 2000, bottom 1100 and threshold 800, the drop is 900. If
        // ll_content.bottom is 1400, the content slides up 300 px over 300 ms.
        scrollView.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyboardHeight) {
                val dist = ll_content.bottom - bottom
                if (dist > 0) {
                    val mAnimatorTranslateY = ObjectAnimator.ofFloat(
                            ll_content,
                            "translationY",
                            0.0f,
                            -dist.toFloat()
                    )
                    mAnimatorTranslateY.duration = 300
                    mAnimatorTranslateY.interpolator = LinearInterpolator()
                    mAnimatorTranslateY.start()
                }
            } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyboardHeight) {
                if ((ll_content.bottom - oldBottom) > 0) {
                    var mAnimatorTranslateY = ObjectAnimator.ofFloat(
                            ll_content,
                            "translationY",
                            ll_content.translationY,
                            0.0f
                    )
                    mAnimatorTranslateY.duration = 300
                    mAnimatorTranslateY.interpolator = LinearInterpolator()
                    mAnimatorTranslateY.start()
                }
            }
        }
    }

    /**
     * Keeps the running countdown so a new start, a successful register or onDestroy can cancel
     * it.
     */
    var timer: CountDownTimer? = null
    private fun sendVerificationCode() {
        val phoneNumber = et_phone_number.text.toString()
        // 校验手机号
        if (!ValidatorUtils.isPhoneNumber(phoneNumber)) {
            toast("请输入正确的手机号")
            return
        }
        showLoading()
        doAsync {
            // The network call runs off the main thread; views and toasts are touched only inside
            // uiThreadExt.
            val response = LoginRepo.checkPhone(phoneNumber)
            uiThreadExt {
                dismissLoading()
                response.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create()
                    // The body is parsed into BaseVo; 200 lets the code be sent, and any other
                    // code is turned into a message by ErrorCodeUtil.
                    val baseVo = gson.fromJson(it.data, BaseVo::class.java)
                    if (baseVo.code == 200) {
                        //获取检查用户是否被注册的json给后台传验证码过去
                        sendVerifyCode()
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(baseVo))
                    }
                }
                response.err {
                    // A null error body becomes an empty string so an ErrorVo can still be built.
                    val errorVo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }

    }

    /**
     * Called only after checkPhone returns 200. It reads the phone field again rather than reusing
     * the checked value, and it shows no loading indicator of its own.
     */
    internal fun sendVerifyCode() {
        doAsync {
            val response = LoginRepo.sendVerificationCode(et_phone_number.text.toString())
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create()
                    val baseVo = gson.fromJson(it.data, BaseVo::class.java)
                    if (baseVo.code == 200) {
                        // The countdown starts only on 200, so a failed send leaves the button
                        // usable.
                        startTimer()
                        toast("验证码发送成功")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(baseVo))
                    }
                }
                response.err {
                    val errorVo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }

    /**
     * Counts down 60 s in 1 s ticks; the label shows whole seconds, so 42500 ms left displays 42s.
     */
    fun startTimer() {
        timer?.cancel()
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // While the fragment is not visible the views are left unchanged, but the
                // countdown keeps running.
                if (isVisible) {
                    tv_get_verification_code.text = "${millisUntilFinished / 1000}s重新发送"
                    tv_get_verification_code.setTextColor(resources.getColor(R.color.color_BCBEC4))
                    tv_get_verification_code.isEnabled = false
                }
            }

            // Restores the label, the theme colour and the clickable state.
            override fun onFinish() {
                if (isVisible) {
                    tv_get_verification_code.text = "获取验证码"
                    tv_get_verification_code.setTextColor(resources.getColor(R.color.color_theme))
                    tv_get_verification_code.isEnabled = true
                }
            }
        }
        timer!!.start()
    }

    /**
     * Cancelling here stops any tick or finish callback after the fragment is destroyed.
     */
    override fun onDestroy() {
        timer?.let { t ->
            t.cancel()
            timer = null
        }
        super.onDestroy()
    }

    /**
     * The checks run in order and the first failure shows a toast and returns: phone format,
     * non-empty code, password length, letters and digits, then the agreement checkbox.
     */
    private fun register() {
        val username = et_phone_number.text.toString()
        val verifyCode = et_verify_code.text.toString()
        val password = et_password.text.toString()
        if (!ValidatorUtils.isPhoneNumber(username)) {
            toast("请输入正确的手机号")
            return
        }
        if (verifyCode.isEmpty()) {
            toast("请输入验证码")
            return
        }
        // Accepts 6 to 16 characters inclusive, so 5 is rejected and 16 passes.
        if (password.length < 6 || password.length > 16) {
            toast("密码长度6~16位")
            return
        }
        if (!PwdCheckUtil.isLetterDigit(password)) {
            toast("密码只能包含数字、字母的组合")
            return
        }
        if (!ck_tradition_pos.isChecked) {
            toast("请勾选平台注册协议")
            return
        }
        showLoading()
        doAsync {
            val resposne = LoginRepo.register(username, verifyCode, password)
            uiThreadExt {
                resposne.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create()
                    val registerVo = gson.fromJson(it.data, RegisterVo::class.java)
                    // On success the token is stored with the tag "phone" before the confirm
                    // fragment is shown, and the timer is cancelled so it stops ticking.
                    if (registerVo.code == 200) {
                        dismissLoading()
                        (activity as LoginActivity).loginState.tag = "phone"
                        (activity as LoginActivity).loginState.token = registerVo.data
                        (activity as LoginActivity).showConfirmLoginInfoFragment()
                        timer?.let { timer?.cancel();timer = null }
                    } else {
                        // The loading indicator is dismissed on every result path, including
                        // network errors.
                        dismissLoading()
                        toast(ErrorCodeUtil.getErrorMessage(registerVo))
                    }
                }
                resposne.err {
                    dismissLoading()
                    val errorVo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }

    /**
     * Tracks the visibility of the password; true means plain text is shown.
     */
    private var state: Boolean = false

    /**
     * Watches the phone field; only afterTextChanged does anything.
     */
    inner class Watch : TextWatcher {

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // Counts characters only, with no digit check, so exactly 11 characters enables the
            // button and 10 or 12 disables it.
            if (et_phone_number.text.toString().length != 11) {
                tv_get_verification_code.setTextColor(resources.getColor(R.color.color_BCBEC4))
                tv_get_verification_code.isEnabled = false
            } else {
                tv_get_verification_code.setTextColor(resources.getColor(R.color.color_theme))
                tv_get_verification_code.isEnabled = true
            }
        }
    }
}
