/*
 * Builds the home-page ad carousel row. Each banner in the bound item's list becomes a stretched
 * ImageView loaded through GlideUtil, and tapping it sends a TYPE_EVENT_OPEN_AD message carrying
 * that banner to the adapter. The finished views go to the layout's CustomViewPager.
 */
package com.pribenor.weshopandroid.holder.homepage

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.widget.viewpager.CustomViewPager
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.fragment.main.homepage.HomePageItemType
import com.pribenor.weshoplib.model.BannerData
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.Msg

class AdBannerHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {


    override fun update(obj: Any?, position: Int) {

        // The bound object must be a HomePageItemType. Its list is read as BannerData items.
        val category = obj as HomePageItemType
        // A null or empty list returns before the pager is touched, so it keeps whatever views it
        // already had.
        if (category.list == null || category.list!!.isEmpty()) {
            return
        }
        val list = category.list as ArrayList<BannerData>
        val views = ArrayList<View>()
        // Stays false unless the two-banner duplication below runs, and is passed to the pager
        // together with the views.
        var state = false
        for (t in list) {

            val imageView = ImageView(itemView.context)
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            // The suffix match is case-sensitive, so a name ending in ".GIF" takes the
            // static-image branch.
            if (t.bannerImg.endsWith(".gif")) {
                GlideUtil.loadImageAsGif(itemView.context, t.bannerImg, imageView)
            } else {
                GlideUtil.loadImage(itemView.context, t.bannerImg, imageView)
            }
            views.add(imageView)
            imageView.setOnClickListener {
                // The message carries the tapped banner plus the row position captured at bind
                // time.
                mAdapter.event(Msg(TYPE_EVENT_OPEN_AD, obj1 = t), position)
            }
        }
        // With exactly two banners, a second copy of each is added as static images
        if (list.size == 2) {
            state = true
            // These copies always load as static images, even when the banner is a gif.
            list.forEach { bannerData ->
                val imageView = ImageView(itemView.context)
                imageView.scaleType = ImageView.ScaleType.FIT_XY
                GlideUtil.loadImage(itemView.context, bannerData.bannerImg, imageView)
                views.add(imageView)
                imageView.setOnClickListener {
                    mAdapter.event(Msg(TYPE_EVENT_OPEN_AD, obj1 = bannerData), position)
                }
            }
        }
        // Two banners give four views and state true, while three banners give three views and
        // state false.
        itemView.findViewById<CustomViewPager>(R.id.cvp_ad_banner).update(views, state)
    }

    companion object {
        const val TYPE_EVENT_OPEN_AD: Int = 2
        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter): AdBannerHolder {
            return AdBannerHolder(inflateItemView(R.layout.item_ad_banner, parent), adapter)
        }
    }
}
