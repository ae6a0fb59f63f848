/*
 * Pairs an integer total with an ArrayList of income records, which callers can modify.
 */
package com.pribenor.weshoplib.model

import java.util.ArrayList

data class SuperCodeIncomeData(val total: Int, val records: ArrayList<SuperCodeIncomeRecords>)
