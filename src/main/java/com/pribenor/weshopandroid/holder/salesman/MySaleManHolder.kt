/*
 * Binds one row for a MySaleManInfo: the nickname, the avatar through GlideUtil, and the last
 * login date as text from TimeUtil.getRecentlyTime. A tap on the chat icon and a tap on the whole
 * row each call the adapter's event method, with code 1 and code 2. Both carry the record in obj1
 * and the bound position.
 */
package com.pribenor.weshopandroid.holder.salesman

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

/**
 * Description: <创客>
 */
class MySaleManHolder constructor(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {
    companion object {
        fun create(viewGroup: ViewGroup, adapter: BaseRvFooterAdapter): MySaleManHolder {
            return MySaleManHolder(inflateItemView(R.layout.item_my_saleman, viewGroup), adapter)
        }
    }

    override fun update(obj: Any?, position: Int) {
        val data = obj as MySaleManInfo
        itemView.findViewById<TextView>(R.id.tv_name).setText(data.agentNickname)
        GlideUtil.loadAvatar(itemView.context, data.agentAvatar, itemView.findViewById(R.id.iv_avatar))
        // lastLoginDate is passed to TimeUtil as it is, and the returned text is shown without
        // change.
        itemView.findViewById<TextView>(R.id.tv_recent_login_time).setText(TimeUtil.getRecentlyTime(data.lastLoginDate))
        // Event 1: chat
        itemView.findViewById<ImageView>(R.id.iv_chat).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mAdapter.event(Msg(1, obj1 = data), position)
            }
        })
        // Event 2: detail
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mAdapter.event(Msg(2, obj1 = data), position)
            }
        })
    }

    /**
     * Nothing is cleared here, because update overwrites every text, the image and both listeners.
     */
    override fun reset() {

    }
}
