/*
 * Wraps ApplyCardRecordData, the total and record list, in a BaseVo subclass.
 */
package com.pribenor.weshoplib.model

data class ApplyCardRecordBean(val data: ApplyCardRecordData) : BaseVo()
