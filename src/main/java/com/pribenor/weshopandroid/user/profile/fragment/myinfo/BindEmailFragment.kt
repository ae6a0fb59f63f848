/*
 * Lets the user enter an email address and bind it to their account. The text watcher enables the
 * confirm button whenever the field is non-empty. Clicking it checks the format and then calls
 * bindEmail, which runs the repository request on a background thread and handles the response
 * back on the UI thread. When the body code is 200, a status dialog appears, and its callback
 * reports RESULT_OK to the caller and closes the screen; any other outcome shows a toast.
 */
package com.pribenor.weshopandroid.user.profile.fragment.myinfo

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.utils.ValidatorUtils
import com.pribenor.weshopandroid.user.profile.R
import com.pribenor.weshopandroid.user.profile.dialog.BindEmailStatusDialog
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.repository.UserInfoRepo
import com.pribenor.weshoplib.util.DefaultTextWatcher
import com.pribenor.weshoplib.util.ErrorCodeUtil
import kotlinx.android.synthetic.main.user_profile_fragment_bind_email.*
import org.jetbrains.anko.doAsync

class BindEmailFragment : BaseSupportFragment() {

    override fun getLayoutId(): Int {
        return R.layout.user_profile_fragment_bind_email
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        toolbar.setBackListener(View.OnClickListener { _mActivity.onBackPressed() })
        edit_email.addTextChangedListener(object : DefaultTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // Only emptiness is checked here, so input like "a" enables the button but is
                // rejected on click.
                tv_confirm.isEnabled = edit_email.text.toString().isNotEmpty()
            }

        })
        tv_confirm.setOnClickListener{
            // A badly formed address stops here, before any loading indicator or network call.
            if(!ValidatorUtils.isEmail(edit_email.text.toString())){
                toast("请输入正确的邮箱")
                return@setOnClickListener
            }
            bindEmail()
        }
    }

    private fun bindEmail(){
        showLoading()
        doAsync {
            // This blocking call runs inside doAsync, and its result is only read inside
            // uiThreadExt.
            var response = UserInfoRepo.bindEmail(edit_email.text.toString())
            uiThreadExt {
                // Loading is dismissed before branching, so it hides on success and on error
                // alike.
                dismissLoading()
                response.success {
                    val vo = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                        .create()
                        .fromJson(it.data, BaseVo::class.java)
                    // A successful transport response can still carry a failing business code, so
                    // the parsed code decides the branch.
                    if(vo.code==200) {
                        var statusDialog = BindEmailStatusDialog()
                        statusDialog.show(childFragmentManager, this@BindEmailFragment::class.java.name)
                        statusDialog.setCallback(object :BindEmailStatusDialog.CallBack{
                            override fun callback() {
                                // The result is set before popping, so the caller receives
                                // RESULT_OK with an empty Bundle.
                                this@BindEmailFragment.setFragmentResult(Activity.RESULT_OK, Bundle())
                                _mActivity.onBackPressed()
                            }
                        })
                    }else{
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                response.err {
                    // A null error body becomes an empty string so ErrorVo always gets a non-null
                    // message.
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode,it.data?:"")))
                }
            }
        }
    }

}
