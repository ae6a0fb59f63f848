/*
 * Home page adapter that maps each HomePageItemType entry to a brand banner, ad banner, tab bar,
 * empty placeholder or product row. Rows are built by the matching holder. The view-type constants
 * link getItemViewTypeAfterFooter to onCreateViewHolderAfterFooter, so the two must change
 * together.
 */
package com.pribenor.weshopandroid.adapter

import android.view.ViewGroup

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.fragment.main.homepage.HomePageItemType
import com.pribenor.weshopandroid.holder.homepage.AdBannerHolder
import com.pribenor.weshopandroid.holder.homepage.BrandBannerHolder
import com.pribenor.weshopandroid.holder.homepage.EmptyItemHolder
import com.pribenor.weshopandroid.holder.homepage.ProductListHolder
import com.pribenor.weshopandroid.holder.homepage.TabLayoutHolder

class HomepageAdapter(uiEventInterface: UIEventInterface, loadMore: BaseRvFooterAdapter.LoadMore? = null)
    : BaseRvFooterAdapter(uiEventInterface, loadMore) {

    //banner
    var ITEM_TYPE_BANNER_BRAND = 0
        /**
         * Other classes can read this value but not set it. Nothing in this class reassigns it, so
         * it stays 0.
         */
        private set
    val ITEM_TYPE_BANNER_H5 = 1
    //tab
    val ITEM_TYPE_TAB_LAYOUT = 2
    //商品条目
    private val ITEM_TYPE_PRODUCT_LIST = 3
    //空条目
    val ITEM_TYPE_EMPTY_ITEM = 4


    override fun update(obj: Any?, isLoadMore: Boolean) {
        dataList.clear()
        dataList.addAll((obj as Collection<Any>))
        notifyByFooter(isLoadMore)
    }

    /**
     * Items that are not HomePageItemType, and unknown type codes, fall back to product rows.
     */
    override fun getItemViewTypeAfterFooter(position: Int): Int {
        // Checks the type first so that the cast on the next line cannot fail.
        if (dataList[position] is HomePageItemType){
            val homePageItemType: HomePageItemType = dataList[position] as HomePageItemType
            return when(homePageItemType.type){
                HomePageItemType.TYPE_BRAND_BANNER -> ITEM_TYPE_BANNER_BRAND
                HomePageItemType.TYPE_AD_BANNER -> ITEM_TYPE_BANNER_H5
                HomePageItemType.TYPE_TABLAYOUT -> ITEM_TYPE_TAB_LAYOUT
                HomePageItemType.TYPE_EMPTY_BG -> ITEM_TYPE_EMPTY_ITEM
                else -> ITEM_TYPE_PRODUCT_LIST
            }
        }
        // Reached when the item is not a HomePageItemType, for example a plain product object.
        return ITEM_TYPE_PRODUCT_LIST
    }


    /**
     * Each constant must match a value that getItemViewTypeAfterFooter can return. Any other view
     * type, including 3, becomes a ProductListHolder row.
     */
    override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return when (viewType) {
            ITEM_TYPE_TAB_LAYOUT -> TabLayoutHolder.create(parent!!, this)
            ITEM_TYPE_BANNER_BRAND -> BrandBannerHolder.create(parent!!, this)
            ITEM_TYPE_BANNER_H5 -> AdBannerHolder.create(parent!!, this)
            ITEM_TYPE_EMPTY_ITEM -> EmptyItemHolder.create(parent!!, this)
            else -> ProductListHolder.create(parent!!, this)
        }
    }



}
