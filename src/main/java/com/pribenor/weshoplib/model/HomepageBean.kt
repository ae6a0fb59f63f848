/*
 * Wraps a HomepageData payload in a BaseVo response through its data field.
 */
package com.pribenor.weshoplib.model

data class HomepageBean constructor(val data:HomepageData) : BaseVo()
