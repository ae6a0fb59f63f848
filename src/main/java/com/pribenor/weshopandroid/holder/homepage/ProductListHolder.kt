/*
 * Binds one product record to a row of a footer-capable recycler list. It sets the image, the
 * name, the prices or description, a title tag, a row of small tag labels built from
 * comma-separated text, and a status badge. The badge's text, background and left icon depend on
 * the product's agent flags and the signed-in user's agent type. `create` inflates the row, and
 * `update` runs on every bind, resetting each view it touches because recycled rows keep the
 * previous product's state. A tap sends the product id to the adapter as an event.
 */
package com.pribenor.weshopandroid.holder.homepage

import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.utils.SizeUtil
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.model.ProductInfo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.Msg
import kotlinx.android.synthetic.main.item_product_list.view.*
import java.text.DecimalFormat

class ProductListHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {

    companion object {

        /**
         * Event code carried in the Msg sent on a row tap, so the adapter's event handler must
         * match this value.
         */
        const val TYPE_EVENT_START_PRODUCT_DETIAL = 3

        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter): ProductListHolder {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_product_list, parent, false)
            return ProductListHolder(view, adapter)
        }
    }

    override fun update(obj: Any?, position: Int) {
        // Unchecked cast, so any other object type throws ClassCastException.
        obj as ProductInfo

        GlideUtil.loadImage(itemView.context, obj.smallImgUrl, itemView.iv_product_img)
        itemView.tv_product_name.text = obj.name

        // Only "GOODS" shows the two formatted prices. Any other type hides both price views and
        // shows the description view with empty text.
        if (obj.productType == "GOODS") {
            itemView.tv_sale_price.visibility = View.VISIBLE
            itemView.tv_original_price.visibility = View.VISIBLE
            itemView.tv_des.visibility = View.GONE
            // The "0.00" pattern always gives two decimals, so 12.5 becomes "12.50".
            itemView.tv_sale_price.text = "签约代理价：¥" + DecimalFormat("0.00").format(obj.signPrice).toString() + ""
            itemView.tv_original_price.text = "市场价:：¥" + DecimalFormat("0.00").format(obj.price).toString() + ""
            itemView.tv_money_earned.text = "¥ ${obj.titlePrice}"
        } else {
            itemView.tv_sale_price.visibility = View.GONE
            itemView.tv_original_price.visibility = View.GONE
            itemView.tv_des.visibility = View.VISIBLE
            itemView.tv_des.text = ""
            itemView.tv_money_earned.text = obj.titlePrice
        }

        // The strike-through flag is OR-ed in on every bind, which leaves it set without changing
        // it further on repeated binds.
        itemView.tv_original_price.paint.flags = itemView.tv_original_price.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

        // The tag is hidden rather than left blank, so a recycled row does not show the previous
        // product's tag.
        if (obj.titleTag.isNotEmpty()) {
            itemView.tv_tittle_tag.visibility = View.VISIBLE
            itemView.tv_tittle_tag.text = obj.titleTag
        } else {
            itemView.tv_tittle_tag.visibility = View.GONE
        }

        // Clearing is required first, or recycled rows would pile up labels from earlier binds.
        itemView.ll_tag_container.removeAllViews()
        // Empty segments are skipped. "a,,b" gives two labels, and an empty description splits
        // into one empty string, which gives none.
        obj.desciption.split(",").forEach {
            if (it.isNotEmpty()) {
                val mTextView = TextView(itemView.context)
                mTextView.text = it
                mTextView.textSize = 11f
                mTextView.setTextColor(ContextCompat.getColor(itemView.context, R.color.color_gray_666666))
                mTextView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_gray_f6f6f6))
                mTextView.setPadding(SizeUtil.dip2px(itemView.context, 6f), SizeUtil.dip2px(itemView.context, 3F),
                        SizeUtil.dip2px(itemView.context, 6F), SizeUtil.dip2px(itemView.context, 3F))
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.setMargins(0, 0, SizeUtil.dip2px(itemView.context, 10F), 0)
                itemView.ll_tag_container.addView(mTextView, layoutParams)
            }
        }

        // The listener captures this bind's obj and position, and each rebind replaces it.
        itemView.setOnClickListener({
            mAdapter.event(Msg(TYPE_EVENT_START_PRODUCT_DETIAL, obj.id), position)
        })

        // hasAgent wins over hasFactory. With hasAgent, "SHENKAR" gets a grey outline and no icon,
        // and other types get the theme background and sale icon.
        if (obj.hasAgent) {
            if (obj.productType == "SHENKAR") {
                itemView.tv_agent_status.text = "推荐"
                itemView.tv_agent_status.background = ContextCompat.getDrawable(itemView.context, R.drawable.bg_stroke_gray_radius_12)
                itemView.tv_agent_status.setCompoundDrawables(null, null, null, null)
            } else {
                itemView.tv_agent_status.text = "销售"
                itemView.tv_agent_status.background = ContextCompat.getDrawable(itemView.context, R.drawable.bg_theme_radius_12)
                val drawable = itemView.context.resources.getDrawable(R.mipmap.ic_sale_tag)
                // setCompoundDrawables uses the drawable's own bounds, so without them the icon
                // would have zero size.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                itemView.tv_agent_status.setCompoundDrawables(drawable, null, null, null)
            }
        } else {
            // This background is replaced below when hasFactory is true, but the sign icon stays.
            itemView.tv_agent_status.background = ContextCompat.getDrawable(itemView.context, R.drawable.bg_stroke_gray_radius_12)
            val drawable = itemView.context.resources.getDrawable(R.mipmap.ic_sign_tag)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            itemView.tv_agent_status.setCompoundDrawables(drawable, null, null, null)

            if (obj.hasFactory) {
                itemView.tv_agent_status.background = itemView.context.resources.getDrawable(R.drawable.btn_refer_product)
                itemView.tv_agent_status.text = "推荐"
            } else {
                // A null userInfo makes the comparison false, so the else label is used.
                if (GlobalState.userInfo?.agentType == "FACTORY") {
                    itemView.tv_agent_status.text = "查看"
                } else {
                    itemView.tv_agent_status.text = "签约"
                }
            }
        }
    }

    /**
     * Nothing to clear, because update resets every view it uses.
     */
    override fun reset() {
    }
}
