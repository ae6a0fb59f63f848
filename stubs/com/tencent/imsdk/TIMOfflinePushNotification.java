// Stand-in for Tencent IM v4's TIMOfflinePushNotification (com.tencent.imsdk): the notification of a message that came
// while the app was in the background; doNotify shows it in the status bar.
package com.tencent.imsdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class TIMOfflinePushNotification {
    private static final String CHANNEL = "tim";

    private final String title;
    private final String content;
    private final long id;

    TIMOfflinePushNotification(TIMMessage msg) {
        // the sender's nickname, or the sender's IM id where the profile has none
        String nickName = msg.getSenderProfile().getNickName();
        title = nickName.isEmpty() ? msg.getSender() : nickName;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < msg.getElementCount(); i++) {
            TIMElem elem = msg.getElement(i);
            if (elem instanceof TIMTextElem) text.append(((TIMTextElem) elem).getText());
        }
        content = text.toString();
        id = msg.getMsgUniqueId();
    }

    /** Every conversation here notifies. */
    public TIMGroupReceiveMessageOpt getGroupReceiveMsgOpt() {
        return TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    }

    public void doNotify(Context context, int iconId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL, "IM", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(iconId).setContentTitle(title).setContentText(content).setAutoCancel(true);
        manager.notify((int) id, builder.build());
    }
}
