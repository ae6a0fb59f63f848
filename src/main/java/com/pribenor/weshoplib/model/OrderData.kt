/*
 * Carries an Int total, not tied to records.size, plus OrderInfo records.
 */
package com.pribenor.weshoplib.model

import java.util.ArrayList

data class OrderData(val total: Int,
                     val records: ArrayList<OrderInfo>)
