/*
 * Adapter for chat messages. update replaces the whole list with the given collection and
 * refreshes it with the footer state, and every row uses a ChatMessageHolder.
 */
package com.pribenor.weshopandroid.im.adapter

import android.view.ViewGroup
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.im.holder.ChatMessageHolder

class BaseChatAdapter(
    uiEventInterface: UIEventInterface? = null,
    loadMore: BaseRvFooterAdapter.LoadMore? = null
) : BaseRvFooterAdapter(uiEventInterface, loadMore) {
     override fun update(obj: Any?, hasMore: Boolean) {
        dataList.clear()
        // obj must be a non-null collection, because null or any other type throws on this cast.
        dataList.addAll(obj as Collection<Any>)
        notifyByFooter(hasMore)
    }

    override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return ChatMessageHolder.create(parent!!, this)

    }

}
