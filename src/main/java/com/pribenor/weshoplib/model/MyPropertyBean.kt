/*
 * A BaseVo subclass that carries one MyPropertyInfo in its data field.
 */
package com.pribenor.weshoplib.model

data class MyPropertyBean(val data:MyPropertyInfo):BaseVo()
