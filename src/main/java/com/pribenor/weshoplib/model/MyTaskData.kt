/*
 * Holds one task's display fields and progress counts; only aitrStatus can change after
 * construction.
 */
package com.pribenor.weshoplib.model

data class MyTaskData(
    val aitId: String,
    val aitIcon: String,
    val aitName: String,
    val aitDesc: String,
    val aitIntegral: String,
    val aitTarget: Int,
    val aitrCount: Int,
    var aitrStatus: Int
)
