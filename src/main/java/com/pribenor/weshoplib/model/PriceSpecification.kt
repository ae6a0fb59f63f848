package com.pribenor.weshoplib.model

import java.io.Serializable

/**
 * 出货价规格
 * @param attrId 商品属性模板关联ID
 * @param npId 营销产品ID
 * @param spec 商品规格名称
 * @param price 价格
 * @param salePrice 销售价
 * @param proId 商品ID
 * @param attrType 属性类型
 */
data class PriceSpecification(
        val attrId: Int,
        val npId: Int,
        val spec: String,
        val price: Float,
        val salePrice: Float,
        val proId: Long,
        val attrType: Int
) : Serializable
