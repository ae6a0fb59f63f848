/*
 * Shows a reward-success dialog with a title and an integral text. newInstance puts both strings
 * into the arguments bundle and stores the callback. onCreateView sets up a window with no title
 * bar and a transparent background that ignores outside touches. onActivityCreated then fills the
 * texts from the arguments and wires the close icon and the container so that either one runs the
 * callback and then dismisses.
 */
package com.pribenor.weshopandroid.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.pribenor.weshoplib.view.BaseDialogFragment
import com.pribenor.weshopandroid.R

class GetRewardSuccessDialog : BaseDialogFragment() {

    /**
     * Set by newInstance; when it is null, a tap only dismisses the dialog.
     */
    var callback : Callback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)
        return layoutInflater.inflate(R.layout.dialog_get_reward_success, container)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                callback?.callback()
                // Allowing state loss lets the dismiss go through even after the host has saved
                // its state, where a plain dismiss would throw.
                dismissAllowingStateLoss()
            }
        })
        view!!.findViewById<ConstraintLayout>(R.id.cl_container).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                callback?.callback()
                dismissAllowingStateLoss()
            }
        } )
        // These keys must match the ones written in newInstance; a missing key yields null, and
        // the TextView then shows empty text.
        val title = arguments?.getString("title")
        val point = arguments?.getString("integral")
        view!!.findViewById<TextView>(R.id.tv_title).setText(title)
        view!!.findViewById<TextView>(R.id.tv_integral).setText(point)
    }

    companion object {
        fun newInstance(title: String, integral: String, callback: Callback):GetRewardSuccessDialog{
            val dialog = GetRewardSuccessDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("integral", integral)
            dialog.arguments = bundle
            dialog.callback = callback
            return dialog
        }
    }

    interface Callback {
        fun callback()
    }
}
