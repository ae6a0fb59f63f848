/*
 * Wraps a GroupDetailInfo payload as the data field on BaseVo.
 */
package com.pribenor.weshoplib.model

data class GroupDetailBean(val data: GroupDetailInfo) : BaseVo()
