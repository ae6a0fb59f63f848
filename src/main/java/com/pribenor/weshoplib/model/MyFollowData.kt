/*
 * Pairs a total with a list of FollowInfo, and nothing here ties total to the list's size.
 */
package com.pribenor.weshoplib.model

data class MyFollowData(
        val total: Int,
        val list: List<FollowInfo>
)
