/*
 * One entry of SignContractData.signnerUri, matching a phone string to a URL.
 */
package com.pribenor.weshoplib.model

data class SignContractUri(
        val phone: String,//签署人账号
        val url:String//签署链接
)
