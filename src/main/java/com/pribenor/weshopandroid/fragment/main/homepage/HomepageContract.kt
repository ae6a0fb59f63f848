/*
 * Defines the homepage screen contract: the presenter loads homepage info and per-category product
 * lists, and pushes results to the view as item lists or tab category data.
 */
package com.pribenor.weshopandroid.fragment.main.homepage

import com.pribenor.weshoplib.model.ProductCategoryData
import com.pribenor.weshoplib.mvp.BaseMvpPresenter
import com.pribenor.weshoplib.mvp.BaseMvpView

object HomepageContract {
    interface View : BaseMvpView {
        fun updateView(list: ArrayList<Any>, isScroll: Boolean = false)
        fun initStickTabLayout(list: ArrayList<ProductCategoryData>)
        fun callLogin()
        /**
         * Empty defaults hide loading dialogs unless a view overrides them.
         */
        override fun showLoadingDialog() {}
        override fun dismissLoadingDialog() {}
    }

    interface Presenter : BaseMvpPresenter<HomepageContract.View> {
        fun reqHomepageInfo()
        fun reqProductList(category: Int, tabPosition: Int = 0)
        fun updateSelectedTab(position: Int)
        fun removeProductsData()
    }
}
