/*
 * Wraps a BaseProfitInfo payload in its data property and extends BaseVo.
 */
package com.pribenor.weshoplib.model

data class ProfitBean(val data: BaseProfitInfo): BaseVo()
