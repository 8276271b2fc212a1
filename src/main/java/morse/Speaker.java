/*
 * Wraps a TextToSpeech engine for the service. When the engine finishes initializing, onInit
 * applies the given locale if there is one and registers an UtteranceProgressListener. Until then,
 * no progress callbacks are reported through this class.
 */
package morse;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.elneria.dittocw.service.MyService;
import com.elneria.dittocw.service.ServiceNotifier;

import java.util.Locale;
import java.util.Objects;

public final class Speaker {
    public static final int INITIAL = 0;
    public final TextToSpeech textToSpeech;

    public interface SpeakerListener {
    }

    /**
     * Sets the locale once the engine is ready; both the done and error callbacks post a
     * ServiceNotifier to the service handler.
     */
    public Speaker(Context context, final SpeakerListener listener, final Locale locale) {
        this.textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public final void onInit(int status) {
                Speaker cls = Speaker.this;
                // A null locale leaves the engine's default language.
                if (locale != null) {
                    cls.textToSpeech.setLanguage(locale);
                    Objects.toString(locale);
                }
                Speaker cls3 = Speaker.this;
                Objects.toString(cls3.textToSpeech.getVoice());
                Speaker cls4 = Speaker.this;
                cls4.textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public final void onDone(String utteranceId) {
                        // listener must be the MyService instance; the cast fails for any other
                        // SpeakerListener.
                        MyService service = (MyService) listener;
                        // Posting to mainHandler moves the notification off the speech engine's
                        // callback thread and onto that handler's thread.
                        service.mainHandler.post(new ServiceNotifier(service));
                    }

                    @Override
                    public final void onError(String utteranceId) {
                        MyService service = (MyService) listener;
                        service.mainHandler.post(new ServiceNotifier(service));
                    }

                    @Override
                    public void onStart(String utteranceId) {

                    }
                });
            }
        });
    }
}
