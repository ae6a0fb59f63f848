// Stand-in for Tencent IM v4's TIMGroupReceiveMessageOpt (com.tencent.imsdk): how a conversation's messages are
// announced.
package com.tencent.imsdk;

public enum TIMGroupReceiveMessageOpt {
    ReceiveAndNotify
}
