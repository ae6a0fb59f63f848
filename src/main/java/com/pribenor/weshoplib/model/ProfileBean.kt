/*
 * Extends BaseVo with a single non-null ProfileInfo held in data.
 */
package com.pribenor.weshoplib.model

data class ProfileBean(
    val data: ProfileInfo
) : BaseVo()
