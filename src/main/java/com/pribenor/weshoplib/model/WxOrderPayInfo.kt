/*
 * Signed string parameters for starting a WeChat payment; Serializable, so instances can be
 * written with Java serialization.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

data class WxOrderPayInfo(
    val sign: String,
    val prepayId: String,
    val partnerId: String,
    val appId: String,
    val packageValue: String,
    val timeStamp: String,
    val nonceStr: String
):Serializable
