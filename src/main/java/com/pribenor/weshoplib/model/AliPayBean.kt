/*
 * Wraps a single AliPayInfo payload in data, typed as a BaseVo subclass.
 */
package com.pribenor.weshoplib.model

data class AliPayBean(val data: AliPayInfo) : BaseVo()
