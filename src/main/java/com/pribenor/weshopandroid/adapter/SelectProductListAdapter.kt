package com.pribenor.weshopandroid.adapter

import android.view.ViewGroup

import com.prirovia.common.rv.BaseRvFooterAdapterImpl
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.holder.SelectProductListHolder

/**
 * The products that can go into a small counter (MyAgentDataInfo, checked or not); a tap sends
 * Msg(1, obj1 = the product).
 */
class SelectProductListAdapter(uiEventInterface: UIEventInterface) : BaseRvFooterAdapterImpl(uiEventInterface) {

    override fun onCreateViewHolderAfterFooterImpl(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return SelectProductListHolder.create(parent!!, this)
    }
}
