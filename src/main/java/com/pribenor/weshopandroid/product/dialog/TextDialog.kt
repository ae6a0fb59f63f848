package com.pribenor.weshopandroid.product.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.pribenor.weshopandroid.product.R

/**
 * The product screens' notices: a title, a text and one or two buttons (dialog_prirovia_confirm).
 * Cancel closes the dialog; confirm calls [onConfirm], which leaves closing to the caller.
 */
abstract class TextDialog : DialogFragment() {
    abstract val title: String
    abstract val content: String
    open val confirmText = "确定"
    /** The cancel button's text; null shows the confirm button alone. */
    open val cancelText: String? = "取消"

    abstract fun onConfirm()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.dialog_prirovia_confirm, container, false)
        view.findViewById<TextView>(R.id.tv_confirm_title).text = title
        view.findViewById<TextView>(R.id.tv_confirm_content).text = content
        view.findViewById<TextView>(R.id.tv_confirm).apply {
            text = confirmText
            setOnClickListener { onConfirm() }
        }
        view.findViewById<TextView>(R.id.tv_cancel).apply {
            text = cancelText
            visibility = if (cancelText == null) View.GONE else View.VISIBLE
            setOnClickListener { dismissAllowingStateLoss() }
        }
        return view
    }
}
