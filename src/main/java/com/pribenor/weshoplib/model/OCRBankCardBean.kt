/*
 * Extends BaseVo and nests a non-null OCRBankCardInfo under the data property.
 */
package com.pribenor.weshoplib.model

data class OCRBankCardBean(
    val data: OCRBankCardInfo
) : BaseVo()
