// Stand-in for Tencent IM v4's TIMGroupDetailInfo (com.tencent.imsdk.ext.group): a group's details. Groups here have
// no name or face of their own (the app fetches them from its backend), so both are empty.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMMessage;

public class TIMGroupDetailInfo {
    private final String groupId;
    private final long createTime;
    private final long memberNum;
    private final TIMMessage lastMsg;

    TIMGroupDetailInfo(String groupId, long createTime, long memberNum, TIMMessage lastMsg) {
        this.groupId = groupId;
        this.createTime = createTime;
        this.memberNum = memberNum;
        this.lastMsg = lastMsg;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return "";
    }

    public String getFaceUrl() {
        return "";
    }

    /** In seconds. */
    public long getCreateTime() {
        return createTime;
    }

    public long getMemberNum() {
        return memberNum;
    }

    /** @return the newest message, or null */
    public TIMMessage getLastMsg() {
        return lastMsg;
    }
}
