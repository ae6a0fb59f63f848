/*
 * Shows one paragraph element of parsed article HTML as a text row: create inflates the paragraph
 * layout, and update copies the PElement text into the row's TextView and hides that view when the
 * text is empty.
 */
package com.pribenor.weshopandroid.information.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.information.R

import io.github.sydelor.richeditor.html.PElement

/**
 * <pre>
 *     desc   : 资讯HTML段落holder
 * </pre>
 */
class HtmlParagraphViewHolder(view: View, adapter: BaseRvFooterAdapter) :
        BaseViewHolder(view, adapter) {


    override fun reset() {
    }

    override fun update(data: Any?, position: Int) {


        val content = (data as PElement).text
        itemView.findViewById<TextView>(R.id.tv_html_paragraph).text = content

        // Visibility is set in both branches because holders are reused. An empty paragraph
        // collapses the row, since GONE takes no space, so a later non-empty paragraph bound to
        // the same holder must make it visible again.
        if (content.isEmpty()) {
            itemView.findViewById<TextView>(R.id.tv_html_paragraph).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.tv_html_paragraph).visibility = View.VISIBLE
        }

    }

    companion object {

        fun create(view: ViewGroup, adapter: BaseRvFooterAdapter): HtmlParagraphViewHolder {
            val itemView = BaseViewHolder.inflateItemView(R.layout.info_item_html_paragraph, view)
            return HtmlParagraphViewHolder(itemView, adapter)
        }

    }


}
