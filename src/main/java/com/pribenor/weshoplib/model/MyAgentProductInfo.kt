package com.pribenor.weshoplib.model

/**
 * agentType is the only mutable field and falls back to "NORMAL" when not given, so it can be
 * reassigned after construction.
 */
data class MyAgentProductInfo(
    val id: Int,
    val name: String,//产品名
    val smallImgUrl: String, //小图
    val imgUrl: String, //详情图
    var agentType: String = "NORMAL" // 普通
)
