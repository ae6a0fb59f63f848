/*
 * Fills one sales-ranking row from a MySaleManInfo with sales volume, nickname, recent-login text
 * and avatar, then picks the rank badge from the adapter position. Positions 0 to 2 show a medal
 * image and later ones a 1-based number. Tapping anywhere on the row sends the adapter a Msg with
 * code 1 and the item. create inflates item_ranking_list into the given parent.
 */
package com.pribenor.weshopandroid.holder.chatroom

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.model.MySaleManInfo
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.Msg
import com.pribenor.weshoplib.util.TimeUtil

class RankingListHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {
    override fun update(obj: Any?, position: Int) {
        // Throws if obj is null or not a MySaleManInfo.
        val mySaleManInfo = obj as MySaleManInfo
        itemView.findViewById<TextView>(R.id.tv_sale_amount).text = mySaleManInfo.wholesaleVolume.toString()
        itemView.findViewById<TextView>(R.id.tv_name).text = mySaleManInfo.agentNickname
        itemView.findViewById<TextView>(R.id.tv_recent_login_time).text = TimeUtil.getRecentlyTime(mySaleManInfo.lastLoginDate)
        GlideUtil.loadAvatar(itemView.context,mySaleManInfo.agentAvatar,itemView.findViewById(R.id.iv_avatar))
        // Rows are recycled, so every branch sets the visibility of both the image and the number
        // view; otherwise a row reused for a lower rank could keep a medal.
        when(position){
            0 ->{
                itemView.findViewById<ImageView>(R.id.iv_ranking_num).setImageResource(R.mipmap.ic_first_tag)
                itemView.findViewById<TextView>(R.id.tv_ranking_num).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_ranking_num).visibility = View.VISIBLE
            }
            1 ->{
                itemView.findViewById<ImageView>(R.id.iv_ranking_num).setImageResource(R.mipmap.ic_second_tag)
                itemView.findViewById<TextView>(R.id.tv_ranking_num).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_ranking_num).visibility = View.VISIBLE
            }
            2 ->{
                itemView.findViewById<ImageView>(R.id.iv_ranking_num).setImageResource(R.mipmap.ic_third_tag)
                itemView.findViewById<TextView>(R.id.tv_ranking_num).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_ranking_num).visibility = View.VISIBLE
            }
            else ->{
                // Position is zero-based, so position 3 displays "4"; the image keeps its old
                // drawable but is hidden.
                itemView.findViewById<TextView>(R.id.tv_ranking_num).text = (position + 1).toString()
                itemView.findViewById<ImageView>(R.id.iv_ranking_num).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_ranking_num).visibility = View.VISIBLE
            }
        }
        itemView.setOnClickListener { mAdapter.event(Msg(1,obj1 = mySaleManInfo),position) }
    }

    /**
     * Left empty; all per-row state, including badge visibility, is rewritten on each update.
     */
    override fun reset() {

    }



    companion object {
        fun create(view: ViewGroup,adapter: BaseRvFooterAdapter):RankingListHolder{
            return RankingListHolder(inflateItemView(R.layout.item_ranking_list,view),adapter)
        }
    }
}
