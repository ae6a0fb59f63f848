/*
 * Response wrapper that extends BaseVo; its data is declared as a non-null ArrayList of
 * SuperCodeProgressData.
 */
package com.pribenor.weshoplib.model

import java.util.ArrayList

data class SuperCodeProgressBean(val data: ArrayList<SuperCodeProgressData>) : BaseVo()
