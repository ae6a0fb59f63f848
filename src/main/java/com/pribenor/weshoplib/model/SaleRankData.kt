/*
 * Holds the saleRank entries as a read-only List of RankingListInfo.
 */
package com.pribenor.weshoplib.model

data class SaleRankData(    val saleRank: List<RankingListInfo>)
