package com.pribenor.weshoplib.model

/**
 * @Description 标签类型bean
 */
data class LabelTypeBean(
    val data: List<LabelType>
) : BaseVo()
