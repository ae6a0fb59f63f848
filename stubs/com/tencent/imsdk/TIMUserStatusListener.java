// Stand-in for Tencent IM v4's TIMUserStatusListener (com.tencent.imsdk): hears that the session was ended from outside.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
