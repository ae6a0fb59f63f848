/*
 * Holds group details plus the superior agent's contact info and product list.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

/**
 * Only superiorAgentNickname is var with a default, so callers may omit or reassign it.
 */
data class GroupDetailInfo(
    val groupId: String,
    val groupAvatar: String,
    val groupName: String,
    val groupNotice: String,
    val superiorAgentId: Int,
    val productCategoryId: Int,
    var superiorAgentNickname: String = "",
    val superiorAgentRealName: String,
    val superiorAgentPhone: String,
    val superiorAgentEMail: String,
    val superiorAgentSex: Int,
    val superiorAgentProducts: List<ProductInfo>
) : Serializable
