/*
 * Fetches sign-in and task data for the points screen through MyIntegralRepo and hands the results
 * to the MVP view. Each presenter method follows the same path: it makes a blocking repository
 * call inside doAsync, then switches to the UI thread with uiThreadExt. From there, the success
 * handler parses the JSON body twice with a Gson instance: once as BaseVo to read the code, and
 * again as a typed bean when the code is 200. The err handler wraps the response code and body in
 * an ErrorVo for a network-error toast. The only state used is the inherited nullable mView, so
 * every view callback is skipped once it is null.
 */
package com.pribenor.weshopandroid.fragment.mine.mScore.signin

import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.mvp.BaseMvpPresenterImpl
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.GetRewardBean
import com.pribenor.weshoplib.model.GetTaskBean
import com.pribenor.weshoplib.model.MySignBean
import com.pribenor.weshoplib.model.MyTaskBean
import com.pribenor.weshoplib.repository.MyIntegralRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.quarafen.android.modularization.call
import org.jetbrains.anko.doAsync

/**
 * Implements MySignInContract.Presenter; the view type comes from the BaseMvpPresenterImpl type
 * argument.
 */
class MySignInPresenter : BaseMvpPresenterImpl<MySignInContract.View>(), MySignInContract.Presenter {
    /**
     * Loads one task by aitId and returns position unchanged to the view with the result.
     */
    override fun getTask(aitId: String, position: Int) {
        doAsync {
            // Runs on the doAsync background thread, so the repository call can block without
            // freezing the UI.
            val response = MyIntegralRepo.getTask(aitId)
            // The view callbacks and toasts below touch UI, so they run after this switch back to
            // the main thread.
            uiThreadExt {
                response.success {
                    // A new Gson is built for each response and registers
                    // NullStringToEmptyAdapterFactory for both parses below.
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create()
                    // This first parse reads only the shared envelope. The typed bean is parsed
                    // from the same string only when code is 200, so other codes never reach the
                    // typed model.
                    val vo = gson.fromJson(data, BaseVo::class.java)
                    if (vo.code == 200) {
                        val message = gson.fromJson(data, GetTaskBean::class.java)
                        // Returning position lets the view update the item that started the
                        // request instead of reloading the whole list.
                        mView?.getTaskSuccess(message.data, position)

                    } else if (vo.code == 4000) {
                        // code 4000: log out of the IM and login modules
                        Tool.getContext().call("module_im", "logout")
                        Tool.getContext().call("module_login", "logout")
                    } else {
                        // Any code other than 200 or 4000, such as 500, ends here as a toast built
                        // from the parsed envelope.
                        ErrorCodeUtil.getErrorMessage(vo).toast()

                    }
                }
                response.err {
                    // A null body becomes an empty string, so ErrorVo always gets a non-null
                    // message.
                    val vo = ErrorVo(responseCode, data ?: ""
                    )
                    ErrorCodeUtil.getNewWorkErrorMessage(vo).toast()
                }
            }
        }
    }

    /**
     * Claims the reward for the task aitId, following the same parse-and-dispatch steps as
     * getTask.
     */
    override fun getReward(aitId: String, position: Int) {
        doAsync {
            val response = MyIntegralRepo.getReward(aitId)
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create()
                    val vo = gson.fromJson(data, BaseVo::class.java)
                    if (vo.code == 200) {
                        val message = gson.fromJson(data, GetRewardBean::class.java)
                        // Unlike the other callbacks, this one gets the whole GetRewardBean rather
                        // than its data field.
                        mView?.getRewardSuccess(message,  position)

                    } else if (vo.code == 4000) {
                        // code 4000: log out of the IM and login modules
                        Tool.getContext().call("module_im", "logout")
                        Tool.getContext().call("module_login", "logout")
                    } else {
                        ErrorCodeUtil.getErrorMessage(vo).toast()
                    }
                }
                response.err {
                    val vo = ErrorVo(responseCode, data ?: ""
                    )
                    ErrorCodeUtil.getNewWorkErrorMessage(vo).toast()
                }
            }
        }
    }

    /**
     * Reads the current sign-in state and shows a loading dialog for the whole round trip.
     */
    override fun getSignStatus() {
        mView?.showLoadingDialog()
        doAsync {
            val response = MyIntegralRepo.getSignStatus()
            uiThreadExt {
                // The dialog is dismissed before the response is checked, so it closes whether the
                // success or err block runs.
                mView?.dismissLoadingDialog()
                response.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create()
                    val vo = gson.fromJson(data, BaseVo::class.java)
                    if (vo.code == 200) {
                        val message = gson.fromJson(data, MySignBean::class.java)
                        mView?.showSignStatus(message.data)

                    } else if (vo.code == 4000) {
                        // code 4000: log out of the IM and login modules
                        Tool.getContext().call("module_im", "logout")
                        Tool.getContext().call("module_login", "logout")
                    } else {
                        ErrorCodeUtil.getErrorMessage(vo).toast()
                    }
                }
                response.err {
                    val vo = ErrorVo(responseCode, data ?: ""
                    )
                    ErrorCodeUtil.getNewWorkErrorMessage(vo).toast()
                }
            }
        }

    }

    /**
     * Loads the task list without a loading dialog; the view gets the list through updateTaskList.
     */
    override fun reqTaskList() {
        doAsync {
            val response = MyIntegralRepo.reqTaskList()
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create()
                    val vo = gson.fromJson(data, BaseVo::class.java)
                    if (vo.code == 200) {
                        val message = gson.fromJson(data, MyTaskBean::class.java)
                        mView?.updateTaskList(message.data)

                    } else if (vo.code == 4000) {
                        // code 4000: log out of the IM and login modules
                        Tool.getContext().call("module_im", "logout")
                        Tool.getContext().call("module_login", "logout")
                    } else {
                        ErrorCodeUtil.getErrorMessage(vo).toast()
                    }
                }
                response.err {
                    val vo = ErrorVo(responseCode, data ?: ""
                    )
                    ErrorCodeUtil.getNewWorkErrorMessage(vo).toast()
                }
            }
        }
    }

    /**
     * Performs the sign-in, and wraps the request in a loading dialog the same way getSignStatus
     * does.
     */
    override fun signIn() {
        mView?.showLoadingDialog()
        doAsync {
            val response = MyIntegralRepo.signIn()
            uiThreadExt {
                mView?.dismissLoadingDialog()
                response.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create()
                    val vo = gson.fromJson(data, BaseVo::class.java)
                    if (vo.code == 200) {
                        // The body is parsed as MySignBean, the same type getSignStatus uses, but
                        // the data goes to signSuccess rather than showSignStatus.
                        val message = gson.fromJson(data, MySignBean::class.java)
                        mView?.signSuccess(message.data)

                    } else if (vo.code == 4000) {
                        // code 4000: log out of the IM and login modules
                        Tool.getContext().call("module_im", "logout")
                        Tool.getContext().call("module_login", "logout")
                    } else {
                        ErrorCodeUtil.getErrorMessage(vo).toast()
                    }
                }
                response.err {
                    val vo = ErrorVo(responseCode, data ?: ""
                    )
                    ErrorCodeUtil.getNewWorkErrorMessage(vo).toast()
                }
            }
        }
    }
}
