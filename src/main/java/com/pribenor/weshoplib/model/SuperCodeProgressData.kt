/*
 * Plain value holder for one application's progress entry, with data-class equality, copy and
 * toString over all seven fields.
 */
package com.pribenor.weshoplib.model

/**
 * updateUrl is the only var and has a default, so callers may omit it and set it later.
 */
data class SuperCodeProgressData(
    val mercName: String,               //供应商名
    val userName: String,               //申请人
    val mobile: String,                 //联系方式
    val submitTime: String,             //申请时间
    val checkStatus: SuperCodeCheckStatus,          //审核状态
    val remark: String,                 //申请原因
    var updateUrl: String = ""           //进度跳转
)
