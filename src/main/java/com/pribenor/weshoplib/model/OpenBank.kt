/*
 * Wraps a mutable list of bank entries in a BaseVo subclass.
 */
package com.pribenor.weshoplib.model

data class OpenBank(val data: MutableList<OpenBankList>): BaseVo()
