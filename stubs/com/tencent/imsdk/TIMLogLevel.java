// Stand-in for Tencent IM v4's TIMLogLevel (com.tencent.imsdk).
package com.tencent.imsdk;

public enum TIMLogLevel {
    DEBUG
}
