package com.pribenor.weshoplib.view

import android.content.Context
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pribenor.weshoplib.R

/**
 * A settings or profile row: the name on the left, the value (or a prompt such as "去绑定") on the
 * right, and a "待验证" mark after the value when [showWaitForVerification] was called.
 */
class ItemCommon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_item_common, this)
    }

    /** Shows [name] and [value] in [valueColor]; clears the "待验证" mark. */
    fun setTextViewName(name: String, value: String? = "", @ColorRes valueColor: Int = R.color.color_gray_999999) {
        findViewById<TextView>(R.id.tv_item_name).text = name
        val tvValue = findViewById<TextView>(R.id.tv_item_value)
        tvValue.text = value
        tvValue.setTextColor(ContextCompat.getColor(context, valueColor))
        findViewById<TextView>(R.id.tv_wait_verification).visibility = View.GONE
    }

    fun showWaitForVerification() {
        findViewById<TextView>(R.id.tv_wait_verification).visibility = View.VISIBLE
    }
}
