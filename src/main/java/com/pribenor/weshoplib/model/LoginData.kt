/*
 * Read-only pair of the needImproveProfile flag and a String token, compared by value.
 */
package com.pribenor.weshoplib.model

data class LoginData(
    val needImproveProfile: Boolean,
    val token: String
)
