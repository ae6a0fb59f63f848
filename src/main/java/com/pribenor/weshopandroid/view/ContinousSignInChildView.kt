/*
 * One day cell of a consecutive sign-in strip, whose look is set entirely by updateView after the
 * layout is inflated. updateView writes the date as month and day, then picks a style by uiType: 1
 * and 3 show the signed-in background and tag, with 1 also labeling the date "今天"; 2 shows the
 * gray points text on the not-signed background; 4 shows the signed-in background with the points
 * text in another color and the "今天" label.
 */
package com.pribenor.weshopandroid.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.util.TimeUtil

class ContinousSignInChildView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defInt: Int = 0) : LinearLayout(context, attributeSet, defInt) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_sign_in_child_view, this)
    }

    fun updateView(day: Int, integral: String, uiType: Int, date: Long) {
        var integralStr = integral
        // From day 7 on, the caller's points text is replaced with "+10"; e.g. day 8 with "+5"
        // shows "+10". Only types 2 and 4 display it.
        if (day >= 7) {
            integralStr = "+10"
        }
        //获取日期
        val dataStr: String = TimeUtil.getTimeMonthAndDay(date).replace("-", ".")
        findViewById<TextView>(R.id.tv_date).text = dataStr

        // Every listed branch sets the visibility of both the points text and the tag, so only one
        // of them shows; any other uiType changes nothing beyond the date text.
        when (uiType) {
            1 -> {
                findViewById<TextView>(R.id.tv_date).text = "今天"
                findViewById<FrameLayout>(R.id.fl_sign).setBackgroundResource(R.mipmap.ic_sign_in_success)
                findViewById<TextView>(R.id.tv_integral).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_sign_tag).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<FrameLayout>(R.id.fl_sign).setBackgroundResource(R.mipmap.ic_no_sign_in)
                findViewById<TextView>(R.id.tv_integral).text = integralStr
                findViewById<TextView>(R.id.tv_integral).setTextColor(ContextCompat.getColor(context, R.color.color_gray_969595))
                findViewById<TextView>(R.id.tv_integral).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_sign_tag).visibility = View.GONE
            }

            3 -> {
                findViewById<FrameLayout>(R.id.fl_sign).setBackgroundResource(R.mipmap.ic_sign_in_success)
                findViewById<TextView>(R.id.tv_integral).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_sign_tag).visibility = View.VISIBLE
            }
            4 -> {
                findViewById<TextView>(R.id.tv_date).text = "今天"
                findViewById<FrameLayout>(R.id.fl_sign).setBackgroundResource(R.mipmap.ic_sign_in_success)
                findViewById<TextView>(R.id.tv_integral).text = integralStr
                findViewById<TextView>(R.id.tv_integral).setTextColor(ContextCompat.getColor(context, R.color.color_c96c09))
                findViewById<TextView>(R.id.tv_integral).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_sign_tag).visibility = View.GONE
            }
            else -> {
            }
        }

    }
}
