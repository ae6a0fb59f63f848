/*
 * Shows a title-less tip dialog on a transparent window whose single styled text button dismisses
 * it.
 */
package com.pribenor.weshopandroid.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.view.BaseDialogFragment
import com.pribenor.weshoplib.view.StyledTextView

class PromotersTipDialog : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_promoter_tip, container)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<StyledTextView>(R.id.stv_i_know).setOnClickListener {
            // Allowing state loss avoids an exception when the tap comes after the host's state
            // has been saved.
            dismissAllowingStateLoss()
        }
    }
}
