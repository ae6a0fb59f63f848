/*
 * Binds a MyAgentDataInfo to a row that describes an agent's product relationship: product name,
 * formatted sign date, current policy text and small image. The signing state decides whether the
 * agreement entry and its spacer show. Two tappable texts report back through the adapter's event
 * method, each sending the bound item and position. Agreement taps use code 1 and policy taps use
 * code 2, so the adapter can tell them apart.
 */
package com.pribenor.weshopandroid.holder

import android.support.v4.widget.Space
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.Const
import com.pribenor.weshoplib.model.MyAgentDataInfo
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.Msg
import com.pribenor.weshoplib.util.TimeUtil
import com.pribenor.weshoplib.view.StyledTextView

/**
 * Description:业务员与用户的关系
 */
class AgentProductInfoHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {

    companion object {
        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter): AgentProductInfoHolder {
            val view = BaseViewHolder.inflateItemView(R.layout.item_agent_product_info, parent)
            return AgentProductInfoHolder(view, adapter)
        }
    }

    override fun update(obj: Any?, position: Int) {
        val productInfo = obj as MyAgentDataInfo
        itemView.findViewById<TextView>(R.id.tv_product_name).text = productInfo.proName
        // signDate is turned into display text by TimeUtil.getTimeYearAndMonthDay rather than
        // being shown raw.
        itemView.findViewById<TextView>(R.id.tv_sign_time).text = TimeUtil.getTimeYearAndMonthDay(productInfo.signDate)
        itemView.findViewById<TextView>(R.id.tv_cur_policy).text = productInfo.currentPolicy
        GlideUtil.loadImage(itemView.context, productInfo.smallImgUrl, itemView.findViewById<ImageView>(R.id.iv_product_img))

        //未签约时隐藏合同入口
        if (productInfo.signType == Const.SignTag.NO_SIGN) {
            itemView.findViewById<Space>(R.id.view_space).visibility = View.GONE
            itemView.findViewById<StyledTextView>(R.id.stv_show_agreement).visibility = View.GONE
        } else {
            // Both views are set back to VISIBLE explicitly because a recycled row may still carry
            // GONE from an unsigned item.
            itemView.findViewById<Space>(R.id.view_space).visibility = View.VISIBLE
            itemView.findViewById<StyledTextView>(R.id.stv_show_agreement).visibility = View.VISIBLE
        }

        //查看合同详情
        itemView.findViewById<StyledTextView>(R.id.stv_show_agreement).setOnClickListener {
            // Code 1 marks an agreement tap.
            mAdapter.event(Msg(1, 0, 0, productInfo, null), position)
        }
        //查看政策详情
        itemView.findViewById<StyledTextView>(R.id.stv_show_policy).setOnClickListener {
            // Code 2 marks a policy tap. The policy entry has no visibility check, so it can be
            // tapped whether or not the product is signed.
            mAdapter.event(Msg(2, 0, 0, productInfo, null), position)
        }
    }
}
