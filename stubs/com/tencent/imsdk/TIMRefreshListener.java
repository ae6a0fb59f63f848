// Stand-in for Tencent IM v4's TIMRefreshListener (com.tencent.imsdk): hears that conversations changed.
package com.tencent.imsdk;

import java.util.List;

public interface TIMRefreshListener {
    /** All conversations may have changed (after a login). */
    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
