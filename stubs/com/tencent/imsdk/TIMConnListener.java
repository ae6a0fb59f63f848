// Stand-in for Tencent IM v4's TIMConnListener (com.tencent.imsdk): hears the state of the IM connection.
package com.tencent.imsdk;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
