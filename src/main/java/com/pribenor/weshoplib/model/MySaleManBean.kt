/*
 * Wraps a MySaleManData payload as the data field of a BaseVo subclass.
 */
package com.pribenor.weshoplib.model

data class MySaleManBean(val data: MySaleManData) : BaseVo()
