/*
 * Binds a MyShopFragment.ShopItem to one button row of item_my_shop_btn, setting its icon, title
 * and two subtitles. A tap on the inner ll_item container sends the item's title, wrapped in a
 * Msg, to the adapter's event, so the receiver tells rows apart by their title text. A tip badge
 * is shown and animated only for two specific titles, and only when isShowTip is set. Every other
 * row hides the badge.
 */
package com.pribenor.weshopandroid.holder

import android.view.View
import android.view.ViewGroup

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.fragment.shop.MyShopFragment
import com.pribenor.weshopandroid.utils.AnimationHelper
import com.pribenor.weshoplib.util.Msg
import kotlinx.android.synthetic.main.item_my_shop_btn.view.*

class MyShopHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {
    companion object {
        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter): MyShopHolder {
            return MyShopHolder(inflateItemView(R.layout.item_my_shop_btn, parent), adapter)
        }
    }

    override fun update(obj: Any?, position: Int) {
        // Items of any other type, or null, make this cast throw.
        val data = obj as MyShopFragment.ShopItem
        itemView.tv_tag.setImageResource(data.icon)
        itemView.tv_title.text = data.title
        itemView.tv_subtitle_01.text = data.subtitle1
        itemView.tv_subtitle_02.text = data.subtitle2
        itemView.ll_item.setOnClickListener {
            mAdapter.event(Msg(obj1 = data.title), position)
        }

        // Only these two entries show an animated tip badge, each with its own icon
        if (data.title == "小专柜" && data.isShowTip) {
            itemView.iv_tip.visibility = View.VISIBLE
            AnimationHelper().startAnimation(itemView.iv_tip,itemView.context!!)
            itemView.iv_tip.setImageResource(R.mipmap.shop_small_counter_tip)
        } else if (data.title == "推广数据" && data.isShowTip) {
            itemView.iv_tip.visibility = View.VISIBLE
            AnimationHelper().startAnimation(itemView.iv_tip,itemView.context!!)
            itemView.iv_tip.setImageResource(R.mipmap.shop_my_promotion_record_tag)
        } else {
            itemView.iv_tip.visibility = View.GONE
        }
    }
}
