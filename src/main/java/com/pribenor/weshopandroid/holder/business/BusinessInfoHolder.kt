/*
 * Fills one list row from a MyAgentDataInfo with the product name, thumbnail and record count.
 * Taps on the progress button go back to the owning adapter as a Msg with code 1, the item and the
 * row position. create inflates item_business_info into the parent and wraps it with that adapter.
 */
package com.pribenor.weshopandroid.holder.business

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.model.MyAgentDataInfo
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.Msg
import com.pribenor.weshoplib.view.StyledTextView

class BusinessInfoHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {
    override fun update(obj: Any?, position: Int) {
        // A null or differently typed obj makes this cast throw, so the adapter must route only
        // MyAgentDataInfo items here.
        val myAgentDataInfo = obj as MyAgentDataInfo
        itemView.findViewById<TextView>(R.id.tv_product_name).text = myAgentDataInfo.proName
        GlideUtil.loadImage(itemView.context!!,myAgentDataInfo.smallImgUrl,itemView.findViewById<ImageView>(R.id.iv_product_img))
        itemView.findViewById<TextView>(R.id.tv_record_num).text = myAgentDataInfo.ctotal.toString()
        itemView.findViewById<StyledTextView>(R.id.stv_show_progress).setOnClickListener { mAdapter.event(Msg(1,obj1 = myAgentDataInfo),position) }
    }

    companion object {
        fun create(parent: ViewGroup,adapter: BaseRvFooterAdapter):BusinessInfoHolder{
            return BusinessInfoHolder(inflateItemView(R.layout.item_business_info,parent),adapter)
        }
    }
}
