package com.calldorado.android.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calldorado.util.UpdateOptinHelper;

import strings.StringResources;

/** Stand-in for the caller-ID SDK's update opt-in reminder: it shows the notification when due. */
public class UpdateNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getBooleanExtra("skipConditions", false) && !UpdateOptinHelper.shouldShowUpdate(context, "notification")) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("update_optin", "Updates", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "update_optin");
        }
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(StringResources.getInstance(context).updateOptinMessage);
        manager.notify(intent.getIntExtra("notificationId", 0), builder.build());
    }
}
