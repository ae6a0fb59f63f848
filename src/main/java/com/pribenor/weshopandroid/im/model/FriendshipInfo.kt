/*
 * Snapshot of friends keyed by friend group name. It is loaded from the SDK's friendship proxy
 * when the object is first accessed, and nothing here reloads it later. getProfile scans every
 * group and returns the first profile with a matching identifier.
 */
package com.pribenor.weshopandroid.im.model

import com.tencent.imsdk.ext.sns.TIMFriendshipProxy

object FriendshipInfo {
    //分组列表
    private val groups = ArrayList<String>()
    //分组与好友映射表
    private val friends = HashMap<String,List<FriendProfile>>()

    init {
        groups.clear()
        friends.clear()

        //默认将自己好友在所有分组中查询
        val res = TIMFriendshipProxy.getInstance().getFriendsByGroups(null)
        // With a null result both collections stay empty, and getProfile returns null for every
        // identifier.
        if (res != null){
            for (group in res) {
                groups.add(group.groupName)
                val ps = ArrayList<FriendProfile>()
                for(profile in group.profiles){
                    ps.add(FriendProfile(profile))
                }
                // A repeated group name replaces the earlier list in the map, but groups keeps
                // both entries.
                friends[group.groupName] = ps
            }
        }
    }

    fun getProfile(identify: String):FriendProfile?{
        for (group in friends.keys){
            val profiles = friends[group]
            // Every key comes from the map itself, so the lookup is non-null.
            for (profile in profiles!!){
                if (identify == profile.getIdentify()){
                    return profile
                }
            }
        }

        return null
    }
}
