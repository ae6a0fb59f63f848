/*
 * Wraps the ApplyCardTotalInfo counts as data in a BaseVo subclass.
 */
package com.pribenor.weshoplib.model

data class ApplyCardTotalBean(val data: ApplyCardTotalInfo) :
    BaseVo()
