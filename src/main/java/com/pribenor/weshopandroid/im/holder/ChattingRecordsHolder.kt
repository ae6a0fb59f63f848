/*
 * Shows one chat record row. The update method casts the bound item, fills in the sender, content
 * and formatted time views, and sets a click listener that reports back to the adapter.
 */
package com.pribenor.weshopandroid.im.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.im.R
import com.pribenor.weshoplib.model.ChattingRecordsInfo
import com.pribenor.weshoplib.util.TimeUtil

class ChattingRecordsHolder(view: View, adapter: BaseRvFooterAdapter): BaseViewHolder(view, adapter) {

    override fun update(`object`: Any?, position: Int) {
        // An unchecked cast: a null item or an item of another type throws here.
        val chattingInfo = `object` as ChattingRecordsInfo
        // These views are looked up again on every bind rather than cached.
        itemView.findViewById<TextView>(R.id.tv_sender).text = chattingInfo.sender
        itemView.findViewById<TextView>(R.id.tv_content).text = chattingInfo.content
        itemView.findViewById<TextView>(R.id.tv_time).text = TimeUtil.getTimeStr(chattingInfo.time)
        itemView.setOnClickListener {
            // The click passes the record's own curPosition and the position given to this bind to
            // the adapter's event method.
            mAdapter.event(chattingInfo.curPosition, position)
        }
    }

    override fun reset() {
    }

    companion object {
        fun create(view: ViewGroup, adapter: BaseRvFooterAdapter) : ChattingRecordsHolder{
            val view = inflateItemView(R.layout.im_item_chatting_records, view)
            return ChattingRecordsHolder(view, adapter)
        }
    }

}
