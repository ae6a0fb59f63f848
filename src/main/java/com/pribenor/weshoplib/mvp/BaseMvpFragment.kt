package com.pribenor.weshoplib.mvp

import android.os.Bundle
import com.pribenor.weshoplib.fragment.BaseFragment

abstract class BaseMvpFragment<V: BaseMvpView, T: BaseMvpPresenter<V>> : BaseFragment() {

    abstract var mPresenter: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast is unchecked. A subclass must implement its own V, or the presenter receives a
        // view of the wrong type. mPresenter must already be set when onCreate runs.
        this.mPresenter.attachView(this as V)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A request that answers later finds no view and leaves the dead fragment alone.
        this.mPresenter.detachView()
    }
}
