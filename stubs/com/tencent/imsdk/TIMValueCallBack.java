// Stand-in for Tencent IM v4's TIMValueCallBack (com.tencent.imsdk): the answer to a call that returns a value.
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
