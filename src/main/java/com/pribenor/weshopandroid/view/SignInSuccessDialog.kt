package com.pribenor.weshopandroid.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.view.BaseDialogFragment

/**
 * Tells the points a sign-in earned, as the sign-in strip (ContinuousSignInView) shows them: day n
 * of the streak gives n + 3 (+4 to +10), and from day 7 on +10. Its button hands those points to
 * the callback and closes it; it can't be closed otherwise, so the callback always runs.
 */
class SignInSuccessDialog : BaseDialogFragment() {

    private var callback: Callback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isCancelable = false
        return inflater.inflate(R.layout.dialog_sign_in_success, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val signDays = arguments!!.getInt("signDays")
        // day 1 of the streak +4 ... day 7 +10, then +10 a day
        val addIntegral = Math.min(signDays, 7) + 3
        view!!.findViewById<TextView>(R.id.tv_integral).text = "+${addIntegral}积分"
        view!!.findViewById<TextView>(R.id.tv_sign_days).text = "已连续签到${signDays}天"
        view!!.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            callback?.callback(addIntegral)
            dismissAllowingStateLoss()
        }
    }

    interface Callback {
        fun callback(addIntegral: Int)
    }

    companion object {
        fun newInstance(signDays: Int, callback: Callback): SignInSuccessDialog {
            val dialog = SignInSuccessDialog()
            dialog.arguments = Bundle().apply { putInt("signDays", signDays) }
            dialog.callback = callback
            return dialog
        }
    }
}
