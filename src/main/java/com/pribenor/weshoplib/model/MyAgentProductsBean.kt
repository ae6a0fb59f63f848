/*
 * Extends BaseVo with the agent product data held in data.
 */
package com.pribenor.weshoplib.model

data class MyAgentProductsBean(
    val data: MyAgentProductData
) : BaseVo()
