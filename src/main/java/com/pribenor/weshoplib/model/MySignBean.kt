/*
 * Wraps a single MySignData record as data, extending BaseVo.
 */
package com.pribenor.weshoplib.model

data class MySignBean(val data :MySignData) : BaseVo()
