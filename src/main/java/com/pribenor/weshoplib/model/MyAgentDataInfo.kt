/*
 * Holds one agent product record as a Java-serializable data class; proName, proId and isChecked
 * are var and can change after construction.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

/**
 * The generated equals and hashCode include the var fields, so toggling isChecked changes
 * equality. Callers may leave out shareBuy, supplierMsg, shareUrl, supplierImg and isChecked to
 * get their defaults.
 */
data class MyAgentDataInfo(
    val categoryId: Int,
    val smallImgUrl: String,
    var proName: String,
    var proId: Int,
    val signDate: Long,
    val currentPolicy: String,
    val price: Float,
    val salePrice: Float,
    val supplierName: String,
    val productType: String,
    val shareBuy: String = "",
    val desciption: String,
    val supplierMsg: String = "",
    val shareUrl: String = "www.store.example",
    val supplierImg: String = "",
    val totalSales: Int,
    val monthlySales: Int,
    val storeNum: Int,
    val agreementLink: String,
    val showPolicyUrl: String,
    val showChartUrl: String,
    val superiorId: Int,
    val ctotal: Int,
    val signType: String,
    val titlePrice: String,
    val titleTag: String,
    val id: Int,
    val name: String,
    var isChecked: Boolean = false
) : Serializable
