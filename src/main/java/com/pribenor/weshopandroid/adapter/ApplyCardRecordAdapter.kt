/*
 * Card-application record list whose items must all be ApplyCardRecord. Besides building rows, it
 * maps a position to its timeStr section and maps a section back to a position, for section-style
 * navigation.
 */
package com.pribenor.weshopandroid.adapter

import android.view.ViewGroup

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.holder.ApplyCardRecordHolder
import com.pribenor.weshoplib.model.ApplyCardRecord

class ApplyCardRecordAdapter(uiEventInterface: UIEventInterface, loader: BaseRvFooterAdapter.LoadMore? = null)
    : BaseRvFooterAdapter(uiEventInterface, loader) {

    override fun update(obj: Any?, isLoadMore: Boolean) {
        dataList.clear()
        dataList.addAll((obj as Collection<Any>))
        notifyByFooter(isLoadMore)
    }

    override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return ApplyCardRecordHolder.create(parent!!, this)
    }


    /**
     * A position outside dataList, or an item that is not an ApplyCardRecord, throws.
     */
    fun getSectionFromPosition(position: Int): String =
        dataList[position].run { (this as ApplyCardRecord).timeStr }

    /**
     * Returns the index of the first record whose timeStr equals section, or -1 if none match. For
     * example, times A, B, B give 1 for B.
     */
    fun getPositionFromSection(section: String): Int {
        dataList.forEachIndexed { index, any ->
            if ((any as ApplyCardRecord).timeStr == section) {
                return index
            }
        }
        return -1
    }

}
