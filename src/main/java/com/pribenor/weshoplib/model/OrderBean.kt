/*
 * Wraps a single OrderData value in a BaseVo subclass.
 */
package com.pribenor.weshoplib.model

data class OrderBean(val data: OrderData): BaseVo()
