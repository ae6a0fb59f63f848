/*
 * Binds a contact row for either an AgentsInfo or a FollowInfo. It fills in the name, signature,
 * avatar and last-login text, and sends row clicks to the adapter's event with the item and its
 * position. Only FollowInfo rows read an agentType, which shows at most one of three tag badges
 * and narrows the name. The name's layout maxWidth is saved at construction, so a recycled row can
 * get it back when no tag applies. Any object that is not an AgentsInfo goes down the FollowInfo
 * branch.
 */
package com.pribenor.weshopandroid.im.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.utils.SizeUtil
import com.pribenor.weshopandroid.im.R
import com.pribenor.weshoplib.model.AgentsInfo
import com.pribenor.weshoplib.model.FollowInfo
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.TimeUtil
import com.pribenor.weshoplib.view.StyledTextView

class ChatRoomListHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {

    /**
     * Read once from the freshly inflated view, before any update can change it. The untagged
     * branch writes it back because recycled rows keep whatever maxWidth an earlier bind set.
     */
    private val mNameMaxWidth = view.findViewById<TextView>(R.id.tv_name).maxWidth



    override fun update(obj: Any?, position: Int) {

        if (obj is AgentsInfo) {
            val agentInfo = obj
            itemView.findViewById<TextView>(R.id.tv_name).text = agentInfo.nickName
            itemView.findViewById<TextView>(R.id.tv_signature).text = agentInfo.signature
            GlideUtil.loadAvatar(itemView.context, agentInfo.avatar, itemView.findViewById(R.id.iv_avatar))
            itemView.findViewById<TextView>(R.id.tv_recent_login_time).text = TimeUtil.getRecentlyLoginTime(agentInfo.lastLoginDate)
            // The listener captures this bind's item and position, and each bind replaces it, so a
            // recycled row reports the item it currently shows.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mAdapter.event(agentInfo, position)
                }
            })

        } else {
            // This cast throws for anything that is neither an AgentsInfo nor a FollowInfo,
            // including null.
            val agentInfo = obj as FollowInfo
            itemView.findViewById<TextView>(R.id.tv_name).text = agentInfo.nickName
            itemView.findViewById<TextView>(R.id.tv_signature).text = agentInfo.signature
            GlideUtil.loadAvatar(itemView.context, agentInfo.avatar, itemView.findViewById(R.id.iv_avatar))
            itemView.findViewById<TextView>(R.id.tv_recent_login_time).text = TimeUtil.getRecentlyLoginTime(agentInfo.lastLoginDate)
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mAdapter.event(agentInfo, position)
                }
            })

            //根据身份类型显示标签
            if (agentInfo.agentType.equals("FACTORY")){
                // Each tagged branch sets all three badges, showing one and hiding two, because a
                // recycled row may still show a badge from an earlier bind.
                itemView.findViewById<StyledTextView>(R.id.stv_big_boss_tag).visibility = View.VISIBLE
                itemView.findViewById<StyledTextView>(R.id.stv_sale_represent_tag).visibility = View.GONE
                itemView.findViewById<StyledTextView>(R.id.stv_service).visibility = View.GONE
                // Caps the name at the width SizeUtil.dip2px returns for 90f. The untagged branch
                // undoes this by restoring mNameMaxWidth.
                itemView.findViewById<TextView>(R.id.tv_name).maxWidth = SizeUtil.dip2px(itemView.context, 90f)
            }else if (agentInfo.agentType.equals("AGENT")){
                itemView.findViewById<StyledTextView>(R.id.stv_sale_represent_tag).visibility = View.VISIBLE
                itemView.findViewById<StyledTextView>(R.id.stv_service).visibility = View.GONE
                itemView.findViewById<StyledTextView>(R.id.stv_big_boss_tag).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_name).maxWidth = SizeUtil.dip2px(itemView.context, 90f)
            }else if (agentInfo.agentType.equals("CUSTOMER_SERVICE")){
                itemView.findViewById<StyledTextView>(R.id.stv_service).visibility = View.VISIBLE
                itemView.findViewById<StyledTextView>(R.id.stv_sale_represent_tag).visibility = View.GONE
                itemView.findViewById<StyledTextView>(R.id.stv_big_boss_tag).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_name).maxWidth = SizeUtil.dip2px(itemView.context, 90f)
            }else{
                // Unknown types hide every tag. The name's maxWidth goes back to its layout value.
                itemView.findViewById<StyledTextView>(R.id.stv_sale_represent_tag).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_name).maxWidth = mNameMaxWidth
                itemView.findViewById<StyledTextView>(R.id.stv_big_boss_tag).visibility = View.GONE
                itemView.findViewById<StyledTextView>(R.id.stv_service).visibility = View.GONE
            }
        }

    }

    /**
     * Empty, so nothing is cleared when a row is recycled. State from an earlier bind stays until
     * update sets it again.
     */
    override fun reset() {

    }

    companion object {
        /**
         * Inflates the contact-row layout without attaching it. The constructor then reads
         * tv_name's maxWidth from this unmodified view.
         */
        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter) : ChatRoomListHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.im_item_chat_room_list, parent, false)
            return ChatRoomListHolder(view, adapter)
        }
    }

}
