/*
 * Holds one card application; timeStr alone is var and can be reassigned after construction.
 */
package com.pribenor.weshoplib.model

data class ApplyCardRecord(
    val bankLogo: String, val userName: String, val stateStr: String, val state: Int,
    val certNo: String, val bankName: String, val createTime: Long, var timeStr: String
)
