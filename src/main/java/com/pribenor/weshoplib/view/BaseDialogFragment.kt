package com.pribenor.weshoplib.view

import android.support.v4.app.DialogFragment
import com.prirovia.common.widget.dialog.LoadingDialog

/**
 * A dialog fragment with the loading dialog, for dialogs that load a page or send a request.
 */
open class BaseDialogFragment : DialogFragment() {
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
}
