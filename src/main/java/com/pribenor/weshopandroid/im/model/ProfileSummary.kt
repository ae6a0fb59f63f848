package com.pribenor.weshopandroid.im.model

/**
 * Contract for a contact entry: display name, avatar as a string, and the identifying key.
 */
interface ProfileSummary {
    /**
     * 获取联系人姓名
     */
    fun getName():String

    /**
     * 获取联系人头像
     */
    fun getAvatarRes():String

    /**
     * 获取联系人关键字
     * @return 联系人关键字
     */
    fun getIdentify():String

}
