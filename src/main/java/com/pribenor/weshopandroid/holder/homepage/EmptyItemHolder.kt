/*
 * Supplies a row that only inflates item_empty_view and binds no data, for home-page positions
 * that need a placeholder view.
 */
package com.pribenor.weshopandroid.holder.homepage

import android.view.View
import android.view.ViewGroup

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R

class EmptyItemHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {

    /**
     * The bound object and position are ignored.
     */
    override fun update(obj: Any?, position: Int) {}

    companion object {
        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter): EmptyItemHolder {
            return EmptyItemHolder(inflateItemView(R.layout.item_empty_view, parent), adapter)
        }
    }
}
