/*
 * Wraps a MyTaskData payload as the data field on BaseVo.
 */
package com.pribenor.weshoplib.model

data class GetTaskBean(val data: MyTaskData) : BaseVo()
