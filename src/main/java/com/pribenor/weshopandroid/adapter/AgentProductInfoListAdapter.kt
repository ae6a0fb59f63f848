/*
 * Product list adapter that swaps in a new list on each update and builds every row with
 * AgentProductInfoHolder. Footer and load-more behaviour come from BaseRvFooterAdapter.
 */
package com.pribenor.weshopandroid.adapter

import android.view.ViewGroup

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.holder.AgentProductInfoHolder

/**
 * @description 商品列表
 */
class AgentProductInfoListAdapter(uiEventInterface: UIEventInterface, loadMore: BaseRvFooterAdapter.LoadMore? = null)
    : BaseRvFooterAdapter(uiEventInterface, loadMore) {

    override fun update(obj: Any?, isLoadMore: Boolean) {
        dataList.clear()
        dataList.addAll((obj as Collection<Any>))
        notifyByFooter(isLoadMore)
    }

    override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        // Every view type gets the same holder, and the parent is forced non-null, so a null
        // parent throws here.
        return AgentProductInfoHolder.create(parent!!, this)
    }
}
