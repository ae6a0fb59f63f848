// Stand-in for Tencent IM v4's TIMElem (com.tencent.imsdk): one part of a message.
package com.tencent.imsdk;

public abstract class TIMElem {
    private final TIMElemType type;

    protected TIMElem(TIMElemType type) {
        this.type = type;
    }

    public TIMElemType getType() {
        return type;
    }
}
