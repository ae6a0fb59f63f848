/*
 * Wraps exactly one non-null RecommondInfo as data while extending BaseVo.
 */
package com.pribenor.weshoplib.model

data class RecommondBean(
    val data: RecommondInfo
) : BaseVo()
