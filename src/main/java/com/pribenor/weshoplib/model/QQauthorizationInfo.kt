/*
 * Holds an openid and access_token pair as two non-null, read-only strings.
 */
package com.pribenor.weshoplib.model

data class QQauthorizationInfo(
    val openid: String,
    val access_token: String
)
