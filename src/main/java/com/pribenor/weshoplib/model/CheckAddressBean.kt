/*
 * Subclass of BaseVo that carries a list of strings in its data field.
 */
package com.pribenor.weshoplib.model

data class CheckAddressBean(val data: List<String>) : BaseVo()
