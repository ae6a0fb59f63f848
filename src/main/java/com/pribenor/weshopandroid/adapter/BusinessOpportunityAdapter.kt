/*
 * Business-opportunity list adapter that replaces its data on each update and creates every row
 * with BusinessOpportunityHolder. Footer rows come from BaseRvFooterAdapter.
 */
package com.pribenor.weshopandroid.adapter

import android.view.ViewGroup

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.holder.BusinessOpportunityHolder

/**
 * @description 商机列表
 */
class BusinessOpportunityAdapter(uiEventInterface: UIEventInterface, loadMore: BaseRvFooterAdapter.LoadMore? = null)
    : BaseRvFooterAdapter(uiEventInterface, loadMore) {
    /**
     * obj must be a non-null Collection, or the cast throws. isLoadMore only tells notifyByFooter
     * how to refresh the footer.
     */
    override fun update(obj: Any?, isLoadMore: Boolean) {
        dataList.clear()
        dataList.addAll((obj as Collection<Any>))
        notifyByFooter(isLoadMore)
    }

    override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return BusinessOpportunityHolder.create(parent!!,this)
    }


}
