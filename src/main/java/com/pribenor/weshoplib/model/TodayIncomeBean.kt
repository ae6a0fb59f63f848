/*
 * Extends BaseVo with a list of TodayIncomeInfo in data, and is Serializable like its elements.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

data class TodayIncomeBean(
    val data: List<TodayIncomeInfo>
):BaseVo(),Serializable
