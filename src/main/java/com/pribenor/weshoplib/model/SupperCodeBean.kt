/*
 * Response wrapper extending BaseVo whose data is a mutable ArrayList of SuperCodeData.
 */
package com.pribenor.weshoplib.model

data class SupperCodeBean (val data: ArrayList<SuperCodeData>) : BaseVo()
