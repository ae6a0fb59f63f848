/*
 * Builds the home-page brand carousel row. Each SupplierData in the bound item's list becomes a
 * stretched ImageView showing its displayImg, and tapping it sends a TYPE_EVENT_START_BRAND_DETAIL
 * message with that supplier and the row position. The views then fill the layout's
 * CustomViewPager.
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
import com.pribenor.weshoplib.model.SupplierData
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.Msg

class BrandBannerHolder(view: View, adapter: BaseRvFooterAdapter) :
        BaseViewHolder(view, adapter) {


    override fun update(obj: Any?, position: Int) {
        val category = obj as HomePageItemType
        // There is no empty check here, unlike the ad banner row, so an empty list reaches the
        // pager as an empty view list. A null list makes this cast throw.
        val list = category.list as ArrayList<SupplierData>
        val views = ArrayList<View>()
        list.forEach { supplierData ->
            val imageView = ImageView(itemView.context)
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            // Every image goes through the static loader, with no gif branch.
            GlideUtil.loadImage(itemView.context, supplierData.displayImg, imageView)
            views.add(imageView)
            imageView.setOnClickListener {
                mAdapter.event(Msg(TYPE_EVENT_START_BRAND_DETAIL, obj1 = supplierData),position)
            }
        }
        // Unlike the ad banner row, no state flag is passed.
        itemView.findViewById<CustomViewPager>(R.id.cvp_brand_banner).update(views)
    }

    companion object {
        const val TYPE_EVENT_START_BRAND_DETAIL: Int = 4

        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter): BrandBannerHolder {
            return BrandBannerHolder(inflateItemView(R.layout.item_brand_banner, parent), adapter)
        }
    }
}
