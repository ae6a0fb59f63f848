/*
 * Adapter for recent contacts. update clears the list, adds every element of the given collection
 * and refreshes with the hasMore footer state, and all rows use RecentlyChatHolder.
 */
package com.pribenor.weshopandroid.im.adapter

import android.view.ViewGroup
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.im.holder.RecentlyChatHolder

/**
 * 功能描述：最近联系
 */
class RecentlyChatAdapter(
    uiEventInterface: UIEventInterface,
    loadMore: BaseRvFooterAdapter.LoadMore? = null
) : BaseRvFooterAdapter(uiEventInterface,loadMore) {
     override fun update(obj: Any?, hasMore: Boolean) {
        dataList.clear()
        dataList.addAll(obj as Collection<Any>)
        notifyByFooter(hasMore)
    }

    override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder {
            // parent is assumed non-null, and a null parent throws here.
            return RecentlyChatHolder.create(parent!!, this)

    }

}
