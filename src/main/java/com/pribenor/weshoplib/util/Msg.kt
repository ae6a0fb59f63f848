/*
 * Immutable holder for a code, two integer arguments and two objects.
 */
package com.pribenor.weshoplib.util

data class Msg(val what: Int = 0,
               val arg1: Int = 0,
               val arg2: Int = 0,
               val obj1: Any? = null,
               val obj2: Any? = null)
