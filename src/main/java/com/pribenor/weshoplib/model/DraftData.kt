package com.pribenor.weshoplib.model

import java.io.Serializable

/**
 * 草稿箱信息
 *
 */
data class DraftData(
    var title: String = "",
    var content: String = "",
    var labelType: Int = -1,
    var labelName: String = "",
    var productType: Int = -1,
    var covers: String = "",
    var time: Long = 0,
    var isManageStatus: Boolean = false,
    var agentId:Int = 0,
    var isSelected: Boolean = false) : Serializable
