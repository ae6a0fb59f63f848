/*
 * Wraps a mutable ArrayList of MyAgentBrandInfo entries as a BaseVo subtype.
 */
package com.pribenor.weshoplib.model

data class MyAgentBrandBean(val data: ArrayList<MyAgentBrandInfo>) : BaseVo()
