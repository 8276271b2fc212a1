/*
 * Forwards media-session transport commands (play, pause, skip next, skip previous) to MyService
 * as intents carrying an action string. Each override passes its action to sendMediaAction before
 * calling the superclass handler. sendMediaAction wraps the intent in a service PendingIntent
 * built with the same flags NotificationHelper uses for its notification buttons.
 */
package app.playback;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;

import com.elneria.dittocw.service.MyService;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class MediaCallback extends MediaSession.Callback {

    public final NotificationHelper helper;
    public final Context context;

    /**
     * Builds a PendingIntent for the service with request code 1 and fires it at once. A
     * CanceledException from send is swallowed, so a cancelled intent is dropped and the calling
     * callback still reaches its superclass call.
     */
    public final void sendMediaAction(String action) {
        Intent intent = new Intent(context, MyService.class);
        intent.setAction(action);
        PendingIntent pi = PendingIntent.getService(context, 1, intent,
                NotificationHelper.pendingIntentFlags);
        try {
            pi.send();
        } catch (PendingIntent.CanceledException e) {
            // The intent was cancelled; nothing to deliver.
        }
    }

    @Override
    public final void onPause() {
        sendMediaAction("com.example.action.PAUSE");
        super.onPause();
    }

    @Override
    public final void onPlay() {
        sendMediaAction("com.example.action.PLAY");
        super.onPlay();
    }

    @Override
    public final void onSkipToNext() {
        sendMediaAction("com.example.action.ACTION_SKIP_FORWARD");
        super.onSkipToNext();
    }

    @Override
    public final void onSkipToPrevious() {
        sendMediaAction("com.example.action.ACTION_SKIP_BACKWARD");
        super.onSkipToPrevious();
    }
}
