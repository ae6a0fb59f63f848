/*
 * Shows a salesman detail page as one list mixing a head record and agent product rows: update
 * replaces the data, the view type is picked per item class, and the matching holder is created
 * for it.
 */
package com.pribenor.weshopandroid.adapter.salesman

import android.view.ViewGroup
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.holder.salesman.MySalesmanAgentProductHolder
import com.pribenor.weshopandroid.holder.salesman.SalesmanDetailHeadHolder
import com.pribenor.weshoplib.model.MySaleManInfo

class SalesmanDetailAdapter(uiEventInterface: UIEventInterface, loadMore: LoadMore? = null)
    :BaseRvFooterAdapter(uiEventInterface, loadMore) {

    val ITEM_TYPE_HEAD = 1
    val ITEM_TYPE_AGENT_PRODCUT = 2

    override fun update(obj: Any?,hasMore: Boolean) {
        dataList.clear()
        dataList.addAll(obj as Collection<Any>)
        notifyByFooter(hasMore)
    }

    /**
     * Any MySaleManInfo item becomes the head row and every other item an agent product row, so
     * the head's position follows its place in the list.
     */
    override fun getItemViewTypeAfterFooter(position: Int): Int {
        return if(dataList.get(position) is MySaleManInfo){
            ITEM_TYPE_HEAD
        }else {
            ITEM_TYPE_AGENT_PRODCUT
        }
    }

    override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return if(viewType == ITEM_TYPE_HEAD){
            SalesmanDetailHeadHolder.create(parent!!,this)
        } else {
            MySalesmanAgentProductHolder.create(parent!!,this)
        }
    }
}
