/*
 * Holds the bank entries for a RecyclerView list with a footer, and maps between an entry's first
 * letter and its position. update replaces the whole list. Both section methods read each entry as
 * an OpenBankList and use the first character of its firstLetter.
 */
package com.pribenor.weshopandroid.user.profile.adapter

import android.view.ViewGroup
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.user.profile.holder.OpenBankListHolder
import com.pribenor.weshoplib.model.OpenBankList

/**
 * 名    称: 选择开户银行-Adapter
 */
class OpenBankListAdapter(uiEventInterface: UIEventInterface, l: LoadMore? = null) :
        BaseRvFooterAdapter(uiEventInterface, l) {

    override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder = OpenBankListHolder.create(parent!!, this)

    override fun update(obj: Any?, hasMore: Boolean) {
        dataList.clear()
        dataList.addAll(obj as Collection<Any>)
        notifyByFooter(hasMore)
    }

    /**
     * 获取索引的位置
     */
    fun getPositionForSection(sectionForPosition: Char): Int {
        // The scan runs from the start, so the first match wins. With firstLetter values A, B, B,
        // the letter B gives index 1, and a letter that no entry has gives -1.
        dataList.forEachIndexed { index, any ->
            if ((any as OpenBankList).firstLetter[0] == sectionForPosition) {
                return index
            }
        }
        return -1
    }

    /**
     * 返回某位置的首字母
     */
    fun getSectionForPosition(position: Int): Char = (dataList[position] as OpenBankList).firstLetter[0]


}
