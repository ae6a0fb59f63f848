/*
 * Response wrapper extending BaseVo, carrying a single SuperCodeRecordData as its data.
 */
package com.pribenor.weshoplib.model

data class SuperCodeRecordBean(val data: SuperCodeRecordData): BaseVo()
