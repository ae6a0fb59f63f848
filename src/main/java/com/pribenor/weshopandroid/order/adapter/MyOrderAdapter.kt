/*
 * Shows order rows through MyOrderHolder and leaves the load-more footer to BaseRvFooterAdapter.
 */
package com.pribenor.weshopandroid.order.adapter

import android.view.ViewGroup

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.order.holder.MyOrderHolder

class MyOrderAdapter constructor(uiEventInterface: UIEventInterface, loadMore: BaseRvFooterAdapter.LoadMore? = null) : BaseRvFooterAdapter(uiEventInterface, loadMore) {
    override fun update(obj: Any?, hasMore: Boolean) {
        // Each update replaces the whole list instead of appending to it, so obj must hold every
        // row shown so far.
        this.dataList.clear()
        //添加新数据
        this.dataList.addAll(obj as Collection<Any>)
        notifyByFooter(hasMore)
    }

    override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return MyOrderHolder.create(parent!!, this)
    }
}
