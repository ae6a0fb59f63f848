/*
 * Carries a read-only List of ProductAgentInfo in data and extends BaseVo.
 */
package com.pribenor.weshoplib.model

data class ProductAgentBean(val data: List<ProductAgentInfo>) : BaseVo()
