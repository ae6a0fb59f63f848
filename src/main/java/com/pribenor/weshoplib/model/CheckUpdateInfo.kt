/*
 * Immutable group of a url, a version string and an uploadDate stored as a Long.
 */
package com.pribenor.weshoplib.model

data class CheckUpdateInfo(val url: String, val version: String, val uploadDate: Long)
