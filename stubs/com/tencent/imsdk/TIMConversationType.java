// Stand-in for Tencent IM v4's TIMConversationType (com.tencent.imsdk).
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C, Group, System
}
