/*
 * Shows a list that mixes section titles with room entries. update swaps in a new collection, and
 * each item's view type picks either a title holder or a room holder.
 */
package com.pribenor.weshopandroid.im.adapter

import android.view.ViewGroup
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.im.holder.ChatRoomListHolder
import com.pribenor.weshopandroid.im.holder.ChatRoomListTitleHolder

/**
 * 功能描述：电议列表
 */
class ChatRoomListAdapter(
    uiEventInterface: UIEventInterface,
    loadMore: BaseRvFooterAdapter.LoadMore? = null
) : BaseRvFooterAdapter(uiEventInterface, loadMore) {
     override fun update(obj: Any?, hasMore: Boolean) {
        dataList.clear()
        // Old items are dropped first, so each call shows only the given collection. A null obj
        // throws on the cast.
        dataList.addAll(obj as Collection<Any>)
        notifyByFooter(hasMore)
    }

    // String entries are section titles
    override fun getItemViewTypeAfterFooter(position: Int): Int {
        return if(dataList[position] is String)
            0
        else
            1

    }

    override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        // For example, ["Today", room] gives types 0 and 1, so the first row gets a title holder
        // and the second a ChatRoomListHolder.
        return if(viewType==0)
            ChatRoomListTitleHolder.create(parent!!, this)

            else
        ChatRoomListHolder.create(parent!!, this)

    }


}
