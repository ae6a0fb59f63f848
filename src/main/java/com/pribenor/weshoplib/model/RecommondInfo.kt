package com.pribenor.weshoplib.model

/**
 * 品牌详情页 为你推荐商品
 */

data class RecommondInfo(
        val supplierName: String,//	货源来自
        val superiorName: String,//	上层代理
        val supplierId: Int,//	货源Id	根据货源来自、上层代理是否显示判断是否显示货源	是	判断：（SupplierId，SuperiorId）== 0 时隐藏此行 不为零时打开用户详情页
        val productId: Int,//	Int	商品Id		是
        val superiorId: Int//	上层代理Id		是
)
