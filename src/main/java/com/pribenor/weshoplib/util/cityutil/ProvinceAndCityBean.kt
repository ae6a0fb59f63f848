/*
 * Holds a chosen province and city by name and code; the county fields start empty and are mutable
 * so they can be set afterwards.
 */
package com.pribenor.weshoplib.util.cityutil

data class ProvinceAndCityBean(
    val provinceName: String,
    val provinceCode: String,
    val cityName: String,
    val cityCode: String,
    var countyName: String = "",
    var countyCode: String = ""
)
