/*
 * Describes a group with its superior agent, IM group and product category.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

/**
 * Only inferiorsCount and groupName are var, so they can change after construction.
 */
data class Group(
    val productCategoryName: String,
    val superiorAgentId: Int,
    val imGroupId: String,
    val superiorAgentName: String = "",
    val imGroupAvatar: String = "",
    var inferiorsCount: Int = 0,
    var groupName: String = ""
) :
    Serializable
