/*
 * Read-only record of three Int fields, compared by value in equals.
 */
package com.pribenor.weshoplib.model

data class JoinGroupInfo(
    val superiorAgentId: Int,
    val productCategoryId: Int,
    val superiorCount: Int
)
