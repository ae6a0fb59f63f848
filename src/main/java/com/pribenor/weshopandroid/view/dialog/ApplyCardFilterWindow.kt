/*
 * Shows a popup that lists filter choices as tappable rows, and tapping a row reports that row's
 * status and closes the popup. The init block inflates the layout once. The rows stay empty until
 * updateView is called, and each call rebuilds them from the given list, so call it again whenever
 * the selection changes.
 */
package com.pribenor.weshopandroid.view.dialog

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.prirovia.common.utils.SizeUtil
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.fragment.shop.businessinfo.ApplyCardChildFragment
import com.pribenor.weshoplib.view.BasePopupWindow

class ApplyCardFilterWindow(context: Context, callback: Callback) : BasePopupWindow() {
    private var mContext = context
    private var mCallback = callback

    init {
        val mLayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        contentView = mLayoutInflater.inflate(R.layout.dialog_apply_card_filter,null)

    }

    fun updateView(titleList : ArrayList<ApplyCardChildFragment.ApplyCardFilterData>) {
        val inflate = contentView
        val container = inflate.findViewById<LinearLayout>(R.id.ll_container)
        // Clears the old rows so that repeated calls replace them instead of appending.
        container.removeAllViews()
        for (item in titleList) {
            // Captured per item, so each row's listener reports its own status.
            val status = item.status
            val tv = TextView(mContext)
            tv.text = item.title
            tv.textSize = 14f
            // Selected rows get the theme colour and a marker icon on the right. Other rows are
            // reset to grey with no icon.
            if (item.isSelected) {
                tv.setTextColor(ContextCompat.getColor(mContext,R.color.color_theme))
                val resources = mContext.resources
                val drawable = resources.getDrawable(R.mipmap.ic_filter_slected)
                //这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                tv.setCompoundDrawables(null,null,drawable,null)
            } else {
                tv.setTextColor(ContextCompat.getColor(mContext,R.color.color_gray_333333))
                tv.setCompoundDrawables(null,null,null,null)
            }
            // Each row is full width and 50 dp tall, with 15 dp of horizontal padding.
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtil.dip2px(mContext,50f))
            layoutParams.gravity = Gravity.CENTER_VERTICAL
            tv.setPadding(SizeUtil.dip2px(mContext,15f), 0, SizeUtil.dip2px(mContext,15f), 0)
            container.addView(tv,layoutParams)

            tv.setOnClickListener {
                mCallback.callback(status)
                dismiss()
            }
        }
    }

    /**
     * Declared as a fun interface so callers can pass a lambda. state receives the tapped item's
     * status.
     */
    fun interface Callback {
        fun callback(state : Int)
    }

}
