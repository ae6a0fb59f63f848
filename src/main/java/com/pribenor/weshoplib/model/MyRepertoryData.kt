/*
 * Holds the category list and product list together as one Serializable object.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable
import java.util.ArrayList

data class MyRepertoryData(val categorys: ArrayList<CategoryInfo>,
                           val products: ArrayList<MyAgentDataInfo>) : Serializable
