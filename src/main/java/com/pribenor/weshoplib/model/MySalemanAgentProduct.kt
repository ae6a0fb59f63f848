/*
 * Holds one product's id, name, image URL, total wholesale volume and monthly sale volume, and is
 * not marked Serializable.
 */
package com.pribenor.weshoplib.model

data class MySalemanAgentProduct(val productId:String,
                                 val productName:String,
                                 val totalWholesaleVolume:Int,
                                 val smallImgUrl:String,
                                 val monthlySaleVolume:Int
)
