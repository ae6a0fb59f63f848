/*
 * Declares the view and presenter contract for the small-counter screen: the presenter loads,
 * deletes and reorders counters and reports results back through the view's callbacks.
 */
package com.pribenor.weshopandroid.fragment.shop.counter.smallcounter

import com.pribenor.weshoplib.model.MyCounterRecord
import com.pribenor.weshoplib.mvp.BaseMvpView

object SmallCounterContract {

    interface View : BaseMvpView {
        fun showCounterList(records: ArrayList<MyCounterRecord>)
        fun deleteCounterSuccess()
    }

    interface Presenter {
        fun getCounterList()
        fun deleteCounter(counterId: String)
        fun sortCounters(orderData: String)
    }

}
