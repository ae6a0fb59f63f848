/*
 * Shows one CounterRecords banner image in a list row. The companion create inflates
 * item_counter_banner, and update loads the banner URL into the image view through GlideUtil.
 * Tapping the image forwards that URL and the row position to the adapter.
 */
package com.pribenor.weshopandroid.holder

import android.view.View
import android.view.ViewGroup
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.model.CounterRecords
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.Msg
import kotlinx.android.synthetic.main.item_counter_banner.view.*

class CounterBannerHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {

    override fun update(obj: Any?, position: Int) {
        val data = obj as CounterRecords
        GlideUtil.loadImage(itemView.context!!, data.bannerImg, itemView.iv_banner)
        itemView.iv_banner.setOnClickListener {
            // The event carries a Msg built from fixed numbers and the banner URL, so a handler
            // can tell which image was tapped.
            mAdapter.event(Msg(1,0,0,data.bannerImg,null),position)
        }
    }

    companion object {
        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter): CounterBannerHolder {
            val view = inflateItemView(R.layout.item_counter_banner, parent)
            return CounterBannerHolder(view, adapter)
        }
    }

}
