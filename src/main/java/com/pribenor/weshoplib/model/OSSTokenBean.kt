/*
 * Extends BaseVo; unlike the OCR beans, data is a var, so its OSSTokenInfo can be replaced.
 */
package com.pribenor.weshoplib.model

data class OSSTokenBean(
    var data: OSSTokenInfo
) : BaseVo()
