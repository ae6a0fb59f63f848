/*
 * Sends card application queries as POST requests through one shared instance, with
 * GlobalState.authToken as the Authorization header. The instance is created on first access under
 * a synchronized lazy, so concurrent first calls receive the same object.
 */
package com.pribenor.weshoplib.repository

import com.prirovia.common.http.Response
import com.prirovia.common.http.hPost
import com.pribenor.weshoplib.state.GlobalState

class ApplyCardRepo{
    companion object{
        val instance : ApplyCardRepo by lazy (mode = LazyThreadSafetyMode.SYNCHRONIZED){
            ApplyCardRepo()
        }
    }
    fun getApplyCardTotal():Response{
        return hPost(Url.POST_APPLY_CARD_TOTAL)
                .addHeader("Authorization" to GlobalState.authToken)
                .exec()
    }
    /**
     * status defaults to 0, but page and size follow it without defaults. Omitting status
     * therefore needs named arguments: getApplyCardRecord(page = 1, size = 10) queries status 0,
     * and any other value such as 2 is sent as that number.
     */
    fun getApplyCardRecord(status:Int = 0,page:Int,size:Int):Response{
        // a status of -1 queries records of every status
        return if(status == -1){
            hPost(Url.POST_APPLY_CARD_RECODE)
                    .addHeader("Authorization" to GlobalState.authToken)
                    .addParam("status" to "")
                    .addParam("page" to page)
                    .addParam("size" to size)
                    .exec()
        }else{
            hPost(Url.POST_APPLY_CARD_RECODE)
                    .addHeader("Authorization" to GlobalState.authToken)
                    .addParam("status" to status)
                    .addParam("page" to page)
                    .addParam("size" to size)
                    .exec()
        }
    }
}
