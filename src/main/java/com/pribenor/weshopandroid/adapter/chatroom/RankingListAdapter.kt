/*
 * Shows ranking rows in a footer-aware recycler adapter: each update replaces the whole list,
 * refreshes through the footer state, and builds every row with RankingListHolder.
 */
package com.pribenor.weshopandroid.adapter.chatroom

import android.view.ViewGroup
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.holder.chatroom.RankingListHolder

class RankingListAdapter(uiEventInterface: UIEventInterface, loadMore: LoadMore? = null)
    : BaseRvFooterAdapter(uiEventInterface, loadMore) {

    override fun update(obj: Any?,hasMore: Boolean) {
        // Clearing first makes each update a full replace; a null obj fails the cast.
        dataList.clear()
        dataList.addAll(obj as Collection<Any>)
        notifyByFooter(hasMore)
    }


    override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder {
       return RankingListHolder.create(parent!!,this)
    }
}
