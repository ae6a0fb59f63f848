/*
 * Holds id, agentId and notice; signImg is optional, reassignable and starts null.
 */
package com.pribenor.weshoplib.model

data class MiniProgramData(
    val id: Int,
    val agentId: Long,
    val notice: String,
    var signImg: String? = null
)
