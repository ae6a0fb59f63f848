/*
 * Each presenter method runs a ShopRepo call off the main thread with doAsync, then returns to the
 * UI thread through uiThreadExt before it touches the view. On success, the JSON in it.data is
 * parsed as BaseVo to read its code. Code 200 counts as success, 4000 calls logout on the im and
 * login modules, and any other code shows an ErrorCodeUtil message as a toast. The err branch
 * builds an ErrorVo from the response code and body and toasts a network message. Every view
 * access goes through mView?, so a detached view skips its updates.
 */
package com.pribenor.weshopandroid.fragment.shop.counter.smallcounter

import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.MyCountersBean
import com.pribenor.weshoplib.mvp.BaseMvpPresenterImpl
import com.pribenor.weshoplib.repository.ShopRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.quarafen.android.modularization.call
import org.jetbrains.anko.doAsync

class SmallCounterPresenter : BaseMvpPresenterImpl<SmallCounterContract.View>(),
    SmallCounterContract.Presenter {
    override fun getCounterList() {
        // This dialog is dismissed on the UI thread before either the success or the err branch
        // runs, so it closes whatever the outcome.
        mView?.showLoadingDialog()
        doAsync {
            val counterList = ShopRepo.getCounterList()
            uiThreadExt {
                mView?.dismissLoadingDialog()
                counterList.success {
                    // A new Gson is built for each response, with NullStringToEmptyAdapterFactory
                    // registered, and the same instance parses the body twice.
                    val gson = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                        .create()
                    val vo = gson.fromJson(it.data, BaseVo::class.java)
                    if (vo.code == 200) {
                        //成功的返回
                        val data = gson.fromJson(it.data, MyCountersBean::class.java)
                        mView?.showCounterList(data.data.list.records)
                    } else if (vo.code == 4000) {
                        //调用接口返回登录页
                        Tool.context.call("module_im", "logout")
                        Tool.context.call("module_login", "logout")
                    } else {
                        //其他异常返回
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                counterList.err {
                    // A null body becomes an empty string, so ErrorVo always receives text
                    // together with the raw response code.
                    val vo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(vo))
                }
            }
        }
    }

    override fun deleteCounter(counterId: String) {
        mView?.showLoadingDialog()
        doAsync {
            val response = ShopRepo.deleteCounter(counterId)
            uiThreadExt {
                mView?.dismissLoadingDialog()
                response.success {
                    val gson = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                        .create()
                    val vo = gson.fromJson(it.data, BaseVo::class.java)
                    if (vo.code == 200) {
                        //成功的返回
                        val data = gson.fromJson(it.data, BaseVo::class.java)
                        // The view gets no payload here; the parsed data value is never read.
                        mView?.deleteCounterSuccess()
                    } else if (vo.code == 4000) {
                        //调用接口返回登录页
                        Tool.context.call("module_im", "logout")
                        Tool.context.call("module_login", "logout")
                    } else {
                        //其他异常返回
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                response.err {
                    val vo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(vo))
                }
            }
        }
    }

    /**
     * Unlike the other two methods, this one shows no loading dialog, and a 200 reply leaves the
     * view unchanged. Only a logout or a toast is visible to the user.
     */
    override fun sortCounters(orderData: String) {
        doAsync {
            val response = ShopRepo.sortCounters(orderData)
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                        .create()
                    val vo = gson.fromJson(it.data, BaseVo::class.java)
                    if (vo.code == 200) {
                        //成功的返回
                        val data = gson.fromJson(it.data, BaseVo::class.java)
                    } else if (vo.code == 4000) {
                        //调用接口返回登录页
                        Tool.context.call("module_im", "logout")
                        Tool.context.call("module_login", "logout")
                    } else {
                        //其他异常返回
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                response.err {
                    val vo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(vo))
                }
            }
        }
    }
}
