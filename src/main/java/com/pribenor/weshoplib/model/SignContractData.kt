/*
 * Groups a file detail URI, a list of per-signer links and a document id.
 */
package com.pribenor.weshoplib.model

data class SignContractData(
        val fileDetailUri: String,
        val signnerUri: List<SignContractUri>,
        val documentId:String
)
