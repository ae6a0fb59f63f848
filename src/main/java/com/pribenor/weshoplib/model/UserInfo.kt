/*
 * Carries one user's profile as a Java-serializable record; region fields default to empty names
 * with -1 ids when not supplied.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

/**
 * Generated equals, hashCode and copy use every property, including the mutable ones.
 */
data class UserInfo(
    val id: Int,
    val nickName: String,
    var avatar: String,
    var sex: Int,
    var signature: String,
    val email: String ,
    val emailStatus: Int ,
    var phone: String,
    val shareURL: String,
    var role: Int,
    var authenticationStatus: Int,
    var provinceName: String="" ,
    var provinceId: Int=-1,
    var cityName: String="",
    var cityId: Int=-1,
    var districtName: String="",
    var districtId: Int=-1,
    var agentType: String,
    var referrals: Int=0,
    var isBindWeixin:Int,
    var weixinNickname:String,
    var allowLook:Int=0,
    var extendType:Int=0,
    var firstLogin:Int=0

) : Serializable
