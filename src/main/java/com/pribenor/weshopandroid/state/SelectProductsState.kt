/*
 * Keeps a serializable list of selected products, each with id, name, tag, price text and small
 * image URL.
 */
package com.pribenor.weshopandroid.state

import java.io.Serializable

class SelectProductsState : Serializable {
    val selectedList = ArrayList<MySelectedCounterInfo>()

    data class MySelectedCounterInfo(
        val proId: Long,
        val proName: String,
        val titleTag: String,
        val titlePrice: String,
        val smallImgUrl: String
    ) : Serializable
}
