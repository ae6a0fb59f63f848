// Stand-in for Tencent IM v4's TIMFriendshipProxy (com.tencent.imsdk.ext.sns): the user's friends by friend group.
// Friends are not rebuilt: no friend is added in process, so there are none.
package com.tencent.imsdk.ext.sns;

import java.util.ArrayList;
import java.util.List;

public class TIMFriendshipProxy {
    private static final TIMFriendshipProxy instance = new TIMFriendshipProxy();

    public static TIMFriendshipProxy getInstance() {
        return instance;
    }

    /** @return the friend groups with these names (all when null) */
    public List<TIMFriendGroup> getFriendsByGroups(List<String> groupNames) {
        return new ArrayList<>();
    }
}
