/*
 * Pairs a String status with a ResultInfo result; neither can be reassigned.
 */
package com.pribenor.weshoplib.model

data class LocationBean(
        val status: String,
        val result: ResultInfo
)
