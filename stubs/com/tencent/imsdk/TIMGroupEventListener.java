// Stand-in for Tencent IM v4's TIMGroupEventListener (com.tencent.imsdk): hears group events as group tips.
package com.tencent.imsdk;

public interface TIMGroupEventListener {
    void onGroupTipsEvent(TIMGroupTipsElem elem);
}
