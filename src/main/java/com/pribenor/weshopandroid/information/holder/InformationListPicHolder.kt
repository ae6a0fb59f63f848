/*
 * Binds one HomeListInfo entry to a list row that shows the author's avatar and name, a relative
 * creation time, the title, the read count, an optional picture grid and a like control. create
 * inflates the row layout without attaching it to the parent, and update fills every view from the
 * entry. Taps go back through the adapter's event method as a Msg carrying the entry and the
 * position, where code 0 marks a row tap and code 1 marks a like tap.
 */
package com.pribenor.weshopandroid.information.holder

import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.information.R
import com.pribenor.weshoplib.model.HomeListInfo
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.Msg
import com.pribenor.weshoplib.util.TimeUtil
import com.pribenor.weshoplib.view.MultiPicLayout

/**
 * <pre>
 *     desc   : 资讯——列表多图holder
 * </pre>
 */
class InformationListPicHolder(view: View, adapter: BaseRvFooterAdapter) :
        BaseViewHolder(view, adapter) {


    override fun update(data: Any?, position: Int) {

        val bean = data as HomeListInfo
        val context = itemView.context
        val avatar = bean.agentAvatar
        val ivAvatar = itemView.findViewById<ImageView>(R.id.iv_avatar)
        GlideUtil.loadAvatar(context, avatar, ivAvatar)

        itemView.findViewById<TextView>(R.id.tv_name).text = bean.agentName


        itemView.findViewById<TextView>(R.id.tv_time).text = TimeUtil.getRecentlyTime(bean.createDate)
        itemView.findViewById<TextView>(R.id.tv_content).text = bean.title
        itemView.findViewById<TextView>(R.id.tv_read).text = bean.readingCount.toString() + "人阅读"
        // bean.img holds comma-separated image URLs, so "a.jpg,b.jpg" becomes two entries for the
        // grid. An empty string hides the grid instead, and the else branch hides it again when a
        // reused row had shown pictures.
        if (bean.img.isNotEmpty()) {
            // 解析图片列表
            val imgList = bean.img.split(",")
            itemView.findViewById<MultiPicLayout>(R.id.multi_pic_layout).setImageList(imgList.toList())
            itemView.findViewById<MultiPicLayout>(R.id.multi_pic_layout).visibility = View.VISIBLE
        } else {
            itemView.findViewById<MultiPicLayout>(R.id.multi_pic_layout).visibility = View.GONE
        }

        // A count of zero shows the 点赞 label instead of the number 0.
        itemView.findViewById<TextView>(R.id.tv_like).text = if (bean.likeNum == 0) {
            "点赞"
        } else {
            bean.likeNum.toString()
        }


        if (bean.islike) {
            // setCompoundDrawables draws nothing unless bounds are set, so each icon is sized to
            // its own minimum width and height before it is placed at the left of the like text.
            var drawable = ContextCompat.getDrawable(itemView.context, R.mipmap.info_like)
            if(drawable!=null) {
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            }
            itemView.findViewById<TextView>(R.id.tv_like).setCompoundDrawables(drawable, null, null, null)
        } else {
            val drawable = ContextCompat.getDrawable(itemView.context, R.mipmap.info_unlike)
            if(drawable!=null) {
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            }
            itemView.findViewById<TextView>(R.id.tv_like).setCompoundDrawables(drawable, null, null, null)

        }

        // Listeners are replaced on each bind, so the captured bean and position match the data of
        // this bind and not an earlier one.
        itemView.setOnClickListener {
            mAdapter.event(Msg(0, obj1 = bean), position)
        }
        itemView.findViewById<TextView>(R.id.tv_like).setOnClickListener {
            mAdapter.event(Msg(1, obj1 = bean), position)
        }
    }

    companion object {

        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter): InformationListPicHolder {
            val layout = R.layout.info_item_list_pic
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            return InformationListPicHolder(view, adapter)
        }

    }


}
