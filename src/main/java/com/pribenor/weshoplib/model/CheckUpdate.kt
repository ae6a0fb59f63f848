/*
 * Subclass of BaseVo whose data field holds exactly one CheckUpdateInfo value.
 */
package com.pribenor.weshoplib.model

data class CheckUpdate(val data: CheckUpdateInfo) : BaseVo()
