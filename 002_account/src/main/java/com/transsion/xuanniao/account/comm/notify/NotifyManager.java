/*
 * Posts and removes two notifications, a privacy notice and a login-timeout notice, each of which
 * opens UserCenterActivity when tapped. Both share one high-importance channel, which is created
 * on Android O and later before each post, since posting to an unknown channel shows nothing
 * there. Each notice uses a fixed integer that serves as both its notification id and its
 * PendingIntent request code. The matching clear method cancels by the same id, so show and clear
 * must keep using the same constant.
 */
package com.transsion.xuanniao.account.comm.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;

import tech.palm.lib.athena.AthenaImpl;

public class NotifyManager {

    /**
     * Notification id and request code for the privacy notice; it must differ from LOGOUT_ID, or
     * one notice would replace the other.
     */
    private static final int PRIVACY_ID = 1;

    private static final int LOGOUT_ID = 2;

    /**
     * The channel id and its user-visible name are the same string; changing the id creates a new
     * channel rather than renaming the old one.
     */
    private static final String CHANNEL_ID = "Palm Id";

    private static final String CHANNEL_NAME = "Palm Id";

    public static void showPrivacyNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel that already exists does not fail, so it is safe to repeat on every
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.putExtra("isPrivacyNotification", true);
        // CLEAR_TOP brings an existing UserCenterActivity to the front and drops any activities
        // above it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Auto-cancel removes the notice once it is tapped, so clearPrivacyNotification is needed
        // only when it must go without a tap.
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.xn_launcher);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setContentTitle(context.getString(R.string.xn_privacy_notify_title));
        builder.setContentText(context.getString(R.string.xn_privacy_notify_msg));

        // Each notification uses its own id as request code, since extras are ignored when
        // matching: CANCEL_CURRENT then replaces only the earlier PendingIntent of the same notice.
        PendingIntent intentPend = PendingIntent.getActivity(context, PRIVACY_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(intentPend);

        manager.notify(PRIVACY_ID, builder.build());
    }

    /**
     * Cancels by PRIVACY_ID; it does nothing if that notice is not showing.
     */
    public static void clearPrivacyNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(PRIVACY_ID);
    }

    /**
     * Records the event through AthenaImpl before the notification is built, so it is counted even
     * if posting fails afterwards.
     */
    public static void showLogoutNotification(Context context) {
        AthenaImpl.getInstance(context).beyondValidNotiShow();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        Intent intent = new Intent(context, UserCenterActivity.class);
        // UserCenterActivity can use this flag and the "source" extra to tell a launch from this
        // notice apart from other launches.
        intent.putExtra("isLoginTimeOutNotify", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("source", "Notification");

        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.xn_launcher);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setContentTitle(context.getString(R.string.xn_secrecy));
        builder.setContentText(context.getString(R.string.xn_security_notify));

        PendingIntent intentPend = PendingIntent.getActivity(context, LOGOUT_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(intentPend);
        // BigTextStyle lets the full security message show when the notice is expanded, instead of
        // a single cut-off line.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.xn_security_notify)));


        manager.notify(LOGOUT_ID, builder.build());
    }

    /**
     * Cancels by LOGOUT_ID and leaves the privacy notice in place.
     */
    public static void clearLogoutNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(LOGOUT_ID);
    }
}
