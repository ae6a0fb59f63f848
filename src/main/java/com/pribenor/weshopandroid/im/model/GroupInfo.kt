/*
 * List of the user's groups, read once from TIMGroupAssistant when the object is first accessed.
 * getGroupName and getGroupAvatar look up a group by id and return "" when no group matches or
 * when nothing was loaded.
 */
package com.pribenor.weshopandroid.im.model

import android.util.Log
import com.tencent.imsdk.ext.group.TIMGroupAssistant

object GroupInfo {

    val groups = ArrayList<GroupProfile>()

    init {
        val res = TIMGroupAssistant.getInstance().getGroups(null)
        if (res != null){
            for (group in res){
                // These locals feed only the log line below.
                var groupInfo = group.groupInfo
                var createTime = groupInfo.createTime
                var factUrl = groupInfo.faceUrl
                var groupId = groupInfo.groupId
                var groupName = groupInfo.groupName
                var groupMemberNum = groupInfo.memberNum
                var lastMsg = groupInfo.lastMsg
                Log.e("===","groupInfo:createTime"+createTime+"/n "+ "factUrl:"+factUrl+"/n groupId:"+groupId+"/n groupName:"+groupName+"/n groupMemberNum:"+groupMemberNum+"/n lastMsg:"+lastMsg)
                // Each cache entry is wrapped as a GroupProfile, in the order the SDK returned
                // them.
                groups.add(GroupProfile(group))
            }
        }
    }

    fun getGroupName(identify: String):String{
        for(group in groups){
            // Linear search where the first matching id wins; its name is returned.
            if (group.getIdentify() == identify){
                return group.getName()
            }
        }
        return ""
    }

    fun getGroupAvatar(identify: String):String{
        for(group in groups){
            // Same search as getGroupName, returning the face URL instead.
            if (group.getIdentify() == identify){
                return group.getAvatarRes()
            }
        }
        return ""
    }


}
