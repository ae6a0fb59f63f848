/*
 * Dialog that lets the user claim a super code. Tapping receive shows a loading state and calls
 * SuperCodeRepo on a background thread. The outcome is handled back on the UI thread: the response
 * body is parsed into BaseVo and its code picks among closing, logging out, or an error toast.
 * Network failures toast a network error message instead.
 */
package com.pribenor.weshopandroid.product.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.pribenor.weshopandroid.product.R
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.repository.SuperCodeRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.view.BaseDialogFragment
import com.pribenor.weshoplib.view.StyledTextView
import com.quarafen.android.modularization.call
import org.jetbrains.anko.doAsync

/**
 *description : 领取超级码
 */
class ReceiveSuperCodeDialog : BaseDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Colour 0 is fully transparent, so only the layout's own background is drawn.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        return inflater.inflate(R.layout.product_dialog_receive_super_code, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view!!.findViewById<StyledTextView>(R.id.stv_receive).setOnClickListener {
            showLoading()
            // The repository call runs off the main thread; views and toasts are touched only
            // inside uiThreadExt.
            doAsync {
                val response = SuperCodeRepo.getInstance().receiveSuperCode()
                uiThreadExt {
                    // Loading is dismissed before either branch, so it clears on success and on
                    // failure alike.
                    dismissLoading()
                    response.success {
                        // The raw response body in it.data is parsed as JSON into BaseVo; only its
                        // code decides the branch.
                        val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                        val baseVo = gson.fromJson(it.data, BaseVo::class.java)
                        if (baseVo.code == 200) {
                            val receiveSuperCodeResponse = gson.fromJson(it.data, BaseVo::class.java)
                            toast("领取成功")
                            // The dismissal goes through even if the host's state has already been
                            // saved.
                            dismissAllowingStateLoss()
                        } else if (baseVo.code == 4000) {
                            call(Tool.context, "module_im", "logout")
                            call(Tool.context, "module_login", "logout")
                        } else {
                            toast(ErrorCodeUtil.getErrorMessage(baseVo))
                        }
                    }
                    response.err {
                        // Null error data is replaced with an empty string before the message is
                        // built.
                        val errorVo = ErrorVo(it.responseCode, it.data ?: "")
                        toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                    }
                }
            }
        }
        // Giving up closes the dialog without any request.
        view!!.findViewById<TextView>(R.id.tv_give_up).setOnClickListener { dismissAllowingStateLoss() }
    }
}
