/*
 * Binds one saved receiving address. update fills in the name, phone and joined address, and marks
 * the default with the checked icon. It sends the adapter a Msg carrying the address and row
 * position: type 3 from the edit text and type 2 from the check icon.
 */
package com.pribenor.weshopandroid.user.profile.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.user.profile.R
import com.pribenor.weshoplib.model.ReceivingAddress
import com.pribenor.weshoplib.util.Msg

class ReceivingAddressHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {
    override fun reset() {

    }

    override fun update(any: Any?, position: Int) {
        val item =  any as ReceivingAddress
        itemView.findViewById<TextView>(R.id.tv_name).text = item.addressee
        itemView.findViewById<TextView>(R.id.tv_phone).text = item.phone
        // The parts are concatenated with no separator, so province, city, district and street run
        // together as one string.
        itemView.findViewById<TextView>(R.id.tv_address).text = item.provName + item.cityName + item.districtName + item.address

        // Only isDefault equal to 1 counts as the default; any other value shows the unchecked
        // icon. Both branches set the image so a reused row never keeps an earlier state.
        if (item.isDefault == 1){
            itemView.findViewById<ImageView>(R.id.iv_check).setImageResource(R.mipmap.ic_checked_tag)
        }else{
            itemView.findViewById<ImageView>(R.id.iv_check).setImageResource(R.mipmap.ic_no_check_tag)
        }

        itemView.findViewById<TextView>(R.id.tv_edit_address).setOnClickListener {
            // The message carries the item captured when this row was bound, so the address and
            // position match the row that was clicked.
            val msg = Msg(ITEM_EVENT_TYPE_EDIT_ADDRESS, obj1 = item)
            mAdapter.event(msg, position)
        }

        itemView.findViewById<ImageView>(R.id.iv_check).setOnClickListener {
            val msg = Msg(ITEM_EVENT_TYPE_SELECT_ADDRESS, obj1 = item)
            mAdapter.event(msg, position)
        }
    }

    companion object {
        fun create(view: ViewGroup, adapter: BaseRvFooterAdapter): ReceivingAddressHolder {
            return ReceivingAddressHolder(inflateItemView(R.layout.user_profile_item_receiving_address, view), adapter)
        }

        val ITEM_EVENT_TYPE_SELECT_ADDRESS = 2

        val ITEM_EVENT_TYPE_EDIT_ADDRESS = 3

    }
}
