/*
 * Extends BaseVo and nests a non-null OCRIDCardInfo under data, like the bank card bean.
 */
package com.pribenor.weshoplib.model

data class OCRIDCardBean(
    val data: OCRIDCardInfo
) : BaseVo()
