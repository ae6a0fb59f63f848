/*
 * Binds a ProductInfo to a product list row, showing its name, description and intro image, plus
 * an action button. The button's label, text color and background depend on the product's hasAgent
 * and hasFactory flags. When neither flag is set, they depend on the signed-in user's agentType.
 * Each branch sets all three of these every time, because reset is empty and a recycled row would
 * otherwise keep an earlier product's styling. Tapping the button or the row sends the adapter the
 * same Msg, carrying TYPE_START_PRODUCT_DETAIL and the product, so the adapter cannot tell which
 * one was tapped.
 */
package com.pribenor.weshoplib.holder

import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshoplib.R
import com.pribenor.weshoplib.model.ProductInfo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.Msg

class ProductListNewHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {

    override fun update(obj: Any?, position: Int) {
        val productInfo = obj as ProductInfo
        val tv_product_name = itemView.findViewById<TextView>(R.id.tv_product_name)
        tv_product_name.text = productInfo.name
        val tv_description = itemView.findViewById<TextView>(R.id.tv_description)
        tv_description.text = productInfo.desciption

        // hasAgent is checked first, so a product with both hasAgent and hasFactory set gets the
        // agent styling. Within that branch, only productType "SHENKAR" changes the label.
        if (productInfo.hasAgent) {
            itemView.findViewById<TextView>(R.id.tv_button_event)
                    .background = ContextCompat.getDrawable(itemView.context, R.drawable.btn_refer_product)
            itemView.findViewById<TextView>(R.id.tv_button_event)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.color_ff4924))
            // Kotlin's == compares string content and handles null, so a null productType takes
            // the else label.
            if (productInfo.productType == "SHENKAR") {
                itemView.findViewById<TextView>(R.id.tv_button_event).text = "立即推荐"
            } else {
                itemView.findViewById<TextView>(R.id.tv_button_event).text = "立即销售"
            }
        } else if (productInfo.hasFactory) {
            itemView.findViewById<TextView>(R.id.tv_button_event)
                    .background = itemView.context.resources.getDrawable(R.drawable.btn_refer_product)
            itemView.findViewById<TextView>(R.id.tv_button_event)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.color_ff4924))
            itemView.findViewById<TextView>(R.id.tv_button_event).text = "立即推荐"
        } else {
            // If userInfo is null, the safe call gives null, which is not "FACTORY", so the else
            // label is shown.
            val userInfo = GlobalState.userInfo
            if (userInfo?.agentType == "FACTORY") {
                itemView.findViewById<TextView>(R.id.tv_button_event).text = "查看产品"
            } else {
                itemView.findViewById<TextView>(R.id.tv_button_event).text = "签约产品"
            }
            itemView.findViewById<TextView>(R.id.tv_button_event)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.color_theme))
            itemView.findViewById<TextView>(R.id.tv_button_event)
                    .background = itemView.context.resources.getDrawable(R.drawable.shape_btn_sign)
        }
        itemView.findViewById<TextView>(R.id.tv_button_event).setOnClickListener{
            // Both numeric Msg arguments are 0; only the type code and the product carry meaning
            // for this event.
            mAdapter.event(Msg(TYPE_START_PRODUCT_DETAIL,0,0,productInfo),position)
        }

        //加载图片
        val url = productInfo.imgUrl
        // The intro image is drawn into the view with id tv_product_intro, using GlideUtil's
        // product-intro loader.
        val imageView = itemView.findViewById<ImageView>(R.id.tv_product_intro)
        GlideUtil.loadProductIntroImage(itemView.context, url, imageView)
        itemView.setOnClickListener {
            mAdapter.event(Msg(TYPE_START_PRODUCT_DETAIL,0,0,productInfo),position)
        }
    }

    override fun reset() {

    }
    companion object {
        /**
         * The value is readable from outside, but its setter is private, so other classes cannot
         * change the code the adapter matches on.
         */
        var TYPE_START_PRODUCT_DETAIL=1
            private set
        var TYPE_REFER_PRODUT=2
        fun create(view: ViewGroup, adapter: BaseRvFooterAdapter): ProductListNewHolder {
            val itemView = BaseViewHolder.inflateItemView(R.layout.item_product_list_new, view)
            return ProductListNewHolder(itemView, adapter)
        }
    }
}
