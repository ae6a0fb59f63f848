/*
 * Binds an ApplyCardRecord to a card-application row: bank logo, labelled name and ID number, bank
 * name, and a status label. The status label's text and colour come from the record's numeric
 * state. Rows are grouped into sections by the ApplyCardRecordAdapter, and only the first row of
 * each section shows the record's time, which works as a section header. The holder casts its
 * adapter to that type, so it only works with an ApplyCardRecordAdapter.
 */
package com.pribenor.weshopandroid.holder

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.adapter.ApplyCardRecordAdapter
import com.pribenor.weshoplib.model.ApplyCardRecord
import com.pribenor.weshoplib.util.GlideUtil

/**
 * Description:申卡记录
 */
class ApplyCardRecordHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {

    companion object {
        fun create(view: ViewGroup, adapter: BaseRvFooterAdapter): ApplyCardRecordHolder {
            val itemView = BaseViewHolder.inflateItemView(R.layout.item_apply_card_record, view)
            return ApplyCardRecordHolder(itemView, adapter)
        }
    }

    /**
     * The labels are built by joining fixed Chinese text with data, which is what this lint check
     * flags.
     */
    @SuppressLint("SetTextI18n")
    override fun update(obj: Any?, position: Int) {
        val applyCardRecord = obj as ApplyCardRecord
        GlideUtil.loadImage(itemView.context, applyCardRecord.bankLogo, itemView.findViewById<ImageView>(R.id.iv_bank_logo))
        itemView.findViewById<TextView>(R.id.tv_name).text = "姓名：${applyCardRecord.userName}"
        itemView.findViewById<TextView>(R.id.tv_id_card).text = "身份证号：${applyCardRecord.certNo}"
        itemView.findViewById<TextView>(R.id.tv_band_name).text = applyCardRecord.bankName
        // States 0 to 3 each get their own label. States 0 and 1 use gray, 2 uses the green colour
        // and 3 uses the theme colour.
        when (applyCardRecord.state) {
            0 -> {
                itemView.findViewById<TextView>(R.id.tv_apply_card_status).text = "未申请"
                itemView.findViewById<TextView>(R.id.tv_apply_card_status).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_gray_333333))
            }
            1 -> {
                itemView.findViewById<TextView>(R.id.tv_apply_card_status).text = "审核中"
                itemView.findViewById<TextView>(R.id.tv_apply_card_status).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_gray_333333))
            }
            2 -> {
                itemView.findViewById<TextView>(R.id.tv_apply_card_status).text = "成功"
                itemView.findViewById<TextView>(R.id.tv_apply_card_status).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_00CCA8))
            }
            3 -> {
                itemView.findViewById<TextView>(R.id.tv_apply_card_status).text = "驳回"
                itemView.findViewById<TextView>(R.id.tv_apply_card_status).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_theme))
            }
            else -> {
                itemView.findViewById<TextView>(R.id.tv_apply_card_status).text = "申请异常"
                itemView.findViewById<TextView>(R.id.tv_apply_card_status).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_gray_333333))
            }
        }

        // The cast throws ClassCastException if this holder is attached to any other adapter type.
        val section = (mAdapter as ApplyCardRecordAdapter).getSectionFromPosition(position)
        // A row shows the time only when it sits at its section's starting position. For example,
        // if section 2 starts at position 5, position 5 shows its time while positions 6 and 7
        // hide theirs.
        if (position == (mAdapter as ApplyCardRecordAdapter).getPositionFromSection(section)) {
            itemView.findViewById<TextView>(R.id.tv_time).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_time).text = applyCardRecord.timeStr
        } else {
            // GONE is set explicitly because a recycled view may have been a section's first row
            // before.
            itemView.findViewById<TextView>(R.id.tv_time).visibility = View.GONE
        }

    }

    override fun reset() {

    }
}
