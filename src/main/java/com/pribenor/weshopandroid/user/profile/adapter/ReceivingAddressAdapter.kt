/*
 * Shows receiving addresses in a list with a footer, where each data item picks its own row type.
 * ReceivingAddress objects get an address row and any other object gets the add-address row.
 * update replaces the whole list before notifying through the footer logic.
 */
package com.pribenor.weshopandroid.user.profile.adapter

import android.view.ViewGroup
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.user.profile.holder.AddAddressHolder
import com.pribenor.weshopandroid.user.profile.holder.ReceivingAddressHolder
import com.pribenor.weshoplib.model.ReceivingAddress

class ReceivingAddressAdapter(uiEventInterface: UIEventInterface, l: LoadMore? = null) : BaseRvFooterAdapter(uiEventInterface, l) {

    val ITEM_TYPE_ADDRESS_CONTENT = 1
    var ITEM_TYPE_ADD_ADDRESS = 0

    override fun update(obj: Any?, hasMore: Boolean) {
        dataList.clear()
        dataList.addAll(obj as Collection<Any>)
        notifyByFooter(hasMore)
    }

    /**
     * The type comes from the item's class, so putting any object that is not a ReceivingAddress
     * into the list is what makes the add-address entry appear.
     */
    override fun getItemViewTypeAfterFooter(position: Int): Int {
        return if (dataList[position] is ReceivingAddress) {
            ITEM_TYPE_ADDRESS_CONTENT
        } else {
            ITEM_TYPE_ADD_ADDRESS
        }
    }

    override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return if (viewType == ITEM_TYPE_ADDRESS_CONTENT) {
            ReceivingAddressHolder.create(parent!!, this)
        } else {
            AddAddressHolder.create(parent!!, this)
        }
    }
}
