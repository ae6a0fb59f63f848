/*
 * Wraps a MyRepertoryData payload as the data field of a BaseVo subclass.
 */
package com.pribenor.weshoplib.model

data class MyRepertoryBean(val data: MyRepertoryData) : BaseVo()
