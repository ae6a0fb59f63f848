/*
 * Response wrapper that extends BaseVo; its data list is nullable, so readers must handle it being
 * absent.
 */
package com.pribenor.weshoplib.model

import java.util.ArrayList

data class SuperCodeMonthIncomeBean(val data: ArrayList<SuperCodeMonthIncomeData>?) : BaseVo()
