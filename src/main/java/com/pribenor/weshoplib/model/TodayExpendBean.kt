/*
 * Extends BaseVo with a single TodayExpendInfo payload held in data.
 */
package com.pribenor.weshoplib.model

data class TodayExpendBean(
    val data: TodayExpendInfo
):BaseVo()
