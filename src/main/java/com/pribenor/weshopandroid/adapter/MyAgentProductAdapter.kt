package com.pribenor.weshopandroid.adapter

import android.view.ViewGroup

import com.prirovia.common.rv.BaseRvFooterAdapterImpl
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.holder.MyAgentProductHolder

/**
 * A shop's agent products (AgentProductInfo), shown whole; a tap hands the AgentProductInfo itself
 * to the UIEventInterface.
 */
class MyAgentProductAdapter(uiEventInterface: UIEventInterface) : BaseRvFooterAdapterImpl(uiEventInterface) {

    override fun onCreateViewHolderAfterFooterImpl(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return MyAgentProductHolder.create(parent!!, this)
    }
}
