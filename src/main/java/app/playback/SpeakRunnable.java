/*
 * Publishes the given text to the service's UI model, refreshes the notification and broadcasts an
 * update. It then speaks the service's current phrase label at the given volume.
 */
package app.playback;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.elneria.dittocw.service.MyService;
import com.elneria.dittocw.service.ServiceNotifier;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public final class SpeakRunnable implements Runnable {
    public final MyService service;
    public final String text;
    public final float volume;

    @Override
    public final void run() {
        service.uiModel.currentText = text;
        service.updateNotification();
        service.broadcastUpdate();
        String phrase = service.currentPhrase.label;
        Bundle bundle = new Bundle();
        bundle.putFloat("volume", volume);
        // QUEUE_FLUSH drops any queued utterance, so only this phrase plays. On ERROR the engine
        // is set up again and a ServiceNotifier is posted to the main handler, so it runs on the
        // main thread.
        if (service.tts.textToSpeech.speak(phrase, TextToSpeech.QUEUE_FLUSH, bundle,
                "utterance: " + phrase) == TextToSpeech.ERROR) {
            // Speaking failed: set the engine up again and notify the service.
            service.initTts();
            service.mainHandler.post(new ServiceNotifier(service));
        }
    }
}
