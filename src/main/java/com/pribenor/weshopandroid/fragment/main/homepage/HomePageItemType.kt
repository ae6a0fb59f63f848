/*
 * Pairs a home page row type code with an optional list payload and a changeable position.
 */
package com.pribenor.weshopandroid.fragment.main.homepage

/**
 * adapter item type
 */
class HomePageItemType(val type: Int, val list: ArrayList<*>? = null, var position: Int = 0) {
    companion object {
        const val TYPE_BRAND_BANNER = 1
        const val TYPE_AD_BANNER = 2
        const val TYPE_TABLAYOUT = 3
        const val TYPE_EMPTY_BG = 4
    }
}
