/*
 * Plays PCM audio through one shared static AudioTrack. play records the callback in doneListener,
 * stops any current track and queues a PlayTask on a single-thread executor. That task builds a
 * MorseSignal off the caller's thread and hands its pcm to playSamples. When the end marker is
 * reached, MarkerListener calls stopTrack and doneListener.onDone. Because track and doneListener
 * are static, a new play replaces the previous callback.
 */
package morse;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TonePlayer {
    public static final TonePlayer instance = new TonePlayer();
    public static AudioTrack track = null;
    public static DoneCallback doneListener = null;

    public final void play(String text, int wpm, int charSpacing, int toneHz,
                           double riseMs, double fallMs, float volume, double stretch, DoneCallback callback) {
        doneListener = callback;
        stopTrack();
        // The single thread runs tasks one at a time in submit order, so signals are built and
        // started in the order requested.
        this.executor.execute(new PlayTask(wpm, charSpacing, toneHz, riseMs, fallMs, text, stretch, volume));
    }

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Synchronized on the class together with stopTrack, so a new track is never set up while
     * another thread is stopping the old one.
     */
    public static synchronized void playSamples(short[] samples, float volume) {
        stopTrack();
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        AudioFormat audioFormat = new AudioFormat.Builder()
                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                .setSampleRate(44100)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .build();
        // Buffer size is in bytes, two per 16-bit sample; static mode needs the whole clip written
        // before play.
        track = new AudioTrack(audioAttributes, audioFormat, samples.length * 2, AudioTrack.MODE_STATIC, 0);
        AudioTrack t = track;
        t.setVolume(volume);
        // The track is mono, so the marker in frames equals the sample count and fires at the end
        // of the clip.
        track.setNotificationMarkerPosition(samples.length);
        track.setPlaybackPositionUpdateListener(new MarkerListener());
        // the state is only queried; the samples are written either way
        if (track.getState() != 2) {
            track.getState();
        }
        track.write(samples, 0, samples.length);
        // Play starts only when getState() returns 1; otherwise the clip is written but not
        // started.
        if (track.getState() == 1) {
            track.play();
        } else {
            track.getState();
        }
    }

    public static synchronized void stopTrack() {
        if (track == null) {
            return;
        }
        track.getState();
        try {
            // Only a track whose state is 1 is paused and stopped; errors there are swallowed so
            // that release still runs.
            if (track.getState() == 1) {
                track.pause();
                track.stop();
            }
        } catch (Exception ex) {
        }
        track.release();
    }

    public interface DoneCallback {
        void onDone();
    }

    private static final class PlayTask implements Runnable {
        private final int charSpacing;
        private final double fallMs;
        private final double riseMs;
        private final String text;
        private final int toneHz;
        private final double stretch;
        private final float volume;
        private final int wpm;

        @Override
        public final void run() {
            TonePlayer cls = TonePlayer.instance;
            playSamples(new MorseSignal(this.wpm, this.charSpacing, this.toneHz,
                            this.riseMs, this.fallMs, this.text, this.stretch).pcm,
                    this.volume);
        }

        PlayTask(int wpm, int charSpacing, int freqHz, double riseMs, double fallMs,
                 String text, double stretch, float volume) {
            this.wpm = wpm;
            this.charSpacing = charSpacing;
            this.toneHz = freqHz;
            this.riseMs = riseMs;
            this.fallMs = fallMs;
            this.text = text;
            this.stretch = stretch;
            this.volume = volume;
        }
    }
}
