/*
 * Adapter for chat records. update replaces all items with the given collection and notifies
 * through the footer with hasMore, and each row is built by ChattingRecordsHolder whatever its
 * view type.
 */
package com.pribenor.weshopandroid.im.adapter

import android.view.ViewGroup
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.im.holder.ChattingRecordsHolder

/**
 * 功能描述：聊天记录
 *
 */
class ChattingRecordsAdapter(
    uiEventInterface: UIEventInterface,
    loadMore: BaseRvFooterAdapter.LoadMore? = null
) : BaseRvFooterAdapter(uiEventInterface,loadMore) {
     override fun update(obj: Any?, hasMore: Boolean) {
        dataList.clear()
        // A null obj throws on this cast.
        dataList.addAll(obj as Collection<*>)
        notifyByFooter(hasMore)
    }

    override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder {
            return ChattingRecordsHolder.create(parent!!, this)

    }

}
