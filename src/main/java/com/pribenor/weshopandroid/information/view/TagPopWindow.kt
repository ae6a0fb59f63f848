/*
 * Builds a popup whose content is a flex layout holding one styled TextView per tag, added in list
 * order during construction. Each tag's click listener passes that tag's id and name to the
 * caller's callback and then closes the popup.
 */
package com.pribenor.weshopandroid.information.view

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.prirovia.common.utils.SizeUtil
import com.pribenor.weshopandroid.information.R
import com.pribenor.weshoplib.view.BasePopupWindow

/**
 * Popup that lists the given tags; clicking one reports it to the callback and dismisses the popup.
 */
class TagPopWindow(context: Context, list:List<ItemInfo>, callback:SelectTagCallback):BasePopupWindow() {

    lateinit var mContext: Context

    init {
        // Must be set before the loop below, because createBaseFlexItemTextView reads mContext and
        // an unset lateinit property would throw.
        mContext = context
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        contentView = inflater.inflate(R.layout.info_popwindow_add_news_tag,null)
        val flexBox = contentView.findViewById<FlexboxLayout>(R.id.fbl_container)
        // Clears any views the inflated layout already holds, so only the given tags appear.
        flexBox.removeAllViews()

        list.forEachIndexed {
                index, itemInfo ->


            val params = FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            val tag = createBaseFlexItemTextView()
            tag.text = itemInfo.name
            tag.setOnClickListener {
                callback.callback(itemInfo.id, itemInfo.name)
                dismiss()
            }
            // Puts 6dp on each side, converted to pixels for the screen density, so neighbouring
            // tags sit 12dp apart on the same row.
            val left = SizeUtil.dip2px(mContext, 6.0f)
            val right = SizeUtil.dip2px(mContext, 6.0f)
            val bottom = 0
            val top = 0
            params.setMargins(left, top, right, bottom)

            flexBox.addView(tag,params)
        }

    }

    private fun createBaseFlexItemTextView(): TextView {
        val textView = TextView(mContext)
        textView.textSize = 11f
        textView.setTextColor(mContext.resources.getColor(R.color.color_theme))
        // These padding values are raw pixels, not dp like the margins, so tag size varies with
        // screen density.
        textView.setPadding(30, 8, 30, 8)
        textView.setBackgroundResource(R.drawable.info_shape_news_lable_tag)
        textView.gravity = Gravity.CENTER
        return textView
    }

    class ItemInfo(var id:Int, var name:String)

    interface SelectTagCallback {
        fun callback(id:Int, name:String)
    }


}
