/*
 * Pairs an Int total with a mutable list of ProfitDetailInfo records.
 */
package com.pribenor.weshoplib.model

data class ProfitDetailList(val total: Int,
                            val list: MutableList<ProfitDetailInfo>)
