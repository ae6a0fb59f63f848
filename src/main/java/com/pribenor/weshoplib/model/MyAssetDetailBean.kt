/*
 * Extends BaseVo with the asset detail data held in data.
 */
package com.pribenor.weshoplib.model

data class MyAssetDetailBean(
    val data: MyAssetDetailData
) : BaseVo()
