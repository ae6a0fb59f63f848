/*
 * Carries a MembersDataBean, pairing superior with inferiors, as BaseVo data.
 */
package com.pribenor.weshoplib.model

data class MembersBean(val data: MembersDataBean) : BaseVo()
