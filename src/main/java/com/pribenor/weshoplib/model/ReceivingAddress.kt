/*
 * Holds an editable address whose ids default to -1 and text to empty strings, so a no-argument
 * instance can be built; Serializable allows Java serialization.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

data class ReceivingAddress(
    val addressId: Int = -1,
    var addressee: String = "",
    var phone: String = "",
    var address: String = "",
    var isDefault: Int = 0,
    var provId: Int = -1,
    var provName: String = "",
    var cityId: Int = -1,
    var cityName: String = "",
    var districtId: Int = -1,
    var districtName: String = ""
) : Serializable
