package com.pribenor.weshoplib.model

/**
 * 背景图title对应的内容bean.class
 */
data class BigBossInfo(val enterpriseInfo: String, val salesmanNo: Int, val supplierIntro: String,val title: String)
