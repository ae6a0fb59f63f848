/*
 * ProfileSummary over a cached group entry; each call reads the name, face URL or id from the
 * wrapped entry's group info.
 */
package com.pribenor.weshopandroid.im.model

import com.tencent.imsdk.ext.group.TIMGroupCacheInfo

class GroupProfile(private var profile: TIMGroupCacheInfo): ProfileSummary{
    override fun getName(): String {
        return profile.groupInfo.groupName
    }

    override fun getAvatarRes(): String {
        return profile.groupInfo.faceUrl
    }

    override fun getIdentify(): String {
        return profile.groupInfo.groupId
    }

}
