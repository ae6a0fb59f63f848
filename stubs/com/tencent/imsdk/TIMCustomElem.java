// Stand-in for Tencent IM v4's TIMCustomElem (com.tencent.imsdk): the app's own payload in a message.
package com.tencent.imsdk;

public class TIMCustomElem extends TIMElem {
    private byte[] data = new byte[0];
    private String desc = "";

    public TIMCustomElem() {
        super(TIMElemType.Custom);
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
