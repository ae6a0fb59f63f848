/*
 * Asks the user to confirm paying with a given number of integral points, with that number shown
 * in red. newInstance puts the amount into the arguments, and onActivityCreated reads it back to
 * build the message. Cancel dismisses the dialog. Confirm only calls the callback and leaves
 * dismissing to it.
 */
package com.pribenor.weshopandroid.order.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.pribenor.weshopandroid.moduleorder.R

class ConfirmIntegralPayDialog : DialogFragment() {
    //声明弹窗回调
    var callBack: DialogCallback? = null
    //设置弹窗回调
    fun setDialogCallBack(dialogCallback: DialogCallback) {
        this.callBack = dialogCallback
    }

    companion object {
        var KEY_INTEGRAL = "integral"
            private set
        fun newInstance(integral:Int): ConfirmIntegralPayDialog {
            val confirmOrdersDialog = ConfirmIntegralPayDialog()
            val bundle=Bundle()
            // Kept in arguments rather than a field, so the value is still there when the fragment
            // is recreated.
            bundle.putInt(KEY_INTEGRAL,integral)
            confirmOrdersDialog.arguments=bundle
            return confirmOrdersDialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Window features must be requested before content is added, so this runs before the
        // layout is inflated.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.order_dialog_confirm_integral_pay, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Requires the dialog to be created through newInstance; otherwise arguments is null.
        val integral = arguments!!.getInt(KEY_INTEGRAL)
        val removeText="将使用${integral}积分购买该产品"

        val textBuilder = SpannableString(removeText)
        val view = view!!
        /**
         * what——样式
         * start ——包含开始位置
         * end——–不包含结束位置
         * Spanned.SPAN_EXCLUSIVE_EXCLUSIVE 都不包括
         * Spanned.SPAN_INCLUSIVE_EXCLUSIVE 包括前者，不包括后者
         * Spanned.SPAN_INCLUSIVE_INCLUSIVE 都包括
         */
        textBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.color_ff2439)),
                3, (integral.toString().length+3+2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val tvUseIntegral = view.findViewById<TextView>(R.id.tv_use_integral)
        tvUseIntegral.text=textBuilder

        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.tv_confirm_pay).setOnClickListener {
            // The dialog stays open after this call.
            callBack?.callback()
        }

    }
    //弹窗回调
    interface DialogCallback {
        fun callback()
    }
}
