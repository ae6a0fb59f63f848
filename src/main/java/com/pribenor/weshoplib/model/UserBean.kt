/*
 * Extends BaseVo with a single UserInfo payload held in data.
 */
package com.pribenor.weshoplib.model

data class UserBean(
    val data: UserInfo
):BaseVo()
