/*
 * Wraps optional MiniProgramData in a BaseVo; data is reassignable and defaults to null.
 */
package com.pribenor.weshoplib.model

data class MiniProgramBean(var data: MiniProgramData? = null) : BaseVo()
