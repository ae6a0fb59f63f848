/*
 * Carries one required, non-null MembersInfo as the data of a BaseVo.
 */
package com.pribenor.weshoplib.model

data class MemberDetailBean(val data: MembersInfo) : BaseVo()
