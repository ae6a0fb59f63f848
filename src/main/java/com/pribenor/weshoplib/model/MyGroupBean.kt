/*
 * Extends BaseVo, and data defaults to null, so readers must null-check it before use.
 */
package com.pribenor.weshoplib.model

data class MyGroupBean(
    val data: MyGroupData? = null
) : BaseVo()
