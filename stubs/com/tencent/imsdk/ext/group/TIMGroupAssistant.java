// Stand-in for Tencent IM v4's TIMGroupAssistant (com.tencent.imsdk.ext.group): the signed-in user's groups, from the
// group conversations kept in process (a user is a member of the groups whose conversation they opened).
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupAssistant {
    private static final TIMGroupAssistant instance = new TIMGroupAssistant();

    public static TIMGroupAssistant getInstance() {
        return instance;
    }

    /** @return the groups with these ids (all when null); null when group storage is off */
    public List<TIMGroupCacheInfo> getGroups(List<String> groupIds) {
        TIMManager manager = TIMManager.getInstance();
        if (!manager.getUserConfig().isGroupStorageEnabled()) return null;
        List<TIMGroupCacheInfo> groups = new ArrayList<>();
        for (TIMConversation conversation : manager.conversationList()) {
            String id = conversation.getPeer();
            if (conversation.getType() != TIMConversationType.Group || groupIds != null && !groupIds.contains(id)) {
                continue;
            }
            List<TIMConversation> members = manager.conversationsWith(TIMConversationType.Group, id);
            long createTime = conversation.created();
            for (TIMConversation member : members) createTime = Math.min(createTime, member.created());
            groups.add(new TIMGroupCacheInfo(
                    new TIMGroupDetailInfo(id, createTime, members.size(), conversation.lastMessage())));
        }
        return groups;
    }
}
