/*
 * Response wrapper extending BaseVo with a single non-null ThirdLoginInfo payload.
 */
package com.pribenor.weshoplib.model

data class ThirdLoginBean(
    val data: ThirdLoginInfo
): BaseVo()
