/*
 * Describes one serializable list item whose var fields, such as img, likeNum, islike and collect,
 * can be changed after the object is created.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

/**
 * Callers may leave out the last three flags, and each one then defaults to false.
 */
data class HomeListInfo constructor(
    val id: Int,
    val productCategoryId: Int,
    val agentName: String,
    val title: String,
    var img: String,
    val type: String,
    val typeName: String,
    val createDate: Long,
    val content: String,
    val hasAgentProduct: Boolean,
    val agentId: Int,
    val postShareUrl: String,
    val status: Int,
    val agentAvatar: String,
    val readingCount: Int,
    var likeNum: Int,
    var islike: Boolean,
    val signature: String,
    var collect: Boolean,
    var isManageStatus :Boolean = false,
    var isSelected :Boolean = false,
    var isShowHotNews :Boolean = false   //是否显示爆点新闻
):Serializable
