/*
 * Holds one income record, with product, transaction, amount and date fields; it implements
 * Serializable, so instances can go through Java serialization.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

/**
 * Only month, year, curMonth and curYear are var, so they alone can be reassigned after
 * construction.
 */
data class IncomeDetailInfo(
    val id:Long,
    val productId:Long,
    val transactionId:String,
    val agentId:Int,
    val type:String,
    val transactionAmount:String,
    val balance:Float,
    val productName:String,
    val productImgUrl:String,
    val imgUrlJson:String,
    val income:Float,
    val incomeType:String,
    val createDate:Long,
    val smallImgUrl:String,
    var month:Int,
    var year:Int,
    var curMonth:Int,
    var curYear:Int
):Serializable
