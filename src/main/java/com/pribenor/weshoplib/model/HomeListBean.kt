/*
 * Wraps a HomeList payload in a BaseVo response through its data field.
 */
package com.pribenor.weshoplib.model

data class HomeListBean constructor(
    val data: HomeList
): BaseVo()
