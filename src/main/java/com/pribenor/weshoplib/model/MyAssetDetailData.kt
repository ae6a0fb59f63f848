package com.pribenor.weshoplib.model

/**
 * Only income, balance and signSuperCode are required; every other figure defaults to zero.
 * Balance and withdrawal amounts are Double while income figures are Float, so compare them only
 * after converting. A null sales list differs from an empty one.
 */
data class MyAssetDetailData(
    val income: Float, //总收益
    val balance: Double,//可提现
    val salesIncome: Float = 0.00f,//销售收益
    val serveIncome: Float = 0.00f,  //服务收益
    val recommendIncome: Float = 0.00f,//推荐收益
    val todayIncome: Float = 0.00f,//今日收益
    val withdrawAmount: Double = 0.00,//已提现
    val monthWithdrawAmount: Double = 0.00,//本月已提现
    val taxes: Float = 0.00f,  //税费
    val sales: List<ProductInComeInfo>? = null,//产品列表
    val integral: Int = 0,  //积分
    val goodsRecash: Float = 0.00f,  //云货
    val shenkarRecash: Float = 0.00f,  //贝斯特
    val loanRecash: Float = 0.00f,  //云贷
    val posRecash: Float = 0.00f,  //POS
    val signSuperCode: Boolean
)
