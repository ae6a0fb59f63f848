package com.pribenor.weshoplib.fragment

import android.support.v4.app.Fragment
import android.widget.EditText
import android.widget.TextView
import com.prirovia.common.widget.dialog.LoadingDialog
import com.pribenor.weshoplib.util.enable

/**
 * A plain support fragment (subclasses inflate their own view) with the loading dialog.
 */
open class BaseFragment : Fragment() {
    private var loading: LoadingDialog? = null

    fun showLoading() {
        val dialog = loading ?: LoadingDialog.create(requireActivity()).also { loading = it }
        if (!dialog.isShowing) {
            dialog.showLoading()
        }
    }

    fun dismissLoading() {
        loading?.takeIf { it.isShowing }?.hideLoading()
    }

    /** [textView] is enabled while [method] holds, checked again on every edit of [et]. */
    fun enable(textView: TextView, et: EditText, method: () -> Boolean) {
        textView.enable(et, method)
    }
}
