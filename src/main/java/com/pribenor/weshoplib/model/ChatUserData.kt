/*
 * Immutable profile of one user: agent type, fan and follower counts, signature, nickname, avatar
 * and a list of agents.
 */
package com.pribenor.weshoplib.model

import java.util.ArrayList

data class ChatUserData(
    val agentType: String,
    val fansNum: Int,
    val signature: String,
    val followerNum: Int,
    val nickName: String,
    val avatar: String,
    val agents: ArrayList<AgentsInfo>
)
