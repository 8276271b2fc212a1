/*
 * Provides the notification pieces for playback: a static builder for action buttons that start
 * MyService with a given action string, channel setup, and fields for the session and
 * notification. Its PendingIntent flags are shared with MediaCallback, so buttons and session
 * callbacks build their service intents the same way.
 */
package app.playback;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Build;

import com.elneria.dittocw.service.MyService;

public final class NotificationHelper {

    public static final String TAG = NotificationHelper.class.toString();

    /**
     * FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT alone. On
     * 23 and later the wrapped intent cannot be filled in by whoever fires it.
     */
    public static final int pendingIntentFlags = Build.VERSION.SDK_INT >= 23
            ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            : PendingIntent.FLAG_UPDATE_CURRENT;

    public MediaSession mediaSession;
    public Notification notification;

    /**
     * Every button uses request code 1, so pending intents differ only by their action. Buttons
     * with distinct actions stay separate, and a repeat of the same action updates the existing
     * one under FLAG_UPDATE_CURRENT.
     */
    public static void addAction(Context context, Notification.Builder builder,
                                      String intentAction, int drawableId, String title) {
        Intent intent = new Intent(context, MyService.class);
        intent.setAction(intentAction);
        PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent, pendingIntentFlags);
        builder.addAction(
                new Notification.Action.Builder(drawableId, title, pendingIntent).build());
    }

    /**
     * The channel id is a fixed string, so repeated calls target the same channel. Low importance
     * shows the notification without sound. NotificationChannel exists only from API 26, so this
     * method needs that level.
     */
    public static void createChannel(NotificationManager nm,
                              String channelName,
                              String channelDescription) {
        NotificationChannel channel = new NotificationChannel(
                "CHANNEL_ID", channelName, NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(channelDescription);
        nm.createNotificationChannel(channel);
    }
}
