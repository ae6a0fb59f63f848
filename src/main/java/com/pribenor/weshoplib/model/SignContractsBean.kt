/*
 * Subclass of BaseVo whose data holds one SignContractData with its signer links.
 */
package com.pribenor.weshoplib.model

data class SignContractsBean(
        val data: SignContractData
):BaseVo()
