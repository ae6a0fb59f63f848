/*
 * Builds the home page's mixed item list and hands it to the view: three header entries from the
 * supplier, banner and category data, then product items and placeholder fillers. reqHomepageInfo
 * fetches the page off the main thread and rebuilds the headers. It then starts reqProductList for
 * category 0 with tab position -1, which appends the products and pushes the whole list.
 * removeProductsData strips products and fillers but keeps the headers, so a later reqProductList
 * with a real tab position can fill the list again.
 */
package com.pribenor.weshopandroid.fragment.main.homepage

import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.model.BannerData
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.HomepageBean
import com.pribenor.weshoplib.model.ProductInfo
import com.pribenor.weshoplib.model.ProductListBean
import com.pribenor.weshoplib.mvp.BaseMvpPresenterImpl
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.quarafen.android.modularization.call
import org.jetbrains.anko.doAsync

class HomepagePresenter : BaseMvpPresenterImpl<HomepageContract.View>(), HomepageContract.Presenter {

    /**
     * Holds HomePageItemType entries mixed with ProductInfo entries, hence Any. It is shared by
     * every method and is changed inside uiThreadExt callbacks.
     */
    val dataList = ArrayList<Any>()
    val banner = ArrayList<BannerData>()

    override fun reqHomepageInfo() {
        doAsync {
            val response = CommonRepo.getHomepageInfo()
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create()

                    val bean = gson.fromJson(data, HomepageBean::class.java)
                    if (bean.code == 200) {
                        dataList.clear()
                        dataList.add(HomePageItemType(HomePageItemType.TYPE_BRAND_BANNER, bean.data.supplier))
                        dataList.add(HomePageItemType(HomePageItemType.TYPE_AD_BANNER, bean.data.banner))
                        dataList.add(HomePageItemType(HomePageItemType.TYPE_TABLAYOUT, bean.data.category))
                        // Products load in a separate async call, so they arrive after this method
                        // ends and are appended after the three headers. The -1 makes that call
                        // refresh the view with updateView instead of updateSelectedTab.
                        reqProductList(0, -1)
                        banner.clear()
                        banner.addAll(bean.data.banner)
                        mView?.initStickTabLayout(bean.data.category)
                    } else if (bean.code == 4000) {
                        mView?.callLogin()
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(bean))
                        mView!!.dismissLoadingDialog()
                    }
                }
                response.err {
                    // A null error body is passed as an empty string.
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(responseCode, data ?: "")))
                    // The loading dialog is dismissed here because reqProductList, which dismisses
                    // it on success, is not reached.
                    mView!!.dismissLoadingDialog()
                }
            }
        }
    }

    override fun reqProductList(categoryId: Int, tabPosition: Int) {
        mView?.showLoadingDialog()
        doAsync {
            val response = ProductRepo.getProductList(categoryId.toString())
            uiThreadExt {
                mView?.dismissLoadingDialog()
                response.success {

                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create()

                    // Parsed first as BaseVo only to read the code; the full ProductListBean parse
                    // runs only when the code is 200.
                    val bean = gson.fromJson(data, BaseVo::class.java)
                    if (bean.code == 200) {
                        val bean = gson.fromJson(data, ProductListBean::class.java)
                        dataList.addAll(bean.data.products)

                        // pad short product lists with placeholder items
                        if (bean.data.products.size <= 4) {
                            // The range is inclusive, so 3 products get 2 fillers and 0 products
                            // get 5. Any list of 4 or fewer therefore ends with five items after
                            // the headers.
                            for (k in 0..(4 - bean.data.products.size)) {
                                dataList.add(HomePageItemType(HomePageItemType.TYPE_EMPTY_BG))
                            }
                        }

                        // Position -1 marks the first load. Any other position is written onto the
                        // tab header, and the list is refreshed with the flag set.
                        if (tabPosition == -1)
                            mView?.updateView(dataList)
                        else
                            updateSelectedTab(tabPosition)
                    } else if (bean.code == 4000) {
                        // Here code 4000 triggers logout in both modules, whereas reqHomepageInfo
                        // only asks the view to log in.
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(bean))

                    }
                }
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(responseCode, data ?: "")))
                }

            }
        }
    }

    override fun updateSelectedTab(position: Int) {
        dataList.forEach {
            if (it is HomePageItemType)
                // Every TYPE_TABLAYOUT header gets the position; reqHomepageInfo adds just one.
                if (it.type == HomePageItemType.TYPE_TABLAYOUT)
                    it.position = position
        }

        mView?.updateView(dataList, true)
    }

    override fun removeProductsData() {
        if (dataList.size < 1)
            return

        // Walks from the end so that removing an item does not shift indices not yet visited.
        for (k in (dataList.size - 1) downTo 0) {
            if (dataList[k] is ProductInfo || (dataList[k] is HomePageItemType && (dataList[k] as HomePageItemType).type == HomePageItemType.TYPE_EMPTY_BG)) {
                dataList.remove(dataList[k])
            }
        }
    }
}
