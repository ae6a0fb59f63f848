/*
 * Pairs an integer total with a mutable list of item records that can be changed in place.
 */
package com.pribenor.weshoplib.model

data class HomeList constructor(
    val total: Int,
    val list: MutableList<HomeListInfo>
)
