/*
 * Subclass of BaseVo whose data holds a list of SelectProductTypeInfo items.
 */
package com.pribenor.weshoplib.model

data class SlectProductTypeListBean(
        val data: List<SelectProductTypeInfo>
):BaseVo()
