/*
 * Wraps a RecruitProductData payload as its data in a response type extending BaseVo.
 */
package com.pribenor.weshoplib.model

data class RecruitProductBean(val data: RecruitProductData) : BaseVo()
