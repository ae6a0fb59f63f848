/*
 * Pairs a total count with a read-only List of MembersInfo entries.
 */
package com.pribenor.weshoplib.model

data class InferiorsInfo(
    val total:Int,
    val list:List<MembersInfo>
)
