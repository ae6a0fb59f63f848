/*
 * Wraps an ImproveProfileInfo as data and extends BaseVo as its superclass.
 */
package com.pribenor.weshoplib.model

data class ImproveProfileBean(
    val data: ImproveProfileInfo
):BaseVo()
