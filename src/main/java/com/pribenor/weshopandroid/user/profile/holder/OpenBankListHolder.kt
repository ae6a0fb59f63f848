/*
 * Binds one bank in the open-bank list. update shows the bank name and forwards clicks, with the
 * OpenBankList item and position, to the adapter. When the adapter is an OpenBankListAdapter, the
 * first-letter header is shown only on the row where that letter's section begins.
 */
package com.pribenor.weshopandroid.user.profile.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.user.profile.R
import com.pribenor.weshopandroid.user.profile.adapter.OpenBankListAdapter
import com.pribenor.weshoplib.model.OpenBankList

class OpenBankListHolder(view: View, val adapter: BaseRvFooterAdapter)  : BaseViewHolder(view, adapter) {
    override fun reset() {
    }

    override fun update(any: Any?, position: Int) {
        // Any object that is not an OpenBankList, including null, throws ClassCastException here.
        val openBankEntity =  any as OpenBankList
        //设置银行名称
        itemView.findViewById<TextView>(R.id.tv_openbankname).text = openBankEntity.bankName
        //设置点击事件
        itemView.setOnClickListener  {
            mAdapter.event(openBankEntity, position)
        }

        // With any other adapter type, tv_mtitle keeps whatever visibility the layout or an
        // earlier bind gave it.
        if (adapter is OpenBankListAdapter) {
            //获取当前position所在组的首字母
            val section = (adapter as OpenBankListAdapter).getSectionForPosition(position)
            //通过首字母的position来判断是否显示
            if (position == (adapter as OpenBankListAdapter).getPositionForSection(section)) {
                itemView.findViewById<TextView>(R.id.tv_mtitle).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_mtitle).text = openBankEntity.firstLetter
            } else {
                itemView.findViewById<TextView>(R.id.tv_mtitle).visibility = View.GONE
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup,adapter: BaseRvFooterAdapter): OpenBankListHolder {
            return OpenBankListHolder(inflateItemView(R.layout.user_profile_item_openbank_list,parent),adapter)
        }
    }
}
