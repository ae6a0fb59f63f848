package com.pribenor.weshoplib

/**
 * Build settings of this library.
 */
object BuildConfig {
    const val isDebug = true

    /** The backend the app talks to: the backend stand-in on this machine. */
    const val DOMAIN = "http://127.0.0.1:20107"

    /** The host of the picture storage (OSS): the backend stand-in's, on the backend's port. */
    const val OSS_HOST = "oss.shop.test"
}
