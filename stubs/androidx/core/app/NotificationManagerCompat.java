/*
 * Stand-in for androidx.core's NotificationManagerCompat (androidx is not served), handing on to
 * the platform's NotificationManager, so notifications really post.
 */
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import java.util.Arrays;
import java.util.List;

public final class NotificationManagerCompat {
    private final NotificationManager manager;

    private NotificationManagerCompat(Context context) {
        manager = context.getSystemService(NotificationManager.class);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    public boolean areNotificationsEnabled() {
        return manager.areNotificationsEnabled();
    }

    public void createNotificationChannel(NotificationChannel channel) {
        // Calls the platform on every API level, while androidx does nothing here below API 26.
        manager.createNotificationChannel(channel);
    }

    public List<StatusBarNotification> getActiveNotifications() {
        return Arrays.asList(manager.getActiveNotifications());
    }

    public void notify(String tag, int id, Notification notification) {
        manager.notify(tag, id, notification);
    }
}
