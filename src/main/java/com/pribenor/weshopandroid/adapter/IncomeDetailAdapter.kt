package com.pribenor.weshopandroid.adapter

import android.view.ViewGroup
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.holder.wallet.IncomeDetailHolder
import com.pribenor.weshopandroid.holder.wallet.SuperCodeIncomeDetailHolder
import com.pribenor.weshoplib.model.IncomeDetailInfo
import com.pribenor.weshoplib.model.SuperCodeIncomeRecords

/**
 * Income rows (IncomeDetailInfo, or SuperCodeIncomeRecords of the super code income), paged and
 * grouped by month: a row's section is its year and month (yyyyMM as a number, from the month and
 * year its fragment set), and the first row of a section shows the month header. A row tap sends
 * the row's item and position to the UIEventInterface.
 */
class IncomeDetailAdapter(uiEventInterface: UIEventInterface, loadMore: BaseRvFooterAdapter.LoadMore? = null) :
    BaseRvFooterAdapter(uiEventInterface, loadMore) {

    override fun getItemViewTypeAfterFooter(position: Int): Int =
        if (dataList[position] is SuperCodeIncomeRecords) TYPE_SUPER_CODE else TYPE_INCOME

    override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder =
        when (viewType) {
            TYPE_SUPER_CODE -> SuperCodeIncomeDetailHolder.create(parent!!, this)
            else -> IncomeDetailHolder.create(parent!!, this)
        }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // set on each bind: a recycled row's reset drops it
        if (position < dataList.size) {
            holder.itemView.setOnClickListener { event(dataList[position], position) }
        }
    }

    /** The month of the row at position, as year * 100 + month. */
    fun getSectionForPosition(position: Int): Int = when (val item = dataList[position]) {
        is IncomeDetailInfo -> item.year * 100 + item.month
        is SuperCodeIncomeRecords -> item.year * 100 + item.month
        else -> -1
    }

    /** The first row of that month, or -1 when no row has it. */
    fun getPositionForSection(section: Int): Int =
        dataList.indices.firstOrNull { getSectionForPosition(it) == section } ?: -1

    private companion object {
        const val TYPE_INCOME = 0
        const val TYPE_SUPER_CODE = 1
    }
}
