// Stand-in for Tencent IM v4's TIMGroupTipsElem (com.tencent.imsdk): a group event shown as a message element.
package com.tencent.imsdk;

public class TIMGroupTipsElem extends TIMElem {
    public TIMGroupTipsElem() {
        super(TIMElemType.GroupTips);
    }
}
