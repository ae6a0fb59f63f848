/*
 * Binds an AgentProductInfo to one row of item_my_agent_product. It loads the product thumbnail,
 * with a default placeholder image, and the supplier icon through GlideUtil, and fills in the name
 * and title price. The title tag shows only when it is non-empty. A tap on the row goes to the
 * adapter's event with the item and its position.
 */
package com.pribenor.weshopandroid.holder

import android.view.View
import android.view.ViewGroup

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.model.AgentProductInfo
import com.pribenor.weshoplib.util.GlideUtil
import kotlinx.android.synthetic.main.item_my_agent_product.view.*

class MyAgentProductHolder(view: View, adapter: BaseRvFooterAdapter): BaseViewHolder(view,adapter) {
    companion object {
        fun create(parent: ViewGroup,adapter: BaseRvFooterAdapter): MyAgentProductHolder {
            return MyAgentProductHolder(inflateItemView(R.layout.item_my_agent_product,parent),adapter)
        }
    }

    override fun update(obj: Any?, position: Int) {
        // The adapter must pass an AgentProductInfo; a null or any other type makes this cast
        // throw.
        val data = obj as AgentProductInfo
        GlideUtil.loadImageWithPlace(itemView.context,data.smallImgUrl,itemView.iv_product_img,R.mipmap.default_agent_product_img)
        itemView.tv_product_name.text = data.proName
        itemView.tv_money_earned.text = data.titlePrice
        GlideUtil.loadImage(itemView.context,data.supplierIcon,itemView.iv_brand)
        // Both branches set visibility, so a recycled row that showed a tag for an earlier item
        // hides it again when this item's tag is empty.
        if(data.titleTag.isNotEmpty()){
            itemView.tv_tittle_tag.visibility = View.VISIBLE
            itemView.tv_tittle_tag.text = data.titleTag
        }else{
            itemView.tv_tittle_tag.visibility = View.GONE
        }
        itemView.setOnClickListener{
            mAdapter.event(data,position)
        }
    }

    override fun reset() {
    }
}
