/*
 * Holder for the add-address row: create inflates its layout, and update wires the row's container
 * so that a click sends a Msg of type 1, with the row position, to the adapter's event handler.
 */
package com.pribenor.weshopandroid.user.profile.holder

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.user.profile.R
import com.pribenor.weshoplib.util.Msg

class AddAddressHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {
    override fun reset() {

    }

    override fun update(obj: Any?, position: Int) {
        itemView.findViewById<LinearLayout>(R.id.ll_add_address).setOnClickListener{
            mAdapter.event(Msg(ITEM_EVENT_TYPE_ADD_ADDRESS), position)
        }
    }
    companion object {
        fun create(view:ViewGroup, adapter: BaseRvFooterAdapter): AddAddressHolder {
            return AddAddressHolder(inflateItemView(R.layout.user_profile_item_add_address,view),adapter)
        }

        /**
         * Lets the adapter tell this click apart from the select (2) and edit (3) events sent by
         * ReceivingAddressHolder.
         */
        val ITEM_EVENT_TYPE_ADD_ADDRESS = 1

    }
}
