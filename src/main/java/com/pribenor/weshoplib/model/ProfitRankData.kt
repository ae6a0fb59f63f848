/*
 * Wraps a mutable list of RankingListInfo entries under profitRank.
 */
package com.pribenor.weshoplib.model

data class ProfitRankData(val profitRank:MutableList<RankingListInfo>)
