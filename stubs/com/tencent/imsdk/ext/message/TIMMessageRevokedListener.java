// Stand-in for Tencent IM v4's TIMMessageRevokedListener (com.tencent.imsdk.ext.message): hears revoked messages.
package com.tencent.imsdk.ext.message;

public interface TIMMessageRevokedListener {
    void onMessageRevoked(TIMMessageLocator locator);
}
