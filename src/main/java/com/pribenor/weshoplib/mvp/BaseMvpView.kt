package com.pribenor.weshoplib.mvp

/**
 * 基类mvpView
 */
interface BaseMvpView {
    /**
     * Every view attached to a presenter must provide both loading-dialog hooks.
     */
    fun showLoadingDialog()  //显示dialog
    fun dismissLoadingDialog() //隐藏dialog
}
