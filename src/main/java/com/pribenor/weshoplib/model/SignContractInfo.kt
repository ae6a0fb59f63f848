/*
 * Single-field model whose only value is the hasReference Boolean.
 */
package com.pribenor.weshoplib.model

data class SignContractInfo(
    val hasReference:Boolean                            //是否有合同参考对象
)
