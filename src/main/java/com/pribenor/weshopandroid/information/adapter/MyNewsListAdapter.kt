/*
 * A footer-capable adapter for the user's news list, where each update replaces the whole data set
 * and each row is a MyNewsHolder.
 */
package com.pribenor.weshopandroid.information.adapter

import android.view.ViewGroup

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.information.holder.MyNewsHolder

class MyNewsListAdapter(
    uiEventInterface: UIEventInterface,
    loadMore: BaseRvFooterAdapter.LoadMore? = null
) : BaseRvFooterAdapter(uiEventInterface, loadMore) {


    /**
     * Replaces the list instead of appending to it. obj must be a collection, and a null or any
     * other type fails the cast. hasMore tells the footer whether more pages follow.
     */
    override fun update(obj: Any?, hasMore: Boolean) {
        dataList.clear()
        dataList.addAll(obj as Collection<Any>)
        notifyByFooter(hasMore)
    }

    override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        // Both parent and the created holder are asserted non-null.
        return MyNewsHolder.create(parent!!, this)!!
    }

}
