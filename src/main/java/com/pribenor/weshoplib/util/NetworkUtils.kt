package com.pribenor.weshoplib.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * The device's network state.
 */
class NetworkUtils private constructor() {

    /** Whether the device has a connected network now. */
    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    companion object {
        private val shared by lazy { NetworkUtils() }

        fun getInstance() = shared
    }
}
