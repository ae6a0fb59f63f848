package com.pribenor.weshoplib

import java.net.URI

private var currentDomain = BuildConfig.DOMAIN

/** The backend every API address is built from (see repository.Url). */
val domain: String
    get() = currentDomain

/** The host of the version check: the same backend. */
val updateApkDomain: String
    get() = currentDomain

/** The picture storage's endpoint (host:port, as the OSS SDK takes it): [BuildConfig.OSS_HOST] on the backend's port. */
val ossEndpoint: String
    get() = URI(currentDomain).port.let { if (it == -1) BuildConfig.OSS_HOST else "${BuildConfig.OSS_HOST}:$it" }

/** Points the API at another backend; takes effect only before repository.Url is first used. */
fun setDomain(domain: String) {
    currentDomain = domain
}
