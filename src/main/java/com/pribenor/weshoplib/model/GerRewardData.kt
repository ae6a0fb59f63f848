/*
 * Holds an Int integral together with one MyTaskData task value.
 */
package com.pribenor.weshoplib.model

data class GerRewardData(
    val integral: Int,
    val task: MyTaskData
)
