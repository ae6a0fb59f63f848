package com.pribenor.weshoplib.model

/**
 * 今日销售额排行
 */
data class SaleRankingListBean(val data: SaleRankData): BaseVo()
