/*
 * Model with one integer status field; its status codes are not defined here.
 */
package com.pribenor.weshoplib.model

data class SignInfo(
        val status: Int
)
