package com.pribenor.weshoplib.model

/**
 * 大老板信息，包括标题和内容
 */
data class BigBossBean(val data: BigBossInfo)
