// Stand-in for Tencent IM v4's TIMOfflinePushListener (com.tencent.imsdk): hands the app the notification of a
// message that came while it was in the background.
package com.tencent.imsdk;

public interface TIMOfflinePushListener {
    void handleNotification(TIMOfflinePushNotification notification);
}
