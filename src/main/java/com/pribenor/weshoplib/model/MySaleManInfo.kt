/*
 * Describes one agent by identity, contact details, wholesale volume, profit and last login time,
 * all with defaults.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

/**
 * Every parameter has a default, so this can be built with no arguments; agentId starts at -1, and
 * only agentNickname and realName accept null.
 */
data class MySaleManInfo(var agentId: Int = -1,
                         var agentNickname: String? = "",
                         var agentAvatar: String = "",
                         var wholesaleVolume: Int = 0,
                         var profit: Float = 0.0f,
                         val lastLoginDate: Long = 0,
                         var address: String = "",
                         var uuid: String = "",
                         var phone: String = "",
                         var realName: String? = ""
) : Serializable{
}
