// Stand-in for Tencent IM v4's TIMOfflinePushToken (com.tencent.imsdk): a phone maker's push token, with the id
// under which the app's push certificate is registered.
package com.tencent.imsdk;

public class TIMOfflinePushToken {
    private final long bussid;
    private final String token;

    public TIMOfflinePushToken(long bussid, String token) {
        this.bussid = bussid;
        this.token = token;
    }

    @Override
    public String toString() {
        return bussid + ":" + token;
    }
}
