package com.pribenor.weshoplib.model

/**
 * @Description 查询分享者信息
 */
data class JoinGroupBean(
    val data: JoinGroupInfo
): BaseVo()
