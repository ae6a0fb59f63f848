/*
 * Builds an Intent naming the shop activity by package and class strings, without referencing that
 * class at compile time.
 */
package com.pribenor.weshoplib.util

import android.content.Intent

//跳转路由
object Router {
    //跳转到店铺页面
    fun getShopIntent(): Intent {
        val intent= Intent()
        intent.setClassName("com.pribenor.weshopandroid","com.pribenor.weshopandroid.activity.shops.ShopActivity")
        return intent
    }
}
