/*
 * Lets a user bind a phone number by requesting an SMS code and then submitting the phone, code
 * and a password; what happens next depends on the hosting activity. Input is checked locally
 * first. Network calls run on a background thread through doAsync, and their results are handled
 * back on the UI thread, where the JSON payload is parsed with Gson. A successful code request
 * starts a 60-second countdown on the code button, and that timer is cancelled in onDestroy.
 */
package com.pribenor.weshopandroid.user.profile.fragment.myinfo

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable

import com.prirovia.common.utils.PwdCheckUtil
import com.prirovia.common.utils.ValidatorUtils
import com.pribenor.weshopandroid.user.profile.R
import com.pribenor.weshopandroid.user.profile.activity.AccountInfoActivity
import com.pribenor.weshopandroid.user.profile.activity.MyInfoActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.util.enable
import com.pribenor.weshoplib.util.DefaultTextWatcher

import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.UserBean
import com.pribenor.weshoplib.repository.LoginRepo
import com.pribenor.weshoplib.repository.UserInfoRepo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshopandroid.user.profile.fragment.accountinfo.CommitPersonalAccountInfoFragment

import kotlinx.android.synthetic.main.user_profile_fragment_vertify_phone_num.*
import org.jetbrains.anko.doAsync

class BindPhoneFragment : BaseSupportFragment() {

    override fun getLayoutId() = R.layout.user_profile_fragment_vertify_phone_num

    /**
     * Holds the running countdown, or null before the first successful code request and after
     * onDestroy.
     */
    var timer: CountDownTimer? = null
    /**
     * Last phone number read from the input by either request method. On a successful bind, this
     * value (not the server's) is returned as the fragment result.
     */
    var phone: String = ""

