/*
 * Only type is a var, so it can change after construction, unlike the other fields.
 */
package com.pribenor.weshoplib.model

data class InviteSignInfo(
        val agentNickName: String,
        val agentId: Int,
        val productId: Int,
        val productName: String,
        var type:String = ""
)
