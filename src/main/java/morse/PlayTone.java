/*
 * Plays one dit at 20 WPM and 900 Hz, padded by four silent word gaps (about 1.4 s) on each side.
 */
package morse;

public final class PlayTone implements Runnable {
    public final float volume;

    @Override
    public final void run() {
        TonePlayer cls = TonePlayer.instance;
        TonePlayer.playSamples(new MorseSignal(20, -1, 900, 2.0d, 2.0d, "    E    ", 1.0d).pcm, this.volume);
    }

    public PlayTone(float volume) {
        this.volume = volume;
    }
}
