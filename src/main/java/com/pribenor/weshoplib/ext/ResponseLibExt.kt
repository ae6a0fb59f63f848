/*
 * Adds a success handler to a Response that reads the body's shared code field, then either passes
 * the body parsed as T to the caller, calls logout in two modules, or shows an error toast.
 */
package com.pribenor.weshoplib.ext

import com.google.gson.GsonBuilder
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.http.Response
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.quarafen.android.modularization.call

/**
 * 解析所有的基本类型，code为200时回调，4000时退出登录，其他code内部吐司
 */
inline fun <reified T : Any> Response.parseSuccessBase(crossinline f: (T?) -> Unit) = apply {
    success {
        val gson = GsonBuilder()
                .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                .create()
        // Parses the body first as BaseVo only to read code; the second parse to T happens only
        // for 200, so f never runs otherwise.
        val vo = gson.fromJson(data, BaseVo::class.java)
        when (vo.code) {
            200 -> {
                f(gson.fromJson(data, T::class.java))
            }
            4000 -> {
                call(Tool.context, "module_im", "logout")
                call(Tool.context, "module_login", "logout")
            }
            else -> {
                toast(ErrorCodeUtil.getErrorMessage(vo))
            }
        }

    }
}
