/*
 * Wraps a list of MyTaskData entries as data, extending BaseVo.
 */
package com.pribenor.weshoplib.model

data class MyTaskBean(val data: List<MyTaskData>) : BaseVo()
