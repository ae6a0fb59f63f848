/*
 * Holds the full detail record for one product as a data class implementing java.io.Serializable,
 * so an instance can be written and restored through Java serialization. Being a data class, it
 * derives equals, hashCode, toString and copy from every constructor property listed below.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

/**
 * Only signType has a default, so every other argument must be passed when building an instance.
 * referenceAgentId is the only nullable property. The var properties (the status codes, supplier
 * id and name, prices, smallImgUrl, signType and share) can be changed after construction. Because
 * they take part in equals and hashCode, changing one alters comparisons and hash-based lookups
 * for that instance.
 */
data class ProductDetailInfo(
                             val id : Int ,
                             val name : String ,
                             val imgUrl : String ,
                             val introduction : String ,
                             val categoryName : String ,
                             val createDate : Long,
                             val lastModifiedDate : Long,
                             val categoryId : Int ,
                             val hasInferior : Boolean ,
                             var agentStatus : Int ,
                             val myImGroupId : String ,
                             val hasAgent : Boolean ,
                             val hasSuperiorOfThisProduct : Boolean ,
                             val invitationCode : String ,
                             val shareUrl : String ,
                             val referenceAgentId: Int?,
                             val referenceAgentNickname: String,
                             var authenticationStatus : Int,
                             val isConsultant : Boolean,
                             val isRecommendedAgent : Boolean,
                             var consultantApplicationStatus : Int,
                             var recommendedAgentApplicationStatus : Int,
                             var supplierId : Int,
                             var supplierName : String,
                             val supplierIcon : String,
                             val supplierImg : String,
                             val supplierMsg : String,
                             var salePrice : Float,
                             var price : Float,
                             var smallImgUrl : String,
                             var signType : String = "Cannot_sign",
                             val agreementLink : String,
                             var share : Boolean,
                             val productType : String,
                             val desciption : String,
                             val imgUrlJson : String,
                             val shareShenkar: String,
                             val shareBuy: String,
                             val preferentialQuantity: Int

): Serializable {
}
