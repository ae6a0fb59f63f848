package com.pribenor.weshopandroid.product.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.product.R
import com.pribenor.weshoplib.model.ProductAgentInfo
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.Msg

/**
 * Binds one agent row and forwards its taps to the adapter as Msg events. The code identifies each
 * tap type by the first Msg argument: 1 is sign, 2 is consult, and 3 is a tap on the avatar or the
 * name. Each event carries the bound ProductAgentInfo and the row position.
 */
class ProductAgentsListHolder(view: View, adapter: BaseRvFooterAdapter): BaseViewHolder(view, adapter) {
    override fun update(obj: Any?, position: Int) {
        // The unchecked cast throws when the adapter passes null or an item of another type, so
        // this holder must only be used for ProductAgentInfo lists.
        val t: ProductAgentInfo = obj as ProductAgentInfo
        itemView.findViewById<TextView>(R.id.tv_agent_name).text = t.nickName
        itemView.findViewById<TextView>(R.id.tv_fans).text = "粉丝数：" + t.followers.toString() + "人"
        itemView.findViewById<TextView>(R.id.tv_sign_num).text = "已签约：" + t.signedCount + "人"
        itemView.findViewById<TextView>(R.id.tv_introduce).text = t.signature

        GlideUtil.loadAvatar(itemView.context, t.avatar, itemView.findViewById(R.id.iv_avatar))

        // Types 2 and 3 both show the big boss tag and type 1 shows the referrer tag; any other
        // type sets no image on this view.
        if (t.type == 1) {
            itemView.findViewById<ImageView>(R.id.tv_refer_tag).setImageResource(R.mipmap.product_referrer_tag)
        } else if (t.type == 2) {
            itemView.findViewById<ImageView>(R.id.tv_refer_tag).setImageResource(R.mipmap.product_big_boss_tag)
        } else if (t.type == 3) {
            itemView.findViewById<ImageView>(R.id.tv_refer_tag).setImageResource(R.mipmap.product_big_boss_tag)
        }

        // Listeners are set again on every bind, so each lambda captures this bind's agent and
        // position rather than those of a recycled row.
        itemView.findViewById<TextView>(R.id.tv_consult).setOnClickListener {
            val msg: Msg = Msg(2, 0, 0, t, null)
            mAdapter.event(msg, position)
        }


        itemView.findViewById<TextView>(R.id.tv_sign).setOnClickListener {
            val msg: Msg = Msg(1, 0, 0, t, null)
            mAdapter.event(msg, position)
        }

        // The avatar and the name send the same event code 3, so the adapter handles both taps
        // alike.
        itemView.findViewById<ImageView>(R.id.iv_avatar).setOnClickListener {
            val msg: Msg = Msg(3, 0, 0, t, null)
            mAdapter.event(msg, position)
        }

        itemView.findViewById<TextView>(R.id.tv_agent_name).setOnClickListener {
            val msg: Msg = Msg(3, 0, 0, t, null)
            mAdapter.event(msg, position)
        }
    }

    override fun reset() {
    }

    companion object
    {
        // Passing false for attachToRoot makes the inflated row take its layout params from the
        // parent without adding it, leaving the RecyclerView to attach it.
        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter): ProductAgentsListHolder {
            val v: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.product_item_choose_chat_room, parent, false)
            return ProductAgentsListHolder(v, adapter)
        }
    }
}
