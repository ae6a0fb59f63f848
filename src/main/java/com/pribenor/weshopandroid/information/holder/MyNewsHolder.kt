/*
 * Binds one row of a list that mixes saved drafts (DraftData) and submitted items (HomeListInfo),
 * picking which parts of the layout show by the object's runtime type. Clicks are not handled
 * here: each becomes a Msg with one of the companion's event codes and goes to the adapter's event
 * method with the bound position. Selection in manage mode is kept in each data object's
 * isSelected flag, so showIsChecked repaints the radio image from that flag on every bind.
 */
package com.pribenor.weshopandroid.information.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.information.R
import com.pribenor.weshoplib.model.DraftData
import com.pribenor.weshoplib.model.HomeListInfo
import com.pribenor.weshoplib.util.Msg
import com.pribenor.weshoplib.util.TimeUtil

class MyNewsHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {
    /**
     * Any other type, or null, leaves the reused views exactly as the previous binding left them.
     */
    override fun update(obj: Any?, position: Int) {
        //草稿箱
        if (obj is DraftData) {
            itemView.findViewById<TextView>(R.id.tv_title).text = obj.title
            itemView.findViewById<TextView>(R.id.tv_time).text = TimeUtil.getTime(obj.time)
            // An empty label hides the tag view, so the row keeps no space for it.
            if (obj.labelName.isNotEmpty()) {
                itemView.findViewById<TextView>(R.id.tv_type).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_type).text = obj.labelName
            } else {
                itemView.findViewById<TextView>(R.id.tv_type).visibility = View.GONE
            }
            if(obj.isManageStatus){
                itemView.findViewById<ImageView>(R.id.iv_radio_button).visibility = View.VISIBLE
            }else{
                itemView.findViewById<ImageView>(R.id.iv_radio_button).visibility = View.GONE
            }
            itemView.findViewById<ImageView>(R.id.iv_radio_button).setOnClickListener {
                // The image is chosen from the old flag and the flag is flipped afterwards, so a
                // selected draft shows the unchecked image once tapped and the two stay in step.
                if(obj.isSelected){
                    itemView.findViewById<ImageView>(R.id.iv_radio_button).setImageResource(R.mipmap.ic_radio_button_no_checked)
                }else{
                    itemView.findViewById<ImageView>(R.id.iv_radio_button).setImageResource(R.mipmap.ic_radio_button_tag)
                }
                obj.isSelected = !obj.isSelected
            }
            // Runs on every bind because holders are reused: without it, a recycled row would keep
            // the previous item's check state.
            this.showIsChecked(obj.isSelected)
            itemView.findViewById<TextView>(R.id.tv_edit).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_status).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_status).text = "草稿箱"
            itemView.findViewById<TextView>(R.id.tv_title).setTextColor(itemView.context.resources.getColor(R.color.color_gray_989ba2))
            // The edit label and the whole row send the same code with no arg1, so the adapter has
            // only the position to find the draft.
            itemView.findViewById<TextView>(R.id.tv_edit).setOnClickListener {
                val msg = Msg(what = TYPE_EVENT_START_EDIT_NEWS_FRAGMENT)
                mAdapter.event(msg, position)
            }
            itemView.setOnClickListener {
                val msg = Msg(what = TYPE_EVENT_START_EDIT_NEWS_FRAGMENT)
                mAdapter.event(msg, position)
            }
        } else if (obj is HomeListInfo) {
            itemView.findViewById<TextView>(R.id.tv_title).text = obj.title
            // Set visible again because a recycled row may come from a draft whose empty label hid
            // it.
            itemView.findViewById<TextView>(R.id.tv_type).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_type).text = obj.typeName
            itemView.findViewById<TextView>(R.id.tv_time).text = TimeUtil.getTime(obj.createDate)

            itemView.setOnClickListener {
                // Unlike drafts, the item id travels in arg1 alongside the position.
                val msg = Msg(what = TYPE_EVENT_ONEPICUTE, arg1 = obj.id)
                mAdapter.event(msg, position)
            }
            if(obj.isManageStatus){
                itemView.findViewById<ImageView>(R.id.iv_radio_button).visibility = View.VISIBLE
            }else{
                itemView.findViewById<ImageView>(R.id.iv_radio_button).visibility = View.GONE
            }
            // Drafts turn the edit label on, so submitted items must hide it explicitly.
            itemView.findViewById<TextView>(R.id.tv_edit).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_title).setTextColor(itemView.context.resources.getColor(R.color.color_gray_2f3340))
            itemView.findViewById<ImageView>(R.id.iv_radio_button).setOnClickListener {
                obj.isSelected = !obj.isSelected
                this.showIsChecked(obj.isSelected)
            }
            this.showIsChecked(obj.isSelected)
            // Made visible before the switch because status 2 hides it, and that state would
            // otherwise stay on a reused row. Statuses 0 and 1 both show the pending-review text,
            // and 3 shows the rejection text.
            itemView.findViewById<TextView>(R.id.tv_status).visibility = View.VISIBLE
            when (obj.status) {
                0 -> {
                    itemView.findViewById<TextView>(R.id.tv_status).text = "待审核"
                }
                1 -> {
                    itemView.findViewById<TextView>(R.id.tv_status).text = "待审核"
                }
                2 -> {
                    itemView.findViewById<TextView>(R.id.tv_status).visibility = View.GONE
                }
                3 -> {
                    itemView.findViewById<TextView>(R.id.tv_status).text = "未通过,内容不适合发布"
                }
            }
        }
    }

    private fun showIsChecked(isSelected: Boolean) {
        if(!isSelected){
            itemView.findViewById<ImageView>(R.id.iv_radio_button).setImageResource(R.mipmap.ic_radio_button_no_checked)
        }else{
            itemView.findViewById<ImageView>(R.id.iv_radio_button).setImageResource(R.mipmap.ic_radio_button_tag)
        }
    }

    override fun reset() {

    }

    companion object {
        fun create(view: ViewGroup, adapter: BaseRvFooterAdapter): MyNewsHolder {
            return MyNewsHolder(
                inflateItemView(
                    R.layout.info_item_my_news,
                    view
                ), adapter
            )
        }

        /**
         * Values placed in Msg.what so the adapter's event handler can tell a submitted-item row
         * click (1) from a draft edit or row click (2).
         */
        val TYPE_EVENT_ONEPICUTE = 1
        val TYPE_EVENT_START_EDIT_NEWS_FRAGMENT = 2
    }


}
