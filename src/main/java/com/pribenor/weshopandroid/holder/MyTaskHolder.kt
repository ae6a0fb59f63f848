/*
 * Binds one task entry to its list row: name, points, description, a done/target tally and a
 * progress bar, then styles the action button by the task's status. The owning BaseRvFooterAdapter
 * calls update for each row. Button taps are not handled here; they go back through mAdapter.event
 * as a Msg whose what equals the status code and whose obj1 is the task, along with the row
 * position.
 */
package com.pribenor.weshopandroid.holder

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.support.v4.content.ContextCompat
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.view.CustomProgressBar
import com.pribenor.weshoplib.model.MyTaskData
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.Msg

/**
UI:自定义Holder
 */
class MyTaskHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {

    companion object {
        /**
         * Inflates item_my_task into the given parent and keeps the adapter so that taps can be
         * reported back to it.
         */
        fun create(view: ViewGroup,adapter: BaseRvFooterAdapter):  MyTaskHolder {
            val itemView = inflateItemView(R.layout.item_my_task, view)
            return MyTaskHolder(itemView,adapter)
        }
    }

    /**
     * The lint check is suppressed because the points and tally texts are built with string
     * templates instead of resources.
     */
    @SuppressLint("SetTextI18n")
    override fun update(obj: Any?, position: Int) {
        // The cast expects the adapter to pass only MyTaskData here; a null or any other object
        // makes it throw.
        val data = obj as MyTaskData
        itemView.findViewById<TextView>(R.id.tv_task_name).text = data.aitName
        itemView.findViewById<TextView>(R.id.tv_integral).text = "${data.aitIntegral}积分"
        itemView.findViewById<TextView>(R.id.tv_des).text = data.aitDesc
        itemView.findViewById<TextView>(R.id.tv_completion_status).text = "${data.aitrCount}/${data.aitTarget}次"
        // Multiplying before dividing keeps integer precision: a count of 3 against a target of 4
        // gives 300/4 = 75, while 3/4*100 would give 0.
        itemView.findViewById<CustomProgressBar>(R.id.progress_bar).progress = data.aitrCount*100/data.aitTarget

        // Each branch sets the same button's text, colour, background and listener. Statuses 0, 1
        // and -1 report a tap with what equal to the status, and status 2 shows a finished state.
        when(data.aitrStatus){
            0->{
                itemView.findViewById<TextView>(R.id.tv_receiving_task).text = "立即前往"
                itemView.findViewById<TextView>(R.id.tv_receiving_task).setTextColor(ContextCompat.getColor(itemView.context!!,R.color.color_gray_333333))
                itemView.findViewById<TextView>(R.id.tv_receiving_task).background = ContextCompat.getDrawable(itemView.context!!,R.drawable.bg_stroke_theme_radius_15)

                itemView.findViewById<TextView>(R.id.tv_receiving_task).setOnClickListener {
                    mAdapter.event(Msg(what = 0,obj1 = data),position)
                }
            }
            1->{
                itemView.findViewById<TextView>(R.id.tv_receiving_task).text = "领取奖励"
                itemView.findViewById<TextView>(R.id.tv_receiving_task).setTextColor(ContextCompat.getColor(itemView.context!!,R.color.color_white))
                itemView.findViewById<TextView>(R.id.tv_receiving_task).background = ContextCompat.getDrawable(itemView.context!!,R.drawable.bg_gradation_red_radius_18)
                itemView.findViewById<TextView>(R.id.tv_receiving_task).setOnClickListener {
                    mAdapter.event(Msg(what = 1,obj1 = data),position)
                }
            }
            2->{
                itemView.findViewById<TextView>(R.id.tv_receiving_task).text = "任务完成"
                itemView.findViewById<TextView>(R.id.tv_receiving_task).setTextColor(ContextCompat.getColor(itemView.context!!,R.color.color_gray_999999))
                itemView.findViewById<TextView>(R.id.tv_receiving_task).background = ContextCompat.getDrawable(itemView.context!!,R.drawable.bg_gray_radius_15)
                // a recycled view may still carry the listener of an earlier status
                itemView.findViewById<TextView>(R.id.tv_receiving_task).setOnClickListener(null)
            }
            -1->{
                itemView.findViewById<TextView>(R.id.tv_receiving_task).text = "领取任务"
                itemView.findViewById<TextView>(R.id.tv_receiving_task).setTextColor(ContextCompat.getColor(itemView.context!!,R.color.color_gray_333333))
                itemView.findViewById<TextView>(R.id.tv_receiving_task).background = ContextCompat.getDrawable(itemView.context!!,R.drawable.bg_them_gradation_radius_15)
                itemView.findViewById<TextView>(R.id.tv_receiving_task).setOnClickListener {
                    mAdapter.event(Msg(what = -1,obj1 = data),position)
                }
            }
        }
        // The icon is loaded into iv_tag on every bind, whatever the status.
        GlideUtil.loadImage(itemView.context,data.aitIcon,itemView.findViewById(R.id.iv_tag))

    }
}
