/*
 * Binds a section-title row in a chat room list. The companion factory inflates the title layout
 * into a new holder, and update writes the text form of the bound item into the type label.
 */
package com.pribenor.weshopandroid.im.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.im.R

class ChatRoomListTitleHolder(view: View, adapter: BaseRvFooterAdapter) :
    BaseViewHolder(view, adapter) {

    /**
     * Looked up once, on first access, then reused each time the holder is rebound.
     */
    private val tvType: TextView by lazy {
        itemView.findViewById<View>(R.id.tv_type) as TextView
    }

    companion object {
        fun create(
            parent: ViewGroup,
            adapter: BaseRvFooterAdapter
        ): ChatRoomListTitleHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.im_item_chat_room_list_title, parent, false)
            return ChatRoomListTitleHolder(view, adapter)
        }
    }

    override fun update(`object`: Any?, position: Int) {

        // A null item still binds, because Kotlin's toString on a null receiver returns "null".
        tvType.text = `object`.toString()

    }

    override fun reset() {
    }

}
