/*
 * Open base class holding a code, a data string and a message for subclasses to extend.
 */
package com.pribenor.weshoplib.model

/**
 * Every parameter has a default (0 or an empty string), so SignVo() can be built with no
 * arguments.
 */
open class SignVo(
        val code: Int = 0,
        val data: String = "",
        val message: String = ""
)
