package com.pribenor.weshoplib

private var currentDomain = BuildConfig.DOMAIN

/** The backend every API address is built from (see repository.Url). */
val domain: String
    get() = currentDomain

/** The host of the version check: the same backend. */
val updateApkDomain: String
    get() = currentDomain

/** Points the API at another backend; takes effect only before repository.Url is first used. */
fun setDomain(domain: String) {
    currentDomain = domain
}
