/*
 * Pairs an AddressComponent with an integer cityCode, both read-only and non-null.
 */
package com.pribenor.weshoplib.model

data class ResultInfo(val addressComponent: AddressComponent, val cityCode: Int)
