/*
 * Title, image and content for sharing; only the image is optional.
 */
package com.pribenor.weshoplib.model

data class ShareData(
    val bsTitle: String,
    val bsImage: String = "",
    val bsContent: String
)
