/*
 * Shows a full list that is replaced on each update, building every row with AgentProductHolder
 * and leaving footer handling to BaseRvFooterAdapter.
 */
package com.pribenor.weshopandroid.adapter

import android.view.ViewGroup

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.holder.AgentProductHolder

class AgentProductAdapter(uiEventInterface: UIEventInterface, loadMore: BaseRvFooterAdapter.LoadMore? = null)
    : BaseRvFooterAdapter(uiEventInterface, loadMore) {

    override fun update(obj: Any?, isLoadMore: Boolean) {
        // Replaces the data instead of appending, so obj must always be the whole list. A null or
        // non-Collection obj makes the cast throw.
        dataList.clear()
        dataList.addAll((obj as Collection<Any>))
        notifyByFooter(isLoadMore)
    }

    override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return AgentProductHolder.create(parent!!, this)
    }
}
