/*
 * A BaseVo subclass that carries one MyProfitInfo in its data field.
 */
package com.pribenor.weshoplib.model

data class MyProfitBean(
    val data: MyProfitInfo
):BaseVo()
