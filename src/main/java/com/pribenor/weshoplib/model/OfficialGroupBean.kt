/*
 * Wraps a mutable list of official group entries in a BaseVo subclass.
 */
package com.pribenor.weshoplib.model

data class OfficialGroupBean(val data: MutableList<OfficialGroupInfo>): BaseVo()
