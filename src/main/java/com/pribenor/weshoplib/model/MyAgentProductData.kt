/*
 * Carries the superior agent's nickname and ID, my identity type and my agent products.
 */
package com.pribenor.weshoplib.model

data class MyAgentProductData(
    val superiorAgentNickname: String,    //上级昵称
    val superiorAgentId: Int, //上级ID
    val agentType: String, // 我的身份:自己
    val agentProducts: List<MyAgentProductInfo>  //我的代理产品
)
