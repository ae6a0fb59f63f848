/*
 * Holds the products as a mutable ArrayList of MyAgentDataInfo items.
 */
package com.pribenor.weshoplib.model

data class RecruitProductData(val products: ArrayList<MyAgentDataInfo>)
