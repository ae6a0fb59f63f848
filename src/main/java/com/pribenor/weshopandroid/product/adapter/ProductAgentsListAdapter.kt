/*
 * Paged adapter for a product's agents list. Item views come from ProductAgentsListHolder, and the
 * footer state comes from the hasMore flag.
 */
package com.pribenor.weshopandroid.product.adapter

import android.view.ViewGroup
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.product.holder.ProductAgentsListHolder

/**
 * description:  产品的经销商
 */
class ProductAgentsListAdapter(
        uiEventInterface: UIEventInterface,
        loadMore: BaseRvFooterAdapter.LoadMore? = null
) : BaseRvFooterAdapter(uiEventInterface, loadMore) {

    /**
     * Replaces rather than appends, so callers must pass the complete list each time. Null or a
     * non-Collection argument makes the cast throw.
     */
    override fun update(any: Any?, hasMore: Boolean) {
        dataList.clear()
        dataList.addAll(any as Collection<Any>)
        notifyByFooter(hasMore)
    }

    override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return ProductAgentsListHolder.create(parent!!, this)
    }
}
