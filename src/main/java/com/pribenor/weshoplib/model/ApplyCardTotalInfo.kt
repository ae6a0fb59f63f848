/*
 * Holds four application counts: all, checking, success and failed, each an Int.
 */
package com.pribenor.weshoplib.model

data class ApplyCardTotalInfo(
    val allCount: Int,
    val checkingCount: Int,
    val successCount: Int,
    val failedCount: Int
)
