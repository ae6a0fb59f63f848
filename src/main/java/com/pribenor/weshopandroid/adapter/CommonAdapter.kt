/*
 * Withdrawal-record list adapter that tags WithdrawCashInfo items with their own view type.
 * Whatever the type, it builds FetchCashListHolder rows.
 */
package com.pribenor.weshopandroid.adapter

import android.view.ViewGroup

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.holder.FetchCashListHolder
import com.pribenor.weshoplib.model.WithdrawCashInfo

class CommonAdapter(uiEventInterface: UIEventInterface, loadMore: BaseRvFooterAdapter.LoadMore? = null)
    : BaseRvFooterAdapter(uiEventInterface, loadMore) {

    /**
     * Items of other classes keep the base class's view type.
     */
    private val TYPE_FETCH_CASH = 1
    override fun update(obj: Any?, isLoadMore: Boolean) {
        dataList.clear()
        dataList.addAll((obj as Collection<*>))
        notifyByFooter(isLoadMore)
    }
    override fun getItemViewTypeAfterFooter(position: Int): Int {
        val list = dataList[position]
        return when {
            // Uses the type check on the item itself, so a mixed list still works. Only
            // WithdrawCashInfo maps to 1.
            list is WithdrawCashInfo -> TYPE_FETCH_CASH
            else -> super.getItemViewTypeAfterFooter(position)
        }
    }

    /**
     * Both branches build FetchCashListHolder, so an item of any class is shown as a
     * cash-withdrawal row.
     */
    override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return when(viewType){
            TYPE_FETCH_CASH-> FetchCashListHolder.create(parent!!, this)
            else ->  FetchCashListHolder.create(parent!!, this)
        }
    }


}
