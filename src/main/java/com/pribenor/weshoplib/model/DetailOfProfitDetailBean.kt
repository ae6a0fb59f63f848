package com.pribenor.weshoplib.model

/**
 * 收益明细详情实体类
 *
 */
data class DetailOfProfitDetailBean(
    val data: ProfitDetailInfo
) : BaseVo()
