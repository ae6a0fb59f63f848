/*
 * Shows the email binding result in a dialog with no title that cannot be cancelled. It closes
 * itself after a 5-second countdown and then runs the registered CallBack. The timer is built in
 * onActivityCreated, paused in onStop, restarted in onStart and released in onDestroy. onFinish
 * sets it to null, so later restarts do nothing. If no callback has been set by then, the call is
 * skipped.
 */
package com.pribenor.weshopandroid.user.profile.dialog

import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.pribenor.weshopandroid.user.profile.R

/**
 * 名    称: 邮箱绑定结果对话框（5秒自动关闭）
 */
class BindEmailStatusDialog : DialogFragment() {

    private var timer: CountDownTimer? = null//计数器
    private var callBack: CallBack? = null    //回调

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window features must be requested before the dialog's content is set, which is why this
        // runs while the view is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.user_profile_pop_window_bind_email, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // 5秒倒计时，结束后关闭并回调
        timer = object : CountDownTimer(5000, 1000) {
            override fun onFinish() {
                dismiss()
                if (timer != null) {
                    timer!!.cancel()
                }
                // Clearing the field keeps onStart from starting a finished countdown again.
                timer = null
                if (null != callBack)
                    callBack!!.callback()
            }

            override fun onTick(millisUntilFinished: Long) {
                if (isVisible)
                    // millisUntilFinished is rounded down to whole seconds, so 4980 ms shows as
                    // 4s. The isVisible check keeps the view lookup from running while the dialog
                    // is hidden.
                    view!!.findViewById<TextView>(R.id.tv_time).text = "${millisUntilFinished / 1000}s返回"
            }
        }
        timer?.start()
        // Tapping the time label runs the callback at once, without dismissing the dialog or
        // stopping the countdown.
        view!!.findViewById<TextView>(R.id.tv_time).setOnClickListener {
            if (null != callBack)
                callBack!!.callback()
        }
    }

    /**
     * The countdown runs only while the dialog is started, as a dismiss() after the state is saved
     * throws: it stops with the screen and starts again from 5 s when the screen comes back.
     */
    override fun onStart() {
        super.onStart()
        timer?.cancel()
        timer?.start()
    }

    override fun onStop() {
        super.onStop()
        timer?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (timer != null) {
            timer!!.cancel()
        }
        timer = null
    }

    fun setCallback(callBack: CallBack) {
        this.callBack = callBack
    }


    interface CallBack {
        fun callback()
    }


}