    companion object {
        val KEY_RESULT_PHONE = "bindPhone"

        /**
         * The flag is read only after a successful bind inside AccountInfoActivity. True returns
         * to the previous screen and false moves on to CommitPersonalAccountInfoFragment.
         */
        fun getInstance(isAuthenticated: Boolean): BindPhoneFragment {
            val args = Bundle()

            val fragment = BindPhoneFragment()
            args.putBoolean("isAuthenticated", isAuthenticated)
            fragment.arguments = args
            return fragment
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Back is handled only when hosted by MyInfoActivity or AccountInfoActivity; in any other
        // activity the toolbar back does nothing.
        toolbar.setBackListener{
            if (activity is MyInfoActivity) {
                _mActivity.onBackPressed()
            } else if (activity is AccountInfoActivity) {
                _mActivity.onBackPressed()
            }
        }
        initView()


    }

    private fun initView() {
        // The same readiness check is passed to enable for all three inputs, so the confirm button
        // depends on phone, code and password together.
        tv_confirm.enable(et_phone_number) { isEditBtnEnable() }
        tv_confirm.enable(et_verify_code) { isEditBtnEnable() }
        tv_confirm.enable(edit_password) { isEditBtnEnable() }
        tv_get_verification_code.setOnClickListener {
            sendVerificationCode()
        }
        tv_confirm.setOnClickListener {
            bindingPhone()
        }

        // The code button's colour and enabled state follow the phone field only once that field
        // has been edited.
        et_phone_number.addTextChangedListener(object : DefaultTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                showVerificationCodeBtnColor()
            }
        })


    }

    private fun showVerificationCodeBtnColor() {
        // Only the length is checked here: 10 or 12 characters grey out and disable the button,
        // and 11 enables it. Full format validation waits for the click.
        if (et_phone_number.text.toString().length != 11) {
            tv_get_verification_code.setTextColor(resources.getColor(R.color.color_BCBEC4))
            tv_get_verification_code.isEnabled = false
        } else {
            tv_get_verification_code.setTextColor(resources.getColor(R.color.color_blue_4886f7))
            tv_get_verification_code.isEnabled = true
        }
    }

    /**
     * Validation stops at the first failing rule with a toast, and no request is sent. Only input
     * that passes all four checks shows the loading indicator.
     */
    private fun bindingPhone() {
        phone = et_phone_number.text.toString()
        if (!ValidatorUtils.isPhoneNumber(phone)) {
            "请输入正确的手机号".toast()
            return
        }
        val verifyCode = et_verify_code.text.toString()
        if (verifyCode.isEmpty()) {
            "请输入验证码".toast()
            return
        }
        val passWord = edit_password.text.toString()
        // Accepted lengths are 6 through 16 inclusive, so a 5-character password is rejected and a
        // 16-character one passes.
        if (passWord.length < 6 || passWord.length > 16) {
            "密码长度6~16位".toast()
            return
        }
        if (!PwdCheckUtil.isLetterDigit(passWord)) {
            "密码只能包含数字、字母的组合".toast()
            return
        }
        showLoading()
        doAsync {
            val response = UserInfoRepo.bindPhone(phone, verifyCode, passWord)
            uiThreadExt {
                // The HTTP success body still carries its own code, so only a 200 inside the
                // parsed UserBean counts as a bound phone. Any other code shows the mapped error
                // message.
                response.success {
                    val bean: UserBean = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                            .create().fromJson(data, UserBean::class.java)
                    if (bean.code == 200) {
                        // The ?. call leaves global state untouched when no user info is loaded.
                        GlobalState.userInfo?.phone = bean.data.phone
                        "绑定成功".toast()
                        if (activity is MyInfoActivity) {
                            val bundle = Bundle()
                            // MyInfoActivity receives the newly bound number under
                            // KEY_RESULT_PHONE with RESULT_OK before the fragment is popped.
                            bundle.putString(KEY_RESULT_PHONE, phone)
                            setFragmentResult(Activity.RESULT_OK, bundle)
                            _mActivity.onBackPressed()
                        } else if (activity is AccountInfoActivity) {
                            //已认证则返回上一级，否则提交认证信息
                            if (arguments!!.getBoolean("isAuthenticated")) {
                                _mActivity.onBackPressed()
                            }else{
                                start(CommitPersonalAccountInfoFragment())
                            }
                        }
                    } else {
                        ErrorCodeUtil.getErrorMessage(bean).toast()
                    }
                }
                response.err {
                    // A missing error body becomes an empty string, so ErrorVo always gets
                    // non-null data.
                    val vo = ErrorVo(responseCode, data ?: "")
                    ErrorCodeUtil.getNewWorkErrorMessage(vo).toast()
                }
                // Runs after both the success and error handlers, so the loading indicator is
                // dismissed however the request ends.
                dismissLoading()
            }
        }


    }

    /**
     * 发送验证码
     */
    private fun sendVerificationCode() {
        // A new timer is built and started only once the server answers with code 200, replacing
        // any countdown still running.
        phone = et_phone_number.text.toString()
        if (!ValidatorUtils.isPhoneNumber(phone)) {
            "请输入正确的手机号".toast()
            return
        }
        doAsync {
            val response = LoginRepo.sendVerificationCode(et_phone_number.text.toString())
            uiThreadExt {
                response.success {
                    val bean: BaseVo = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                            .create().fromJson(data, BaseVo::class.java)
                    if (bean.code == 200) {
                        "验证码发送成功".toast()
                        createTimer()
                        timer?.start()
                    } else {
                        ErrorCodeUtil.getErrorMessage(bean).toast()
                    }
                }
                response.err {
                    dismissLoading()
                    "网络连接错误，请检查网络后再试".toast()
                }
            }
        }
    }

    // 倒计时控件
    private fun createTimer() {
        timer?.cancel()
        // Counts down 60,000 ms in 1,000 ms steps.
        timer = object : CountDownTimer((1000 * 60).toLong(), 1000) {
            override fun onFinish() {
                // When the fragment is not visible, ticks and the finish are skipped, so the
                // button text and enabled state stay as they were.
                if (!isVisible) {
                    return
                }
                tv_get_verification_code.text = "获取验证码"
                tv_get_verification_code.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                if (!isVisible) {
                    return
                }
                // Integer division floors the remaining time, so 59,400 ms shows "59s".
                tv_get_verification_code.text =
                        "${(millisUntilFinished / 1000).toString()}s"
                tv_get_verification_code.isEnabled = false
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks from reaching the views after the fragment is destroyed.
        timer?.let {
            it.cancel()
            timer = null
        }

    }

    /**
     * Only checks that each field is non-empty; content rules are applied later in bindingPhone.
     */
    fun isEditBtnEnable(): Boolean {
        return et_phone_number.text.toString().isNotEmpty()
                && et_verify_code.text.toString().isNotEmpty()
                && edit_password.text.toString().isNotEmpty()
    }
}
