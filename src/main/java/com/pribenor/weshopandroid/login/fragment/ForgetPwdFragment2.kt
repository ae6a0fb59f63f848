/*
 * Lets the user set a new password. The confirm button runs resetPwd, which checks the password
 * locally and then calls LoginRepo.resetPwd on a background thread, using the phone number stored
 * in the hosting LoginActivity's loginState. The result is handled back on the UI thread: a body
 * code of 200 calls popBackStacks twice, while other codes and transport errors only show a toast.
 * The casts assume the host activity is a LoginActivity.
 */
package com.pribenor.weshopandroid.login.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.gson.GsonBuilder
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.utils.PwdCheckUtil
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.login.R
import com.pribenor.weshopandroid.login.activity.LoginActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.repository.LoginRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.view.StyledTextView
import org.jetbrains.anko.doAsync

/**
 * 找回密码
 */
class ForgetPwdFragment2 : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.login_fragment_forget_pwd2, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // view!! is safe to use here because onActivityCreated runs after onCreateView has
        // returned the inflated layout.
        view!!.findViewById<CustomToolBar>(R.id.toolbar).setBackListener {
            (activity as LoginActivity).popBackStacks()
        }
        view!!.findViewById<StyledTextView>(R.id.tv_confirm).setOnClickListener {
            resetPwd()
        }
    }


    private fun resetPwd() {
        val pwdView = view!!.findViewById<EditText>(R.id.edit_pwd)
        val pwd = pwdView.text.toString()

        // Both bounds are inclusive: 6 and 16 characters pass, while 5 or 17 show a toast and stop
        // before any request.
        if (pwd.length < 6 || pwd.length > 16) {
            toast("\u5bc6\u7801\u957f\u5ea66~16\u4f4d")
            return
        }

        if (!PwdCheckUtil.isLetterDigit(pwd)) {
            toast("\u5bc6\u7801\u53ea\u80fd\u5305\u542b\u6570\u5b57\u3001\u5b57\u6bcd\u7684\u7ec4\u5408")
            return
        }
        // The matching dismissLoading runs before the outcome is checked, so the indicator clears
        // on success, on error code and on failure.
        showLoading()
        doAsync {
            // This is a blocking network call, so it runs inside doAsync. The activity is read
            // from the background thread here.
            val response = LoginRepo.resetPwd((activity as LoginActivity).loginState.phone, pwd)
            uiThreadExt {
                dismissLoading()
                response.success {
                    // The request can succeed at the transport level and still fail at the API
                    // level. The body is parsed with null strings turned into empty ones, and only
                    // code 200 counts as success.
                    val vo = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>()).create()
                        .fromJson(it.data, BaseVo::class.java)
                    if (vo.code == 200) {
                        toast("\u5bc6\u7801\u8bbe\u7f6e\u6210\u529f")
                        (activity as LoginActivity).popBackStacks()
                        (activity as LoginActivity).popBackStacks()
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                response.err {
                    // A null error body becomes an empty string before the ErrorVo is built.
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }

    }

}
