package com.pribenor.weshopandroid.adapter

import android.view.ViewGroup
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.holder.wallet.PayTaxRecordHolder

/**
 * The tax records (PayTaxInfo), paged: update(list, hasMore) shows the pages loaded so far.
 */
class PayTaxRecordAdapter(uiEventInterface: UIEventInterface, loadMore: BaseRvFooterAdapter.LoadMore? = null) :
    BaseRvFooterAdapter(uiEventInterface, loadMore) {

    override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder =
        PayTaxRecordHolder.create(parent!!, this)
}
