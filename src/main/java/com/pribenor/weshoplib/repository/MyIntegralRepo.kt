/*
 * Wraps the points and task endpoints: the task list, sign-in status, signing in, taking a task
 * and claiming its reward. Each is a GET that carries the stored token as Authorization. Tasks are
 * addressed by the aitId string, which is passed unchanged to getTask and getReward.
 */
package com.pribenor.weshoplib.repository

import com.prirovia.common.http.Response
import com.prirovia.common.http.hGet
import com.pribenor.weshoplib.state.GlobalState

object MyIntegralRepo {

    //请求任务列表
    fun reqTaskList(): Response {
        // GlobalState.authToken is passed here without !!, so a null token goes to addHeader
        // instead of failing at this line.
        return hGet(Url.GET_TASK_LIST)
                .addHeader("Authorization" to GlobalState.authToken)
                .exec()
    }

    //请求签到状态，是否已签到
    fun getSignStatus(): Response {
        return hGet(Url.GET_SIGN_STATUS)
                .addHeader("Authorization" to GlobalState.authToken)
                .exec()
    }

    //签到
    fun signIn(): Response {
        return hGet(Url.SIGN_IN)
                .addHeader("Authorization" to GlobalState.authToken)
                .exec()
    }

    //领取任务
    fun getTask(aitId: String): Response {
        return hGet(Url.GET_TASK)
                .addHeader("Authorization" to GlobalState.authToken)
                .addParam("aitId" to aitId)
                .exec()
    }

    //领取奖励
    fun getReward(aitId: String): Response {
        return hGet(Url.GET_REWARD)
                .addHeader("Authorization" to GlobalState.authToken)
                .addParam("aitId" to aitId)
                .exec()
    }
}
