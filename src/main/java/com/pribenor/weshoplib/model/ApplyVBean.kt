package com.pribenor.weshoplib.model

/**
 * 开通v功能
 */
data class ApplyVBean(val data: ApplyVInfo) : BaseVo()
