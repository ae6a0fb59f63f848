// Stand-in for Tencent IM v4's TIMMessageLocator (com.tencent.imsdk.ext.message): points at a message (for a revoke).
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMMessage;

public class TIMMessageLocator {
    final long msgUniqueId;
    final long timestamp;

    TIMMessageLocator(TIMMessage msg) {
        msgUniqueId = msg.getMsgUniqueId();
        timestamp = msg.timestamp();
    }
}
