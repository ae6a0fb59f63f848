package com.prirovia.common.http

/**
 * 错误返回
 */
data class ErrorVo(val code: Int, val msg: String)
