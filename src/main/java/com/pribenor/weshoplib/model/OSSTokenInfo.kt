/*
 * Holds a bucket name, temporary access credentials and their expiration value.
 */
package com.pribenor.weshoplib.model

data class OSSTokenInfo(
    val bucket: String,
    val accessKeyId: String,
    val accessKeySecret: String,
    val securityToken: String,
    val expiration: Long
)
