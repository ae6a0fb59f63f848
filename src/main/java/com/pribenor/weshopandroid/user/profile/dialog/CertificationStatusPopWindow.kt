/*
 * Shows a full-screen popup with the real-name certification state and two buttons whose meaning
 * depends on that state. After construction, initCertificationStatus sets the icon and texts and
 * records the status. It also wires both buttons to report a MSG_ code through the EventCallBack
 * given to setEventCallBack. The three lazy views are looked up in the content view, so they work
 * only after init has set it.
 */
package com.pribenor.weshopandroid.user.profile.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.pribenor.weshopandroid.user.profile.R
import com.pribenor.weshoplib.Const
import com.tendcloud.tenddata.TCAgent

class CertificationStatusPopWindow(context: Context) : PopupWindow(context) {


    private val ivFace by lazy {
        contentView.findViewById<View>(R.id.iv_face) as ImageView
    }

    private val tvStatus by lazy {
        contentView.findViewById<View>(R.id.tv_certification_status) as TextView
    }

    private val tvCertificationInfo by lazy {
        contentView.findViewById<View>(R.id.tv_certification_info) as TextView
    }

    private var callback: EventCallBack? = null

    /**
     * Holds the last value of 1, 2 or 3 passed to initCertificationStatus and starts at 0. Any
     * other value leaves it unchanged.
     */
    var certificationStatus = 0

    companion object {
        // 取消按钮
        const val MSG_LEFT_BTN_CANCLE = 0
        // 返回按钮
        const val MSG_LEFT_BTN_BACK = 1
        // 查看资料按钮
        const val MSG_RIGHT_BTN_VIEW_PROFILE = 2
        // 修改资料按钮
        const val MSG_RIGHT_BTN_MODIFY_PROFILE = 3
    }

    init {
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        var inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var view = inflater.inflate(R.layout.user_profile_pop_window_certification, null)
        this.setBackgroundDrawable(ColorDrawable(0xFFFFFF))
        this.contentView = view
        // Not focusable, so the popup does not take focus or key events from the window
        // underneath.
        this.isFocusable = false
    }

    fun initCertificationStatus(status: Int) {
        // Only statuses 1, 2 and 3 change the views. Status 1 keeps whatever button labels are
        // already shown, while 2 and 3 set their own. Status 2 also logs the success event through
        // TCAgent each time it is applied.
        when (status) {
            // 1、等待审核     2、审核通过    3、审核失败
            1 -> {
                certificationStatus = 1
                ivFace.setImageResource(R.mipmap.user_profile_ic_certificating)
                tvCertificationInfo.text = "您提交的账户资料正在审核中，请耐心等待"
                tvStatus.text = "审核中"
            }
            2 -> {
                certificationStatus = 2
                ivFace.setImageResource(R.mipmap.user_profile_ic_certification_success)
                tvCertificationInfo.text = "您的实名认证已通过"
                tvStatus.text = "审核通过"
                contentView.findViewById<TextView>(R.id.tv_left_btn).text = "返回"
                contentView.findViewById<TextView>(R.id.tv_right_btn).text = "查看资料"
                TCAgent.onEvent(contentView.context, Const.TDEvent.AUTHENTICATION_SUCCESS)
            }
            3 -> {
                certificationStatus = 3
                ivFace.setImageResource(R.mipmap.user_profile_ic_certification_false)
                tvCertificationInfo.text = "认证失败，原因可能是您提交的资料有误，请修改资料后再次提交!"
                tvStatus.text = "审核未通过"
                contentView.findViewById<TextView>(R.id.tv_left_btn).text = "取消"
                contentView.findViewById<TextView>(R.id.tv_right_btn).text = "修改资料"
            }
        }
        // The listeners capture this call's status, not certificationStatus. Status 1 or 3 sends
        // MSG_LEFT_BTN_CANCLE, status 2 sends MSG_LEFT_BTN_BACK, and any other status sends
        // nothing.
        contentView.findViewById<TextView>(R.id.tv_left_btn).setOnClickListener {
            if (status == 1 || status == 3) {
                callback?.callback(MSG_LEFT_BTN_CANCLE)
            } else if (status == 2) {
                callback?.callback(MSG_LEFT_BTN_BACK)
            }
        }

        // Right button: status 1 or 3 sends MSG_RIGHT_BTN_MODIFY_PROFILE and status 2 sends
        // MSG_RIGHT_BTN_VIEW_PROFILE. Each call replaces the previous listener.
        contentView.findViewById<TextView>(R.id.tv_right_btn).setOnClickListener {
            if (status == 1 || status == 3) {
                callback?.callback(MSG_RIGHT_BTN_MODIFY_PROFILE)
            } else if (status == 2) {
                callback?.callback(MSG_RIGHT_BTN_VIEW_PROFILE)
            }
        }
    }

    interface EventCallBack {
        fun callback(status: Int)
    }

    fun setEventCallBack(callback: EventCallBack) {
        this.callback = callback
    }
}
