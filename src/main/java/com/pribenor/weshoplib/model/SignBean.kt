/*
 * Subclass of BaseVo that carries one SignInfo in its data property.
 */
package com.pribenor.weshoplib.model

data class SignBean(
        val data: SignInfo
):BaseVo()
