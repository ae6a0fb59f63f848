package com.pribenor.weshopandroid.adapter

import android.view.ViewGroup

import com.prirovia.common.rv.BaseRvFooterAdapterImpl
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.holder.MyShopHolder

/**
 * The entries of "my shop" (MyShopFragment.ShopItem); a tap sends Msg(obj1 = the entry's title).
 */
class MyShopAdapter(uiEventInterface: UIEventInterface) : BaseRvFooterAdapterImpl(uiEventInterface) {

    override fun onCreateViewHolderAfterFooterImpl(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return MyShopHolder.create(parent!!, this)
    }
}
