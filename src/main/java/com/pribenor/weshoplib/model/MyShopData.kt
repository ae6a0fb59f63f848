/*
 * Holds a shop's counts, nickname, show flag and the bannerlink, bannerimg and promotedatalink
 * strings as one immutable value.
 */
package com.pribenor.weshoplib.model

data class MyShopData(
    val agentType: String,
    val salesmanNum: Int,
    val signProNum: Int,
    val nickname: String,
    val monthTranNum: Int,
    val show: Int,
    val bannerlink: String,
    val bannerimg: String,
    val promotedatalink: String
)
