/*
 * One profit detail record, with myProfit, income and transactionAmount as Float and createDate as
 * Long.
 */
package com.pribenor.weshoplib.model

/**
 * Data class equals and hashCode compare all twelve fields, so two records sharing an id but
 * differing elsewhere are unequal.
 */
data class ProfitDetailInfo(val id: Int,
                            val serialNumber: String,
                            val description: String,
                            val createDate:Long,
                            val type: Int,
                            val myProfit: Float,
                            val productName:String,
                            val agentId: Int,
                            val income: Float,
                            val originId: Int,
                            val originName: String,
                            val transactionAmount: Float)
