/*
 * Immutable holder that pairs an image string with a serial number.
 */
package com.pribenor.weshoplib.model

data class SuperCodeData(val superCodeImg: String, val serialNo: String)
