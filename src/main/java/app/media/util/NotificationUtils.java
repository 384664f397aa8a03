/*
 * Registers the silent notification channel used while generating video and returns its id for
 * notification builders.
 */
package app.media.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public class NotificationUtils {
    /**
     * On Android O and later it creates channel service with default importance, no sound and
     * private lock-screen visibility, and returns service. Before O channels do not exist, and an
     * empty string is returned.
     */
    public static String createNotificationChannel(NotificationManager notificationManager) {
        String notificationChannel = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = "service";
            String channelName = "Generating Video";
            NotificationChannel channel = new NotificationChannel(notificationChannel,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);
        }
        return notificationChannel;
    }
}
