// Stand-in for Tencent IM v4's TIMMessageStatus (com.tencent.imsdk).
package com.tencent.imsdk;

public enum TIMMessageStatus {
    Sending, SendSucc, SendFail, HasRevoked
}
