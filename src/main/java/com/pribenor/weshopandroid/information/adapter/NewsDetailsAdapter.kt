/*
 * An adapter for an article detail page. Each update replaces the whole list, which mixes a header
 * object (HomeListInfo or DraftData) with parsed HTML elements. getItemViewTypeAfterFooter assigns
 * each element a view type from its class, and onCreateViewHolderAfterFooter turns that type into
 * the matching holder.
 */
package com.pribenor.weshopandroid.information.adapter

import android.view.ViewGroup

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.information.holder.HtmlImgHolder
import com.pribenor.weshopandroid.information.holder.HtmlParagraphViewHolder
import com.pribenor.weshopandroid.information.holder.NewsDetailTopTitleHolder
import com.pribenor.weshoplib.model.DraftData
import com.pribenor.weshoplib.model.HomeListInfo

import io.github.sydelor.richeditor.html.HElement
import io.github.sydelor.richeditor.html.ImgElement

class NewsDetailsAdapter(
    uiEventInterface: UIEventInterface,
    loadMore: BaseRvFooterAdapter.LoadMore? = null
) : BaseRvFooterAdapter(uiEventInterface, loadMore) {
    /**
     * The view-type codes used only between the type lookup and holder creation.
     */
    private val TYPE_NEWS_DETAIL_HEAD = 1
    private val ITEM_IMAGE = 2
    private val ITEM_PARAGRAPH = 3
    private val ITEM_HEADING = 4


    override fun update(obj: Any?, hasMore: Boolean) {
        dataList.clear()
        dataList.addAll(obj as Collection<Any>)
        notifyByFooter(hasMore)
    }

    /**
     * Checks run top to bottom. For example, the list [DraftData, paragraph element, ImgElement]
     * yields the types 1, 3, 2. Any class not matched here counts as a paragraph.
     */
    override fun getItemViewTypeAfterFooter(position: Int): Int = when (dataList[position]) {
        is HomeListInfo, is DraftData -> TYPE_NEWS_DETAIL_HEAD
        is ImgElement -> ITEM_IMAGE
        is HElement -> ITEM_HEADING
        else -> ITEM_PARAGRAPH
    }

    /**
     * The header, image and paragraph types each build their own holder, and parent is asserted
     * non-null.
     */
    override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return if (viewType == TYPE_NEWS_DETAIL_HEAD) {
            NewsDetailTopTitleHolder.create(parent!!, this)!!
        } else if (viewType == ITEM_IMAGE) {
            HtmlImgHolder.create(parent!!, this)!!
        } else if (viewType == ITEM_PARAGRAPH) {
            HtmlParagraphViewHolder.create(parent!!, this)!!
        } else {
            NewsDetailTopTitleHolder.create(parent!!, this)!!
        }
    }


}
