// Stand-in for Tencent IM v4's TIMCallBack (com.tencent.imsdk): the answer to a call that returns nothing.
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
