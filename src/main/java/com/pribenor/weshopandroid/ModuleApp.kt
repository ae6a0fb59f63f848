/*
 * Serves as the app-level module: onCall maps the command string in call.content to a handler, and
 * any unknown command returns a failure result. Handlers either post a chat notification built
 * from bundle values, close every tracked activity through Foreground, or start the main, splash
 * or other-shop screen. Screen launches start from call.toIntent() and then set the target
 * activity, so extras carried by the call reach the new screen. Every known command returns
 * success once its work is issued.
 */
package com.pribenor.weshopandroid

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat

import com.pribenor.weshopandroid.activity.MainActivity
import com.pribenor.weshopandroid.activity.SplashActivity
import com.pribenor.weshopandroid.activity.shop.OthersShopActivity
import com.pribenor.weshopandroid.im.Foreground
import com.quarafen.android.modularization.IModule
import com.quarafen.android.modularization.ModuleCall
import com.quarafen.android.modularization.ModuleCallResult

class ModuleApp : IModule {
    override val name: String = "module_app"

    override fun onCall(call: ModuleCall): ModuleCallResult {
        return when (call.content) {
            "notify" -> notify(call)
            "open_splash" -> openSplash(call)
            "exit" -> exit(call)
            "open_main" -> openMain(call)
            "open_other_shop" -> openOtherShop(call)
            else -> ModuleCallResult.fail()
        }
    }

    private fun notify(call: ModuleCall): ModuleCallResult {
        // A missing push_id defaults to 1, so such notifications all share id 1 and each replaces
        // the previous one.
        val id: Int = call.bundle.getInt("push_id", 1)
        val sender = call.bundle.getString("sender_str", "unknown")
        val content = call.bundle.getString("content_str", "unknown")
        var intent = Intent(call.context, MainActivity::class.java)
        // Tapping reuses an existing MainActivity at the top of the stack instead of stacking a
        // new one, clearing activities above it.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        var activity = PendingIntent.getActivity(call.context, 0, intent, 0)
        var builder = NotificationCompat.Builder(call.context)
        builder.setContentTitle(sender)
                .setContentText(content)
                .setContentIntent(activity)
                .setTicker("$sender:$content")
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.ic_launcher)
        var manager = call.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        //android 8 特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (manager.getNotificationChannel("0x1111") == null) {
                manager.createNotificationChannel(NotificationChannel("0x1111", "聊天", NotificationManager.IMPORTANCE_HIGH))
            }
            builder.setChannelId("0x1111")
        }
        var notification = builder.build()
        // Auto-cancel removes the notification once the user taps it.
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        manager.notify(id, notification)
        return ModuleCallResult.success()
    }

    private fun exit(call: ModuleCall): ModuleCallResult {
        // The call's context and bundle are not used; closing is left to Foreground's activity
        // tracking.
        Foreground.get().removeAllActivity()
        return ModuleCallResult.success()
    }

    private fun openMain(call: ModuleCall): ModuleCallResult {
        // No NEW_TASK flag is added here, so call.context should be an Activity for this launch.
        var intent = call.toIntent()
        intent.setClass(call.context, MainActivity::class.java)
        call.context.startActivity(intent)
        return ModuleCallResult.success()
    }

    private fun openSplash(call: ModuleCall): ModuleCallResult {
        var intent = call.toIntent()
        intent.setClass(call.context, SplashActivity::class.java)
        // NEW_TASK with CLEAR_TASK finishes the existing task and makes the splash its root, so
        // this works from a non-Activity context too.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        call.context.startActivity(intent)
        return ModuleCallResult.success()
    }

    private fun openOtherShop(call: ModuleCall): ModuleCallResult {
        var intent = call.toIntent()
        intent.setClass(call.context, OthersShopActivity::class.java)
        // getInt yields 0 when the caller supplied no agentId.
        intent.putExtra("agentId", call.bundle.getInt("agentId"))
        call.context.startActivity(intent)
        return ModuleCallResult.success()
    }
}
