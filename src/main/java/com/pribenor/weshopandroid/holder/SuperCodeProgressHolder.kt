/*
 * Renders one submission-progress row from SuperCodeProgressData and picks the remark visibility,
 * modify button and status colour by the status code. Code "3" hides the remark and button and
 * uses the theme colour. Code "2" shows both in red and makes the button send a Msg to the
 * adapter. Any other code hides both and restores the layout's own status colours.
 */
package com.pribenor.weshopandroid.holder

import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.model.SuperCodeProgressData
import com.pribenor.weshoplib.util.Msg
import kotlinx.android.synthetic.main.item_super_code_progress.view.*

class SuperCodeProgressHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {
    companion object {
        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter): SuperCodeProgressHolder {
            val view = inflateItemView(R.layout.item_super_code_progress, parent)
            return SuperCodeProgressHolder(view, adapter)
        }
    }

    // Captured once at construction, before any bind recolours the text, so the fallback branch
    // can undo the colours set for codes "2" or "3" when a view is recycled.
    private val defaultStatusColors = itemView.tv_status.textColors

    override fun update(obj: Any?, position: Int) {
        val data = obj as SuperCodeProgressData
        itemView.tv_merchant_name.text = data.mercName
        itemView.tv_user_name.text = data.userName
        itemView.tv_phone.text = data.mobile
        itemView.tv_submit_time.text = data.submitTime
        itemView.tv_status.text = data.checkStatus.name
        itemView.tv_remark.text = data.remark
        if (data.checkStatus.code == "3") {
            itemView.ll_remark.visibility = View.GONE
            itemView.stv_modify.visibility = View.GONE
            itemView.tv_status.setTextColor(
                    ContextCompat.getColor(itemView.context!!, R.color.color_theme)
            )
        } else if (data.checkStatus.code == "2") {
            itemView.ll_remark.visibility = View.VISIBLE
            itemView.tv_status.setTextColor(
                    ContextCompat.getColor(itemView.context!!, R.color.color_ff4924)
            )
            itemView.stv_modify.visibility = View.VISIBLE
            itemView.stv_modify.setOnClickListener {
                mAdapter.event(Msg(1, 0, 0, data), position)
            }
        } else {
            itemView.ll_remark.visibility = View.GONE
            itemView.stv_modify.visibility = View.GONE
            // Clears a listener left over from a code "2" bind. For example, a recycled row now
            // showing code "1" no longer sends a stale item and position.
            itemView.stv_modify.setOnClickListener(null)
            itemView.tv_status.setTextColor(defaultStatusColors)
        }
    }
}
