/*
 * Shows a seven-day sign-in streak: init inflates a layout holding seven ContinousSignInChildView
 * slots, child_view_0 to child_view_6, and connector views view_0 to view_5, and updateView fills
 * them all in one pass. It writes the day count into tv_sign_days and folds that count into a slot
 * number from 1 to 7. One when branch then gives every slot a reward label from +4 to +10, a
 * status code and a timestamp a whole number of days from now. Earlier slots get code 3 and past
 * times, and later slots get code 2 and future times.
 */
package com.pribenor.weshopandroid.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pribenor.weshopandroid.R

/**
 * Each constructor overload passes its arguments straight to LinearLayout, so the view can be
 * built from XML or from code. The slots and connectors exist only after init has inflated the
 * layout.
 */
class ContinuousSignInView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attributeSet, defStyleAttr) {
    init {
        // Inflating with this as root attaches the layout's views to this LinearLayout. That is
        // what lets updateView find every slot and connector by id, and each of those lookups
        // expects its id to be present in this layout.
        LayoutInflater.from(context).inflate(R.layout.layout_continuous_sign_in, this)
    }

    /**
     * Can be called repeatedly, and every slot is rewritten on each call. Connector backgrounds
     * are only ever set, never cleared, so a connector coloured by an earlier call keeps that
     * colour when a later branch skips it. For example, going from slot 4 back to slot 1 leaves
     * view_1 to view_3 coloured.
     */
    fun updateView(days: Int, isToday: Boolean) {


        //显示当前的签到天数
        val today = findViewById<TextView>(R.id.tv_sign_days)
        // The count is converted to a String because TextView.setText(Int) treats an Int as a
        // string resource id.
        today.text = days.toString()

        //获取当前的系统时间
        val currentTimeMillis = System.currentTimeMillis()
        //获取今天是星期几
        val week = if (isToday) {
            // With isToday, the slot is the count's position in a 7-day cycle, with multiples of 7
            // mapped to 7 instead of 0: days 10 gives 3, days 14 gives 7, and days 0 also gives 7.
            if (days % 7 == 0) {
                7
            } else {
                days % 7
            }
        } else {
            // Without isToday, the slot is one past that position. Days 3 gives 1 + 3 = 4, days 6
            // gives 7, and any multiple of 7, including 0, starts over at 1.
            if (days % 7 == 0) {
                7 - 6
            } else {
                // Kotlin's % keeps the sign of days, so a negative count not divisible by 7 gives
                // 0 or less here (−3 gives −2) and a negative value in the isToday path. Those
                // values fall through to the else branch.
                7 - 6 + days % 7
            }
        }
        //当天的签到信息
        val isAlreadySign = if (isToday) 1 else 4
        // isAlreadySign is the status code for the current slot: 1 when isToday is true, 4
        // otherwise. In each branch the slot at index week − 1 gets that code and the current
        // time. Every earlier slot gets 3 and a time one day earlier per step back, and every
        // later slot gets 2 and a time one day later per step forward.
        when (week) {
            1 -> {
                // Slot 1: the first slot is current and the six after it get tomorrow through six
                // days ahead. Only view_0 is coloured.
                findViewById<ContinousSignInChildView>(R.id.child_view_0).updateView(days, "+4", isAlreadySign, currentTimeMillis)
                // ContextCompat.getColor turns the resource id into a colour int;
                // setBackgroundColor would read a bare resource id as a colour value.
                findViewById<View>(R.id.view_0).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_FFC632))
                //显示明天的以后5天信息
                findViewById<ContinousSignInChildView>(R.id.child_view_1).updateView(days, "+5", 2, currentTimeMillis + 1000 * 60 * 60 * 24)
                // Day offsets are multiplied in Int milliseconds before being added to the Long
                // timestamp. The largest here, 86,400,000 × 6 = 518,400,000, fits, but an offset
                // of 25 days or more would exceed Int.MAX_VALUE before widening.
                findViewById<ContinousSignInChildView>(R.id.child_view_2).updateView(days, "+6", 2, currentTimeMillis + 1000 * 60 * 60 * 24 * 2)
                findViewById<ContinousSignInChildView>(R.id.child_view_3).updateView(days, "+7", 2, currentTimeMillis + 1000 * 60 * 60 * 24 * 3)
                findViewById<ContinousSignInChildView>(R.id.child_view_4).updateView(days, "+8", 2, currentTimeMillis + 1000 * 60 * 60 * 24 * 4)
                findViewById<ContinousSignInChildView>(R.id.child_view_5).updateView(days, "+9", 2, currentTimeMillis + 1000 * 60 * 60 * 24 * 5)
                findViewById<ContinousSignInChildView>(R.id.child_view_6).updateView(days, "+10", 2, currentTimeMillis + 1000 * 60 * 60 * 24 * 6)
            }
            // Slot 2: child_view_0 gets yesterday with code 3, child_view_1 is current, and the
            // remaining five get one to five days ahead.
            2 -> {
                //第一天 未登录
                findViewById<ContinousSignInChildView>(R.id.child_view_0).updateView(days, "+4", 3, currentTimeMillis - 1000 * 60 * 60 * 24)
                findViewById<View>(R.id.view_0).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_FFC632))
                //第二天 已签到
                findViewById<ContinousSignInChildView>(R.id.child_view_1).updateView(days, "+5", isAlreadySign, currentTimeMillis)
                // In branches 1 to 6, one connector is coloured for each slot up to and including
                // the current one, so branch k colours view_0 through view_(k−1).
                findViewById<View>(R.id.view_1).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_FFC632))
                //显示明天的以后5天信息
                findViewById<ContinousSignInChildView>(R.id.child_view_2).updateView(days, "+6", 2, currentTimeMillis + 1000 * 60 * 60 * 24)
                findViewById<ContinousSignInChildView>(R.id.child_view_3).updateView(days, "+7", 2, currentTimeMillis + 1000 * 60 * 60 * 24 * 2)
                findViewById<ContinousSignInChildView>(R.id.child_view_4).updateView(days, "+8", 2, currentTimeMillis + 1000 * 60 * 60 * 24 * 3)
                findViewById<ContinousSignInChildView>(R.id.child_view_5).updateView(days, "+9", 2, currentTimeMillis + 1000 * 60 * 60 * 24 * 4)
                findViewById<ContinousSignInChildView>(R.id.child_view_6).updateView(days, "+10", 2, currentTimeMillis + 1000 * 60 * 60 * 24 * 5)
            }
            // Slot 3: two past slots at −2 and −1 days, the current slot at index 2, then four
            // future slots.
            3 -> {
                //第一天 未登录
                findViewById<ContinousSignInChildView>(R.id.child_view_0).updateView(days, "+4", 3, currentTimeMillis - 1000 * 60 * 60 * 24 * 2)
                findViewById<View>(R.id.view_0).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_FFC632))
                //第二天 未登录
                findViewById<ContinousSignInChildView>(R.id.child_view_1).updateView(days, "+5", 3, currentTimeMillis - 1000 * 60 * 60 * 24)
                findViewById<View>(R.id.view_1).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_FFC632))

                //第三天
                findViewById<ContinousSignInChildView>(R.id.child_view_2).updateView(days, "+6", isAlreadySign, currentTimeMillis)
                findViewById<View>(R.id.view_2).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_FFC632))
                //显示明天的以后5天信息
                findViewById<ContinousSignInChildView>(R.id.child_view_3).updateView(days, "+7", 2, currentTimeMillis + 1000 * 60 * 60 * 24)
                findViewById<ContinousSignInChildView>(R.id.child_view_4).updateView(days, "+8", 2, currentTimeMillis + 1000 * 60 * 60 * 24 * 2)
                findViewById<ContinousSignInChildView>(R.id.child_view_5).updateView(days, "+9", 2, currentTimeMillis + 1000 * 60 * 60 * 24 * 3)
                findViewById<ContinousSignInChildView>(R.id.child_view_6).updateView(days, "+10", 2, currentTimeMillis + 1000 * 60 * 60 * 24 * 4)
            }
            // Slot 4: three past slots, the current one at index 3, three future slots, and four
            // coloured connectors.
            4 -> {
                findViewById<ContinousSignInChildView>(R.id.child_view_0).updateView(days, "+4", 3, currentTimeMillis - 1000 * 60 * 60 * 24 * 3)
                findViewById<View>(R.id.view_0).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_FFC632))
                //第二天 未登录
                findViewById<ContinousSignInChildView>(R.id.child_view_1).updateView(days, "+5", 3, currentTimeMillis - 1000 * 60 * 60 * 24 * 2)
                findViewById<View>(R.id.view_1).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_FFC632))
                //第三天
                findViewById<ContinousSignInChildView>(R.id.child_view_2).updateView(days, "+6", 3, currentTimeMillis - 1000 * 60 * 60 * 24)
                findViewById<View>(R.id.view_2).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_FFC632))

                //第四天
                findViewById<ContinousSignInChildView>(R.id.child_view_3).updateView(days, "+7", isAlreadySign, currentTimeMillis)
                findViewById<View>(R.id.view_3).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_FFC632))
                //显示明天的以后5天信息
                findViewById<ContinousSignInChildView>(R.id.child_view_4).updateView(days, "+8", 2, currentTimeMillis + 1000 * 60 * 60 * 24)
                findViewById<ContinousSignInChildView>(R.id.child_view_5).updateView(days, "+9", 2, currentTimeMillis + 1000 * 60 * 60 * 24 * 2)
                findViewById<ContinousSignInChildView>(R.id.child_view_6).updateView(days, "+10", 2, currentTimeMillis + 1000 * 60 * 60 * 24 * 3)
            }
            // Slot 5: four past slots, the current one at index 4, and two future slots.
            5 -> {
                //第一天 未登录
                findViewById<ContinousSignInChildView>(R.id.child_view_0).updateView(days, "+4", 3, currentTimeMillis - 1000 * 60 * 60 * 24 * 4)
                findViewById<View>(R.id.view_0).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_FFC632))

                //第二天 未登录
                findViewById<ContinousSignInChildView>(R.id.child_view_1).updateView(days, "+5", 3, currentTimeMillis - 1000 * 60 * 60 * 24 * 3)
                findViewById<View>(R.id.view_1).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_FFC632))

                //第三天
                findViewById<ContinousSignInChildView>(R.id.child_view_2).updateView(days, "+6", 3, currentTimeMillis - 1000 * 60 * 60 * 24 * 2)
                findViewById<View>(R.id.view_2).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_FFC632))

                //第四天
                findViewById<ContinousSignInChildView>(R.id.child_view_3).updateView(days, "+7", 3, currentTimeMillis - 1000 * 60 * 60 * 24)
                findViewById<View>(R.id.view_3).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_FFC632))
                //第五天
                findViewById<ContinousSignInChildView>(R.id.child_view_4).updateView(days, "+8", isAlreadySign, currentTimeMillis)
                findViewById<View>(R.id.view_4).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_FFC632))
                //显示明天的以后5天信息
                findViewById<ContinousSignInChildView>(R.id.child_view_5).updateView(days, "+9", 2, currentTimeMillis + 1000 * 60 * 60 * 24)
                findViewById<ContinousSignInChildView>(R.id.child_view_6).updateView(days, "+10", 2, currentTimeMillis + 1000 * 60 * 60 * 24 * 2)
            }
            // Slot 6: child_view_6 is the only future slot left, one day ahead.
            6 -> {
                //第一天 未登录
                findViewById<ContinousSignInChildView>(R.id.child_view_0).updateView(days, "+4", 3, currentTimeMillis - 1000 * 60 * 60 * 24 * 5)
                findViewById<View>(R.id.view_0).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_FFC632))
                //第二天 未登录
                findViewById<ContinousSignInChildView>(R.id.child_view_1).updateView(days, "+5", 3, currentTimeMillis - 1000 * 60 * 60 * 24 * 4)
                findViewById<View>(R.id.view_1).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_FFC632))
                //第三天
                findViewById<ContinousSignInChildView>(R.id.child_view_2).updateView(days, "+6", 3, currentTimeMillis - 1000 * 60 * 60 * 24 * 3)
                findViewById<View>(R.id.view_2).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_FFC632))
                //第四天
                findViewById<ContinousSignInChildView>(R.id.child_view_3).updateView(days, "+7", 3, currentTimeMillis - 1000 * 60 * 60 * 24 * 2)
                findViewById<View>(R.id.view_3).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_FFC632))
                //第五天
                findViewById<ContinousSignInChildView>(R.id.child_view_4).updateView(days, "+8", 3, currentTimeMillis - 1000 * 60 * 60 * 24)
                findViewById<View>(R.id.view_4).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_FFC632))
                //6
                findViewById<ContinousSignInChildView>(R.id.child_view_5).updateView(days, "+9", isAlreadySign, currentTimeMillis)
                findViewById<View>(R.id.view_5).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_FFC632))

                //显示明天的以后5天信息
                findViewById<ContinousSignInChildView>(R.id.child_view_6).updateView(days, "+10", 2, currentTimeMillis + 1000 * 60 * 60 * 24)
            }
            // Slot 7 completes the cycle. All six earlier slots are past, child_view_6 is current,
            // and every connector from view_0 to view_5 takes color_c96c09 instead of
            // color_FFC632.
            7 -> {
                //第一天 未登录
                findViewById<ContinousSignInChildView>(R.id.child_view_0).updateView(days, "+4", 3, currentTimeMillis - 1000 * 60 * 60 * 24 * 6)
                findViewById<View>(R.id.view_0).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_c96c09))
                //第二天 未登录
                findViewById<ContinousSignInChildView>(R.id.child_view_1).updateView(days, "+5", 3, currentTimeMillis - 1000 * 60 * 60 * 24 * 5)
                findViewById<View>(R.id.view_1).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_c96c09))
                //第三天
                findViewById<ContinousSignInChildView>(R.id.child_view_2).updateView(days, "+6", 3, currentTimeMillis - 1000 * 60 * 60 * 24 * 4)
                findViewById<View>(R.id.view_2).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_c96c09))
                //第四天
                findViewById<ContinousSignInChildView>(R.id.child_view_3).updateView(days, "+7", 3, currentTimeMillis - 1000 * 60 * 60 * 24 * 3)
                findViewById<View>(R.id.view_3).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_c96c09))
                //第五天
                findViewById<ContinousSignInChildView>(R.id.child_view_4).updateView(days, "+8", 3, currentTimeMillis - 1000 * 60 * 60 * 24 * 2)
                findViewById<View>(R.id.view_4).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_c96c09))
                //6
                findViewById<ContinousSignInChildView>(R.id.child_view_5).updateView(days, "+9", 3, currentTimeMillis - 1000 * 60 * 60 * 24)
                findViewById<View>(R.id.view_5).setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_c96c09))

                // No branch sets a connector for the last slot.
                findViewById<ContinousSignInChildView>(R.id.child_view_6).updateView(days, "+10", isAlreadySign, currentTimeMillis)
            }
            else -> {
                //显示明天的以后5天信息
                findViewById<ContinousSignInChildView>(R.id.child_view_0).updateView(days, "+4", isAlreadySign, currentTimeMillis)
                // Reached only for the out-of-range slot values above. child_view_0 is treated as
                // current and the rest as future days, as in slot 1 but with no connector
                // coloured.
                findViewById<ContinousSignInChildView>(R.id.child_view_1).updateView(days, "+5", 2, currentTimeMillis + 1000 * 60 * 60 * 24)
                findViewById<ContinousSignInChildView>(R.id.child_view_2).updateView(days, "+6", 2, currentTimeMillis + 1000 * 60 * 60 * 24 * 2)
                findViewById<ContinousSignInChildView>(R.id.child_view_3).updateView(days, "+7", 2, currentTimeMillis + 1000 * 60 * 60 * 24 * 3)
                findViewById<ContinousSignInChildView>(R.id.child_view_4).updateView(days, "+8", 2, currentTimeMillis + 1000 * 60 * 60 * 24 * 4)
                findViewById<ContinousSignInChildView>(R.id.child_view_5).updateView(days, "+9", 2, currentTimeMillis + 1000 * 60 * 60 * 24 * 5)
                findViewById<ContinousSignInChildView>(R.id.child_view_6).updateView(days, "+10", 2, currentTimeMillis + 1000 * 60 * 60 * 24 * 6)
            }
        }
    }
}
