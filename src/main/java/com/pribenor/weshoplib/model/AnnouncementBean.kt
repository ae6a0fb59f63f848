/*
 * Wraps one HomeListInfo as data in a subclass of BaseVo.
 */
package com.pribenor.weshoplib.model

data class AnnouncementBean(val data: HomeListInfo) : BaseVo()
