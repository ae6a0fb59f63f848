/*
 * Binds a MyAgentProductInfo to a row view: its imgUrl is loaded into the row's image through
 * GlideUtil, and a tap anywhere on the row is passed to the owning adapter's event with the item
 * and its position.
 */
package com.pribenor.weshoplib.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshoplib.R
import com.pribenor.weshoplib.model.MyAgentProductInfo
import com.pribenor.weshoplib.util.GlideUtil

class AgentProductHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {

    override fun update(obj: Any?, position: Int) {
        // The unchecked cast throws if obj is null or of another type, so the adapter must pass a
        // MyAgentProductInfo here.
        val agentProductInfo = obj as MyAgentProductInfo
        //加载图片
        val context = itemView.context
        val url = agentProductInfo.imgUrl
        val imageView = itemView.findViewById<ImageView>(R.id.iv_img)
        GlideUtil.loadImage(context, url, imageView)

        // The listener is set again on every bind, so a recycled row reports its current item and
        // position.
        itemView.setOnClickListener {
            mAdapter.event(agentProductInfo, position)
        }
    }

    override fun reset() {
    }

    companion object {

        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter): AgentProductHolder {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_agent_product, parent, false)
            return AgentProductHolder(itemView, adapter)
        }
    }
}
