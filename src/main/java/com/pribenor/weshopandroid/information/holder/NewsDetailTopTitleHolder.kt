/*
 * Fills the detail page's header row from whichever object the adapter binds, checking the types
 * in order: HomeListInfo, then DraftData, then HElement. Drafts read the signed-in profile from
 * GlobalState.userInfo at bind time, so a null profile leaves name and signature blank.
 */
package com.pribenor.weshopandroid.information.holder

import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.information.R
import com.pribenor.weshoplib.model.DraftData
import com.pribenor.weshoplib.model.HomeListInfo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.GlideUtil
import io.github.sydelor.richeditor.html.HElement

/**
 * Header of the news detail page. A published item supplies its own author name, signature and
 * avatar. A draft is shown with the signed-in user's profile instead. A heading of the body shows
 * as a title.
 */
class NewsDetailTopTitleHolder(view: View, adapter: BaseRvFooterAdapter) :
    BaseViewHolder(view, adapter) {
    override fun update(obj: Any?, position: Int) {
        if(obj is HomeListInfo){
            itemView.findViewById<TextView>(R.id.tv_title_name).text = obj.title
            itemView.findViewById<TextView>(R.id.tv_agent_name).text = obj.agentName
            itemView.findViewById<TextView>(R.id.tv_signature).text = obj.signature
            GlideUtil.loadAvatar(itemView.context!!, obj.agentAvatar, itemView.findViewById(R.id.iv_avatar))
        }else if(obj is DraftData){
            itemView.findViewById<TextView>(R.id.tv_title_name).text = obj.title
            itemView.findViewById<TextView>(R.id.tv_agent_name).text = GlobalState.userInfo?.nickName
            itemView.findViewById<TextView>(R.id.tv_signature).text = GlobalState.userInfo?.signature
            // The avatar load also receives null when there is no profile; how that shows depends
            // on GlideUtil.
            GlideUtil.loadAvatar(itemView.context!!, GlobalState.userInfo?.avatar, itemView.findViewById(R.id.iv_avatar))

        }else if(obj is HElement){
            // Html.fromHtml turns the element's markup into styled text, so tags show as
            // formatting rather than as literal characters.
            itemView.findViewById<TextView>(R.id.tv_title_name).text = Html.fromHtml(obj.html)
        }
    }

    override fun reset() {
    }

    companion object {
        /**
         * Inflates the head layout against the given parent and wraps it in a new holder that
         * shares the adapter.
         */
        fun create(view: ViewGroup, adapter: BaseRvFooterAdapter): NewsDetailTopTitleHolder {
            return NewsDetailTopTitleHolder(
                inflateItemView(
                    R.layout.info_item_news_detail_head,
                    view
                ), adapter
            )
        }
    }
}
