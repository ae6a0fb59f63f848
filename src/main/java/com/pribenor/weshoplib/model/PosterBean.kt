/*
 * Carries a mutable java.util.ArrayList of strings in data and extends BaseVo.
 */
package com.pribenor.weshoplib.model

import java.util.ArrayList

data class PosterBean(val data: ArrayList<String>): BaseVo()
