// Stand-in for Tencent IM v4's TIMFriendGroup (com.tencent.imsdk.ext.sns): a named group of friends.
package com.tencent.imsdk.ext.sns;

import com.tencent.imsdk.TIMUserProfile;

import java.util.List;

public class TIMFriendGroup {
    private final String groupName;
    private final List<TIMUserProfile> profiles;

    public TIMFriendGroup(String groupName, List<TIMUserProfile> profiles) {
        this.groupName = groupName;
        this.profiles = profiles;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<TIMUserProfile> getProfiles() {
        return profiles;
    }
}
