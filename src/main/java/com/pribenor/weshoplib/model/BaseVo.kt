/*
 * Open base class holding a code and message. Both have defaults, so subclasses such as
 * ChatUserBean can call BaseVo() with no arguments.
 */
package com.pribenor.weshoplib.model

open class BaseVo(val code: Int = 0, val message: String = "")
