/*
 * Binds a MyAgentDataInfo to a selectable product row showing its name, small image and checked
 * state. The bound row reports to the adapter in two ways through its event method: when binding
 * position 0 it sends the row's parent layout under code 1, and a tap on any row sends that row's
 * item and position under code 2.
 */
package com.pribenor.weshopandroid.holder

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.model.MyAgentDataInfo
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.Msg

/**
 * Description:我的业务员--分享的产品详情
 */
class AgentProductHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {

    companion object {
        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter): AgentProductHolder {
            val view = BaseViewHolder.inflateItemView(R.layout.item_product, parent)
            return AgentProductHolder(view, adapter)
        }
    }

    override fun update(obj: Any?, position: Int) {
        //首项把父布局交给适配器
        if (position == 0) {
            // Runs on every bind of position 0, not just the first, so the adapter can receive
            // this layout more than once.
            mAdapter.event(Msg(1, 0, 0, itemView.findViewById<LinearLayout>(R.id.ll_parent), null), position)
        }
        val productInfo = obj as MyAgentDataInfo
        itemView.findViewById<TextView>(R.id.tv_product_name).text = productInfo.proName
        GlideUtil.loadImage(itemView.context, productInfo.smallImgUrl, itemView.findViewById<ImageView>(R.id.iv_product_img))
        // The checked state is set on every bind because recycled views keep whatever state the
        // previous item left.
        itemView.findViewById<CheckBox>(R.id.cb_product).isChecked = productInfo.isChecked
        itemView.findViewById<LinearLayout>(R.id.ll_parent).setOnClickListener {
            if (!productInfo.isChecked) {
                productInfo.isChecked = false
            }
            // Sends the bound item and its position, tagged 2, so the adapter's event handler can
            // act on the tap.
            mAdapter.event(Msg(2, 0, 0, productInfo, null), position)
        }
    }

    override fun reset() {

    }
}
