/*
 * Carries a mutable ArrayList of ReceivingAddress entries, typed as a BaseVo subclass.
 */
package com.pribenor.weshoplib.model

data class AddressListBean(val data: ArrayList<ReceivingAddress>) : BaseVo()
