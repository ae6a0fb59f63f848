/*
 * Binds one image element of parsed article HTML to a list row: create inflates the image row
 * layout and wraps it, then update casts the bound item to ImgElement and hands its URL to
 * GlideUtil to load into the row's image view.
 */
package com.pribenor.weshopandroid.information.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.information.R
import com.pribenor.weshoplib.util.GlideUtil

import io.github.sydelor.richeditor.html.ImgElement

/**
 * <pre>
 *     desc   : 资讯HTML标签图片holder
 * </pre>
 */
class HtmlImgHolder(view: View, adapter: BaseRvFooterAdapter) :
        BaseViewHolder(view, adapter) {


    override fun reset() {
    }


    override fun update(data: Any?, position: Int) {

        val context = itemView.context
        // The cast throws if the adapter binds anything other than an ImgElement to this holder,
        // so only image elements may be routed here.
        val imgUrl = (data as ImgElement).imgUrl
        val ivAvatar = itemView.findViewById<ImageView>(R.id.iv_html_img)
        GlideUtil.loadImage(context, imgUrl, ivAvatar)

    }

    companion object {

        fun create(view: ViewGroup, adapter: BaseRvFooterAdapter): HtmlImgHolder {
            val itemView = BaseViewHolder.inflateItemView(R.layout.info_item_html_img, view)
            return HtmlImgHolder(itemView, adapter)
        }

    }


}
