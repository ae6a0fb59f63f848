/*
 * Wraps an optional LoginData payload as a BaseVo; data defaults to null.
 */
package com.pribenor.weshoplib.model

data class LoginVo(val data: LoginData? = null) : BaseVo()
