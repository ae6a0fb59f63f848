/*
 * Presents an SDK user profile as a ProfileSummary for display.
 */
package com.pribenor.weshopandroid.im.model

import com.tencent.imsdk.TIMUserProfile

class FriendProfile(val profile: TIMUserProfile): ProfileSummary {
    override fun getName(): String {
        // Falls back from remark to nickname to identifier; for example, an empty remark with
        // nickname "nick" gives "nick".
        return if (profile.remark.isNotEmpty()){
            profile.remark
        }else if (profile.nickName.isNotEmpty()){
            profile.nickName
        }else{
            profile.identifier
        }
    }

    override fun getAvatarRes(): String {
        return ""
    }

    override fun getIdentify(): String {
        return profile.identifier
    }

}
