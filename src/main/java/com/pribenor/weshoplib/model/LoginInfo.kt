/*
 * Open and not a data class, so it can be subclassed, uses reference equality, and has no
 * generated copy or toString.
 */
package com.pribenor.weshoplib.model

open class LoginInfo(
        val phone: String, val password: String,
        val cacheTime: Long
)
