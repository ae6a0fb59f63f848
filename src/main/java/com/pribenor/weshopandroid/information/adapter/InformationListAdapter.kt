/*
 * A footer-capable list adapter in which every content row is built as an
 * InformationListPicHolder.
 */
package com.pribenor.weshopandroid.information.adapter

import android.view.ViewGroup

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.information.holder.InformationListPicHolder

class InformationListAdapter(
    uiEventInterface: UIEventInterface?,
    loadMore: BaseRvFooterAdapter.LoadMore?
) : BaseRvFooterAdapter(uiEventInterface, loadMore) {
    /**
     * viewType is ignored, so every item that is not a footer gets the same picture holder.
     */
    override fun onCreateViewHolderAfterFooter(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return InformationListPicHolder.create(parent, this)
    }
}
