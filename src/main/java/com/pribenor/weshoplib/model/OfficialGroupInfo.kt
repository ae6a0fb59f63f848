/*
 * Describes one official group, with its superior agent, product category, group notice, avatar
 * and counts of current and maximum inferiors.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

data class OfficialGroupInfo(
    val superiorAgentId: Int,            //上级代理
    val productCategoryId: Int,
    val superiorAgentNickname: String,
    val productCategoryName: String,
    val imGroupNotice: String,     //公告
    val imGroupAvatar: String,
    val inferiorsCount: Int,           //下级代理
    val maxInferiorsCount: Int,
    var isJoin: Boolean = false,
    var isSelected: Boolean = false
):Serializable
