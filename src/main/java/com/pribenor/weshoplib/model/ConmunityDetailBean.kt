/*
 * Subclass of BaseVo whose data field carries exactly one CommunityDetailInfo value.
 */
package com.pribenor.weshoplib.model

data class ConmunityDetailBean(val data: CommunityDetailInfo) : BaseVo()
