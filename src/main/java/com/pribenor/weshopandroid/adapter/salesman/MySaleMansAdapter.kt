/*
 * Lists salesmen in a footer-aware recycler adapter, replacing the data on every update and
 * building each row with MySaleManHolder.
 */
package com.pribenor.weshopandroid.adapter.salesman

import android.view.ViewGroup
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.holder.salesman.MySaleManHolder

class MySaleMansAdapter(uiEventInterface: UIEventInterface, loadMore: LoadMore? = null)
    : BaseRvFooterAdapter(uiEventInterface, loadMore) {
    override fun update(obj: Any?,hasMore: Boolean) {
        dataList.clear()
        dataList.addAll(obj as Collection<Any>)
        notifyByFooter(hasMore)
    }

    override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        // parent!! throws if no parent is given; every view type gets the same holder.
        return MySaleManHolder.create(parent!!,this)
    }
}
