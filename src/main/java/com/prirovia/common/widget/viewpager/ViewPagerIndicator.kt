/*
 * Shows a horizontal row of dot images as a page indicator: initPointNum adds the dots and
 * setSelected lights one of them.
 */
package com.prirovia.common.widget.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout

import com.prirovia.common.R

class ViewPagerIndicator @JvmOverloads constructor
(context: Context, attrs: AttributeSet?= null, defStyleAttr: Int=0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private var selected: Int = 0
    private lateinit var mContext: Context

    init {
        init(context)
    }

    private fun init(context: Context) {
        mContext = context
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    // Every child must be an ImageView or the cast fails. With three dots, setSelected(1) lights
    // the middle one; an index outside the range leaves all dots white.
    fun setSelected(selected: Int) {
        this.selected = selected
        val count = childCount
        for (i in 0 until count) {
            val view = getChildAt(i) as ImageView
            if (selected == i) {
                view.setImageResource(R.drawable.point_light)
            } else {
                view.setImageResource(R.drawable.point_white)
            }
        }
    }

    fun initPointNum(num: Int) {
        // Dots are appended, so a second call adds more; num of 0 or less adds none. New dots stay
        // white until setSelected runs.
        for (i in 0..num-1) {
            val view = ImageView(mContext)
            view.setPadding(8, 0, 8, 0)
            view.setImageResource(R.drawable.point_white)
            addView(view)
        }
    }
}
