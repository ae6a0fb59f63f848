/*
 * Implements the presenter side of the create-counter contract, where each method loads or saves
 * one counter or policy through ShopRepo and reports back to the attached view. Every method
 * follows the same path: show the loading dialog, call the repository inside doAsync, then in
 * uiThreadExt dismiss the dialog and branch on the result. A success body is parsed with Gson into
 * BaseVo and routed by its code: 200 feeds the view, 4000 logs out the im and login modules, and
 * anything else becomes a toast. The err branch builds an ErrorVo and toasts a network error
 * message.
 */
package com.pribenor.weshopandroid.fragment.shop.counter.createcounter

import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.CounterBean
import com.pribenor.weshoplib.model.CurPolicyBean
import com.pribenor.weshoplib.mvp.BaseMvpPresenterImpl
import com.pribenor.weshoplib.repository.ShopRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.quarafen.android.modularization.call
import org.jetbrains.anko.doAsync

/**
 * Holds no state of its own; every view call goes through the nullable mView, so a missing view
 * makes those calls no-ops.
 */
class CreateCounterPresenter :
    BaseMvpPresenterImpl<CreateCounterContract.View>(),
    CreateCounterContract.Presenter{


    /**
     * Loads an existing counter so the view can prefill its fields from CounterBean.data.counter.
     */
    override fun getCounterInfo(counterId: String) {


        // Shown before the background work starts and dismissed first thing in uiThreadExt, so
        // each request, whatever its outcome, pairs one show with one dismiss.
        mView?.showLoadingDialog()

        // The repository call runs in doAsync, and its result is handled inside uiThreadExt rather
        // than directly in this block.
        doAsync {
            val result = ShopRepo.getSmallCounter(counterId)
            uiThreadExt{
                mView?.dismissLoadingDialog()
                result.success {
                    // This Gson instance registers NullStringToEmptyAdapterFactory; all four
                    // methods build the same configuration before parsing.
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    // The body is read as BaseVo first, so the code field decides the branch
                    // before the body is parsed into the type this method needs.
                    if(gson.fromJson(it.data,BaseVo::class.java).code == 200){
                        // The same JSON string is parsed a second time into CounterBean; only
                        // data.data.counter reaches the view.
                        val data = gson.fromJson(it.data,CounterBean::class.java)
                        mView?.showDefaultView(data.data.counter)
                    }else{

                        // Code 4000 triggers logout in both the im and login modules, in that
                        // order, through call with a module name and an action name, and no toast
                        // is shown.
                        if (gson.fromJson(it.data,BaseVo::class.java).code == 4000) {
                            // 全部账号重新登录 退出im,user
                            call(Tool.context, "module_im", "logout")
                            call(Tool.context, "module_login", "logout")
                        } else {
                            // Any code other than 200 or 4000 is turned into a message by
                            // ErrorCodeUtil from the parsed BaseVo.
                            toast(ErrorCodeUtil.getErrorMessage(gson.fromJson(it.data,BaseVo::class.java)))
                        }
                    }
                }
                result.err {
                    // A null data field is replaced with an empty string so ErrorVo always
                    // receives a non-null value alongside responseCode.
                    val errorVo = ErrorVo(it.responseCode,it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }



    /**
     * Creates a new counter; only the 200 code matters here, and the view is told through
     * saveCounterSuccess without any parsed data.
     */
    override fun saveCounter(
        counterName: String,
        counterDes: String,
        bannerUrl: String,
        pros: String,
        discountPrice:
        String
    ) {
        mView?.showLoadingDialog()
        doAsync {
            val result = ShopRepo.createSmallCounter(counterName, counterDes, bannerUrl, pros, discountPrice)
            uiThreadExt{
                mView?.dismissLoadingDialog()
                result.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    if(gson.fromJson(it.data,BaseVo::class.java).code == 200){
                        val baseVo = gson.fromJson(it.data,BaseVo::class.java)
                        mView?.saveCounterSuccess()
                    }else{
                        if (gson.fromJson(it.data,BaseVo::class.java).code == 4000) {
                            // 全部账号重新登录 退出im,user
                            call(Tool.context, "module_im", "logout")
                            call(Tool.context, "module_login", "logout")
                        } else {
                            toast(ErrorCodeUtil.getErrorMessage(gson.fromJson(it.data,BaseVo::class.java)))
                        }
                    }
                }
                result.err {
                    val errorVo = ErrorVo(it.responseCode,it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }

    /**
     * Same flow as saveCounter, but it sends counterId to updateSmallCounter, and success also
     * calls saveCounterSuccess, so the view handles creation and update alike.
     */
    override fun updateCounter(counterName: String, counterDes: String, bannerUrl: String, pros: String, discountPrice: String, counterId: Long) {
        mView?.showLoadingDialog()

        doAsync {
            val result = ShopRepo.updateSmallCounter(counterName,
                counterDes,
                bannerUrl,
                pros,
                discountPrice,
                counterId)
            uiThreadExt{
                mView?.dismissLoadingDialog()
                result.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    if(gson.fromJson(it.data,BaseVo::class.java).code == 200){
                        val baseVo = gson.fromJson(it.data,BaseVo::class.java)
                        mView?.saveCounterSuccess()
                    }else{
                        if (gson.fromJson(it.data,BaseVo::class.java).code == 4000) {
                            // 全部账号重新登录 退出im,user
                            call(Tool.context, "module_im", "logout")
                            call(Tool.context, "module_login", "logout")
                        } else {
                            toast(ErrorCodeUtil.getErrorMessage(gson.fromJson(it.data,BaseVo::class.java)))
                        }
                    }
                }
                result.err {
                    val errorVo = ErrorVo(it.responseCode,it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }

    }

    /**
     * Asks the repository for the policy matching prods and passes only
     * CurPolicyBean.data.rateValue to showCurPolicy.
     */
    override fun reqCurPolicy(prods: String) {

        mView?.showLoadingDialog()

        doAsync {
            val result = ShopRepo.getCurPolicy(prods)
            uiThreadExt{
                mView?.dismissLoadingDialog()
                result.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    if(gson.fromJson(it.data,BaseVo::class.java).code == 200){
                        val data = gson.fromJson(it.data,CurPolicyBean::class.java)
                        mView?.showCurPolicy(data.data.rateValue)
                    }else{
                        if (gson.fromJson(it.data,BaseVo::class.java).code == 4000) {
                            // 全部账号重新登录 退出im,user
                            call(Tool.context, "module_im", "logout")
                            call(Tool.context, "module_login", "logout")
                        } else {
                            toast(ErrorCodeUtil.getErrorMessage(gson.fromJson(it.data,BaseVo::class.java)))
                        }
                    }
                }
                result.err {
                    val errorVo = ErrorVo(it.responseCode,it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }

}
