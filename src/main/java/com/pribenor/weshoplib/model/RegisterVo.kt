/*
 * Response type extending BaseVo whose data payload is one non-null String.
 */
package com.pribenor.weshoplib.model

data class RegisterVo(val data: String) : BaseVo()
