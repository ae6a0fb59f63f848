/*
 * Carries one brand's name, icon, sales and sharing fields, and is Serializable so it can go
 * through Java serialization.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

data class MyAgentBrandInfo(
    val name: String,
    val icon: String,
    val monthlySales: Int,
    val signNum: Int,
    val supplierId: Int,
    val adWords: String,
    val shareUrl: String
) : Serializable
