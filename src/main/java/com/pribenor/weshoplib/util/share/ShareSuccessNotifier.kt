/*
 * Broadcasts share-success events to java.util.Observable observers by mapping a type string to a
 * numeric message code.
 */
package com.pribenor.weshoplib.util.share

import com.pribenor.weshoplib.util.Msg

import java.util.Observable

object ShareSuccessNotifier : Observable() {
    const val POST_SHARE_PRODUCT_SUCCESS = 1
    const val POST_INVITE_FRIEND_SUCCESS = 2

    /**
     * Other type strings are ignored. setChanged must come before notifyObservers, or observers
     * receive nothing.
     */
    fun postMessage(type: String) {
        when (type) {
            "share_product" -> {
                setChanged()
                notifyObservers(Msg(POST_SHARE_PRODUCT_SUCCESS))
            }
            "invite_friend" -> {
                setChanged()
                notifyObservers(Msg(POST_INVITE_FRIEND_SUCCESS))
            }
        }
    }
}
