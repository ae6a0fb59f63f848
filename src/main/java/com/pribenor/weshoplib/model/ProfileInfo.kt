/*
 * Holds one account's profile record: contact details, identity card and settlement bank data with
 * image references, business licence, authentication status and region ids with names. It
 * implements Serializable, so instances work with standard Java object serialization.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

/**
 * Every property is non-null, and only bankName is a var that can be reassigned after
 * construction.
 */
data class ProfileInfo(
    val phone: String,
    val email: String,
    val realName: String,
    val accountNature: String,
    val idCard: String,
    val idCardFrontImg: String,
    val idCardBackImg: String,
    val settleAccountName: String,
    val settleIdCard: String,
    val settleIdCardFrontImg: String,
    val settleBankAccount: String,
    val settleCardFrontImg: String,
    var bankName: String,
    val bankReservedPhone: String,
    val businessLicence: String,
    val businessLicenceFrontImg: String,
    val businessLicenceAddr: String,
    val letterOfAuthorization: String,
    val authenticationStatus: Int,
    val provinceId: Int,
    val provinceName: String,
    val cityId: Int,
    val cityName: String,
    val districtId: Int,
    val districtName: String
) : Serializable
