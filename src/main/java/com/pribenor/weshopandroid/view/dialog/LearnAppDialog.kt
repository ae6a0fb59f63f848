/*
 * Shows a title-less dialog on a transparent window with two image buttons. One passes the tap to
 * the Callback set through setEventCallback or the mCallback field. The other closes the dialog.
 */
package com.pribenor.weshopandroid.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.view.BaseDialogFragment

class LearnAppDialog : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title feature has to be requested before the window gets its content, so it comes
        // before inflating.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_learn_app, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<ImageView>(R.id.iv_learn_app).setOnClickListener {
            // Nothing happens when no callback is set, and the dialog stays open after the
            // callback runs.
            mCallback?.callback()
        }
        view!!.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    fun setEventCallback(callback: Callback) {
        mCallback = callback
    }

    var mCallback: Callback? = null

    interface Callback {
        fun callback()
    }
}
