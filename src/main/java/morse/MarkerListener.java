/*
 * Ends a TonePlayer playback when its AudioTrack reaches the marker that playSamples sets at the
 * last sample, then calls TonePlayer's done callback.
 */
package morse;

import android.media.AudioTrack;

import java.util.Objects;

public final class MarkerListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    @Override
    public final void onMarkerReached(AudioTrack track) {
        TonePlayer cls = TonePlayer.instance;
        Objects.toString(track);
        TonePlayer.stopTrack();
        TonePlayer.doneListener.onDone();
    }

    @Override
    public final void onPeriodicNotification(AudioTrack track) {
    }
}
