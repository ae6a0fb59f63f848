/*
 * Immutable banner record holding its id, image, link, title and integer display type.
 */
package com.pribenor.weshoplib.model

data class BannerData(
    val bannerId: Int,
    val bannerImg: String,
    val bannerLink: String,
    val title: String,
    val showType: Int
)
