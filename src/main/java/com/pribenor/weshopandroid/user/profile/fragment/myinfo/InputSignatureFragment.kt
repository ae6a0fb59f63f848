/*
 * Lets the user edit one short text, either the profile signature or, with the notice flag set, a
 * notice, and saves it on the server. getInstance stores the flag in the arguments, and
 * isModifyNotice reads it from there. onActivityCreated wires the toolbar, prefills the field from
 * GlobalState.userInfo and keeps the confirm button and counter in step with the text. Confirm
 * sends the text on a background thread. On code 200 it updates GlobalState, returns the text as a
 * fragment result and closes the screen.
 */
package com.pribenor.weshopandroid.user.profile.fragment.myinfo

import android.app.Activity
import android.os.Bundle
import android.text.InputFilter
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.pribenor.weshopandroid.user.profile.R
import com.pribenor.weshopandroid.user.profile.util.EmojiInputFilter
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.UserBean
import com.pribenor.weshoplib.repository.UserInfoRepo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.DefaultTextWatcher
import com.pribenor.weshoplib.util.ErrorCodeUtil
import kotlinx.android.synthetic.main.user_profile_fragment_input_sign.*
import org.jetbrains.anko.doAsync

class InputSignatureFragment:BaseSupportFragment() {
    companion object{
        const val KEY_RESULT_SIGNATURE = "signature"
        /**
         * The flag defaults to false, which means signature mode, and travels in the arguments
         * bundle.
         */
        fun getInstance(isModifyNotice:Boolean = false):InputSignatureFragment{
            val fragment = InputSignatureFragment()
            val bundle = Bundle()
            bundle.putBoolean("isModifyNotice",isModifyNotice)
            fragment.arguments = bundle
            return fragment
        }
    }
    /**
     * The value is lazy, so the arguments are read only when first used; arguments!! expects the
     * fragment to have been built with arguments, as getInstance does.
     */
    private val isModifyNotice by lazy {
        arguments!!.getBoolean("isModifyNotice",false)
    }
    override fun getLayoutId() = R.layout.user_profile_fragment_input_sign

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbar.setBackListener {
            _mActivity.onBackPressed()
        }
        initView()
        edit_signature.addTextChangedListener(object :DefaultTextWatcher(){
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // Confirm is enabled only while the field holds text, so an empty value cannot be
                // submitted.
                tv_confirm.isEnabled = edit_signature.text.toString().isNotEmpty()
                tv_words_limit.text = "${edit_signature.text.length}/30"
            }
        })
        tv_confirm.setOnClickListener {
            toUpdateSignature(edit_signature.text.toString())
        }

    }

    private fun initView() {
        if (isModifyNotice){
            toolbar.setTitleText("编辑公告")
            var string = GlobalState.userInfo?.signature
            // Both modes read the same signature field of userInfo; notice mode only changes the
            // title and the prefill used when that field is empty.
            if (string!!.isNotEmpty()){
                edit_signature.setText(GlobalState.userInfo!!.signature)
                tv_words_limit.text = "${GlobalState.userInfo!!.signature.length}/30"
            }else{
                // empty notice: prefill with the placeholder text
                edit_signature.setText("编辑公告")
                // The counter matches the four-character placeholder set just above.
                tv_words_limit.text = "4/30"
            }




        }else{
            var string = GlobalState.userInfo?.signature
            if (string!!.isNotEmpty()){
                edit_signature.setText(GlobalState.userInfo?.signature)
                tv_words_limit.text = "${GlobalState.userInfo?.signature!!.length}/30"
            }
        }
        // LengthFilter(30) keeps the text within the 30 shown by the counter, and EmojiInputFilter
        // is applied alongside it.
        edit_signature.filters = arrayOf(EmojiInputFilter(),
            InputFilter.LengthFilter(30)
        )

    }

    private fun toUpdateSignature(signature:String){
        showLoading()
        // The request runs off the main thread; the results are handled in uiThreadExt, where
        // loading is dismissed before either outcome.
        doAsync {
            val response = UserInfoRepo.updateUserSignature(signature)
            uiThreadExt {
                dismissLoading()
                response.success {
                    val gson = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                        .create()
                    val bindBankPhoneBeanNew = gson.fromJson(it.data,UserBean::class.java)
                    // A successful transport still carries a code in the parsed body; only 200
                    // counts as saved, and any other code is shown through ErrorCodeUtil.
                    if (bindBankPhoneBeanNew.code==200){
                        "更改成功".toast()
                        // The cached user info takes the signature the server returned, while the
                        // result bundle carries the text that was submitted.
                        GlobalState.userInfo?.signature = bindBankPhoneBeanNew.data.signature
                        val bundle =  Bundle()
                        bundle.putString(KEY_RESULT_SIGNATURE,signature)
                        setFragmentResult(Activity.RESULT_OK,bundle)
                        _mActivity.onBackPressed()
                    }else{
                        ErrorCodeUtil.getErrorMessage(bindBankPhoneBeanNew).toast()

                    }
                }
                response.err {
                    // On a failed request a fixed network-error toast is shown, whatever the
                    // response code.
                    ErrorVo(it.responseCode,it.data?:"").run {
                        dismissLoading()
                        "网络连接错误，请检查网络后再试".toast()
                    }

                }
            }
        }
    }


}
