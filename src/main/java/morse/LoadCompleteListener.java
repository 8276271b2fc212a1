/*
 * Once SoundPool reports a sample loaded, starts it and stores the stream id on its SoundEngine.
 */
package morse;

import android.media.SoundPool;

public final class LoadCompleteListener implements SoundPool.OnLoadCompleteListener {
    public final SoundEngine holder;

    public LoadCompleteListener(SoundEngine engine) {
        this.holder = engine;
    }

    @Override
    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        SoundEngine holder = SoundEngine.instance;
        if (status == 0) {
            SoundEngine s = this.holder;
            // Loop count -1 repeats until stopped, at 0.01 volume per channel.
            s.streamId = s.soundPool.play(sampleId, 0.01f, 0.01f, 1, -1, 1.0f);
        }
    }
}
