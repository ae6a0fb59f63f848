/*
 * Extends BaseVo and carries a non-null MyFollowData payload in data.
 */
package com.pribenor.weshoplib.model

data class MyFollowsBean(
    val data: MyFollowData
) : BaseVo()
