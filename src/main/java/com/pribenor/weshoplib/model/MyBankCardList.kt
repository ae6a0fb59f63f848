/*
 * Holds one bank card record, including owner, bank, phone, image, binding and validity details,
 * all stored as strings. It implements Serializable, so Java serialization can write the whole
 * card.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

data class MyBankCardList(
    val cardId: String,
    val agentId: String,
    val ownerName: String,
    val idCard: String,
    val accountNumber: String,
    val bankId: String,
    val bankName: String,
    val phone: String,
    val cardFrontImg: String,
    val handCardImg: String,
    val bindingStatus: String,
    val ip: String,
    val createDate: String,
    val cardType: String,
    val validDate: String,
    val cnv2: String,
    val icon: String
) :Serializable
