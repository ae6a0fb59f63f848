/*
 * Pairs the sign-in screen's presenter requests with the View callbacks that answer them:
 * getSignStatus is answered by showSignStatus, reqTaskList by updateTaskList, signIn by
 * signSuccess, and getTask and getReward by their success methods, which get back the row position
 * passed with the request.
 */
package com.pribenor.weshopandroid.fragment.mine.mScore.signin

import com.pribenor.weshoplib.model.GetRewardBean
import com.pribenor.weshoplib.model.MySignData
import com.pribenor.weshoplib.model.MyTaskData
import com.pribenor.weshoplib.mvp.BaseMvpView

interface MySignInContract {
    interface Presenter {
        fun getSignStatus()
        fun reqTaskList()
        fun signIn()
        fun getTask(aitId: String, position: Int)
        fun getReward(aitId: String, position: Int)
    }

    interface View : BaseMvpView {
        fun updateTaskList(data: List<MyTaskData>)
        fun showSignStatus(data: MySignData)
        fun signSuccess(data: MySignData)
        fun getTaskSuccess(data: MyTaskData, position: Int)
        fun getRewardSuccess(it: GetRewardBean, position: Int)
    }
}
