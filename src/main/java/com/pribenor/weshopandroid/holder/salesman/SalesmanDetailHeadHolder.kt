/*
 * Binds the header row of a salesman detail list from a MySaleManInfo: create inflates
 * item_saleman_detail_head and wraps it, and update writes nickname, avatar, phone, real name and
 * address into their views.
 */
package com.pribenor.weshopandroid.holder.salesman

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.model.MySaleManInfo
import com.pribenor.weshoplib.util.GlideUtil

class SalesmanDetailHeadHolder(view: View, adapter: BaseRvFooterAdapter) :
    BaseViewHolder(view, adapter) {

    override fun update(obj: Any?, position: Int) {
        // A null or differently typed obj makes this cast throw, so the header position must hold
        // a MySaleManInfo.
        val data = obj as MySaleManInfo
        itemView.findViewById<TextView>(R.id.tv_name).text = data.agentNickname
        // The avatar goes through GlideUtil.loadAvatar rather than loadImage, the call the product
        // rows use.
        GlideUtil.loadAvatar(itemView.context,data.agentAvatar,itemView.findViewById<ImageView>(R.id.iv_avatar))

        itemView.findViewById<TextView>(R.id.tv_phone).text = data.phone
        itemView.findViewById<TextView>(R.id.tv_real_name).text = data.realName
        itemView.findViewById<TextView>(R.id.tv_address).text = data.address
    }

    companion object {
        fun create(view: ViewGroup, adapter: BaseRvFooterAdapter): SalesmanDetailHeadHolder {
            val itemView =
                BaseViewHolder.inflateItemView(R.layout.item_saleman_detail_head, view)
            return SalesmanDetailHeadHolder(itemView, adapter)
        }
    }

    override fun reset() {
    }
}
