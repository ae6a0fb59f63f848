/*
 * Contract pairing a presenter with one view: attach, then detach.
 */
package com.pribenor.weshoplib.mvp

interface BaseMvpPresenter<in V: BaseMvpView> {

    fun attachView(view: V)

    fun detachView()
}
