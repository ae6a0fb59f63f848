package com.pribenor.weshoplib.model

//搜索
data class SearchData(
    var name: String,
    var isClick: Boolean
)
