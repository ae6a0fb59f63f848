/*
 * Mutable query filters: type, product, serial number, date range and a query flag. clear()
 * empties the filters, resets the flag and sets TYPE_PROFIT_DETAIL to 0.
 */
package com.pribenor.weshoplib.state

class MyProfitState {
    var TYPE_PROFIT_DETAIL = 100
    var queryProductTypeID = ""
    var queryProductId = ""
    var tradeSerialNum = ""
    var fromDate = ""
    var toDate = ""
    var isQuery = false

    fun clear(){
        queryProductTypeID = ""
        queryProductId = ""
        tradeSerialNum = ""
        fromDate = ""
        toDate = ""
        isQuery = false
        TYPE_PROFIT_DETAIL = 0
    }
}
