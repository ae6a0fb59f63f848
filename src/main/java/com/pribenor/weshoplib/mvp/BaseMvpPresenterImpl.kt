/*
 * Stores the view given to attachView until detachView clears it.
 */
package com.pribenor.weshoplib.mvp

abstract class BaseMvpPresenterImpl<V : BaseMvpView> : BaseMvpPresenter<V> {
    /**
     * Null before attach and after detach.
     */
    var mView: V? = null

    override fun attachView(view: V) {
        mView = view
    }

    override fun detachView() {
        mView = null
    }

}
