package com.pribenor.weshopandroid.adapter

import android.view.ViewGroup

import com.prirovia.common.rv.BaseRvFooterAdapterImpl
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.holder.SmallCounterHolder
import com.pribenor.weshoplib.util.Msg

/**
 * The user's small counters (MyCounterRecord). Rows send Msg 1 (delete), 2 (edit) and 4 (share);
 * a row dragged to another place (SimpleItemTouchHelperCallback) sends Msg(100, from, to).
 */
class SmallCounterAdapter(uiEventInterface: UIEventInterface) : BaseRvFooterAdapterImpl(uiEventInterface) {

    override fun onCreateViewHolderAfterFooterImpl(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return SmallCounterHolder.create(parent!!, this)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        val moved = super.onItemMove(fromPosition, toPosition)
        if (moved) {
            event(Msg(100, fromPosition, toPosition), toPosition)
        }
        return moved
    }
}
