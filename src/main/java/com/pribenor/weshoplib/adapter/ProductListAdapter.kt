/*
 * Shows a recycler list of product rows with a footer, choosing one of two holder types by the
 * class of each data item.
 */
package com.pribenor.weshoplib.adapter

import android.view.ViewGroup
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshoplib.holder.AgentProductHolder
import com.pribenor.weshoplib.holder.ProductListNewHolder
import com.pribenor.weshoplib.model.ProductInfo

class ProductListAdapter(uiEventInterface: UIEventInterface, loadMore: LoadMore? = null)
    : BaseRvFooterAdapter(uiEventInterface, loadMore) {


    override fun update(obj: Any?, hasMore: Boolean) {
        // Replaces the whole list instead of appending, so each call must pass every item to show;
        // a null or non-collection obj throws at the cast.
        dataList.clear()
        dataList.addAll(obj as Collection<Any>)
        notifyByFooter(hasMore)

    }

    override fun getItemViewTypeAfterFooter(position: Int): Int {
        // ProductInfo items get type 1 and all others type 2, which onCreateViewHolderAfterFooter
        // turns back into holders.
        return if (dataList[position] is ProductInfo) {
            1
        } else {
            2
        }
    }

    override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        if (viewType == 1) {
            return ProductListNewHolder.create(parent!!, this)
        } else {
            return AgentProductHolder.create(parent!!, this)
        }
    }
}
