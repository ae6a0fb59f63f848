/*
 * Extends BaseVo with a list of bank card entries held in data.
 */
package com.pribenor.weshoplib.model

data class MyBankCard(
    val data: List<MyBankCardList>
) : BaseVo()
