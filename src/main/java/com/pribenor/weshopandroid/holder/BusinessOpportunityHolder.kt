/*
 * Binds one ProductTypeInfo into a row of the item_product_type layout, for use in a
 * BaseRvFooterAdapter list. The companion create inflates the row and wraps it in a holder. Each
 * update call then fills in the type name and loads the banner image through GlideUtil. It also
 * makes a tap on the row report the item to the adapter, and shows the top spacer view only on the
 * first row.
 */
package com.pribenor.weshopandroid.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.model.ProductTypeInfo
import com.pribenor.weshoplib.util.GlideUtil

/**
 * 商机 holder
 *
 */
class BusinessOpportunityHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {

    /**
     * Looked up lazily, on the first update; the banner view below is looked up once, when the
     * holder is built.
     */
    val tvProductName: TextView by lazy {
        itemView.findViewById<View>(R.id.tv_type_name) as TextView
    }

    private val ivBanner: ImageView = itemView.findViewById<View>(R.id.iv_banner) as ImageView

    override fun update(obj: Any?, position: Int) {
        val productInfo = obj as ProductTypeInfo
        tvProductName.text = productInfo.name

        GlideUtil.loadImage(itemView.context, productInfo.banner, ivBanner)

        // The listener is replaced on each bind, so a tap always reports the item now shown,
        // together with the fixed code 1 rather than the position.
        itemView.findViewById<View>(R.id.rl_item).setOnClickListener {
            mAdapter.event(productInfo, 1)
        }

        // Both branches set visibility because holders are reused: a holder first bound at
        // position 0 would otherwise keep the spacer visible on later rows.
        if (position == 0) {
            itemView.findViewById<View>(R.id.view_top).visibility = View.VISIBLE
        } else {
            itemView.findViewById<View>(R.id.view_top).visibility = View.GONE
        }

    }
    override fun reset() {
    }

    companion object {
        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter): BusinessOpportunityHolder {
            // Passing parent with attachToRoot false lets the root's layout params resolve without
            // adding the view to the parent.
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_product_type, parent, false)
            return BusinessOpportunityHolder(view, adapter)
        }
    }

}
