/*
 * Declares the MVP contract for creating or editing a counter: the presenter loads, saves or
 * updates a counter and requests a policy for a set of products, and the view shows the results.
 */
package com.pribenor.weshopandroid.fragment.shop.counter.createcounter

import com.pribenor.weshoplib.model.CounterInfo
import com.pribenor.weshoplib.mvp.BaseMvpView

object CreateCounterContract{

    interface View : BaseMvpView {
        fun showDefaultView(counterInfo: CounterInfo)
        fun showCurPolicy(dempozit: Float)
        fun saveCounterSuccess()
    }

    interface Presenter{
        fun getCounterInfo(counterId:String)
        fun saveCounter(counterName:String,counterDes:String,bannerUrl:String,pros:String,discountPrice:String)
        /**
         * Same fields as saveCounter plus counterId, which names the existing counter to change.
         */
        fun updateCounter(counterName:String,counterDes:String,bannerUrl:String,pros:String,discountPrice:String,counterId:Long)
        fun reqCurPolicy(prods:String)
    }

}
