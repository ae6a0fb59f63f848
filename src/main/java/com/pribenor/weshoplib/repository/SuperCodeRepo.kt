/*
 * Wraps the super-code endpoints in a class reached through one lazily created shared instance.
 * Each call adds the Authorization header from GlobalState.authToken, which must be non-null, and
 * returns the Response from exec().
 */
package com.pribenor.weshoplib.repository

import com.prirovia.common.http.Response
import com.prirovia.common.http.hGet
import com.prirovia.common.http.hPost
import com.pribenor.weshoplib.state.GlobalState

import java.util.ArrayList

class SuperCodeRepo {

    fun getSuperCode(
        quantity: Int
    ): Response {
        return hPost(Url.GET_SUPER_CODE).addHeader("Authorization" to (GlobalState.authToken)!!)
            .addParam("quantity" to quantity).exec()
    }

    fun postSuperCodeState(
        serialNoList: ArrayList<String>,
    ): Response {
        // The builder is held in a variable so the loop can add params before exec(). With an
        // empty list, the request goes out with no serialNo param.
        val request = hPost(Url.POST_SUPER_CODE_STATE).addHeader("Authorization" to (GlobalState.authToken)!!)
        // one "serialNo" param per entry
        for (i in serialNoList) {
            request.addParam("serialNo" to i)
        }
        return request.exec()
    }

    fun receiveSuperCode(): Response {
        return hGet(Url.RECEIVER_SUPER_CODE).addHeader("Authorization" to (GlobalState.authToken)!!)
            .exec()
    }

    companion object {
        /**
         * Renames the getter Java sees to shared(). Otherwise it would compile to getInstance()
         * and clash with the explicit getInstance() function below.
         */
        @get:JvmName("shared")
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // SYNCHRONIZED lazy creates at most one SuperCodeRepo, even when several threads reach
            // it first.
            SuperCodeRepo()
        }
        /** The same instance, in the accessor form the callers write. */
        fun getInstance() = instance
    }

}
