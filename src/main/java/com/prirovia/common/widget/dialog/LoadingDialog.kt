package com.prirovia.common.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import com.prirovia.common.R

/**
 * A spinner over the screen while a request runs. It can't be cancelled by the user: the screen
 * hides it when the request ends.
 */
class LoadingDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_loading)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun showLoading() {
        show()
    }

    fun hideLoading() {
        dismiss()
    }

    companion object {
        fun create(context: Context): LoadingDialog = LoadingDialog(context)
    }
}
