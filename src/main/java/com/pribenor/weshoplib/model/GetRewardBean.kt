/*
 * Wraps a GerRewardData payload as the data field on BaseVo.
 */
package com.pribenor.weshoplib.model

data class GetRewardBean(val data: GerRewardData) : BaseVo()
