/*
 * Holds one integer authenticationStatus in a data class with value equality.
 */
package com.pribenor.weshoplib.model

data class ImproveProfileInfo(
    val authenticationStatus: Int
)
