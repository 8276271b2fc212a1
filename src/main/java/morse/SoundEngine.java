/*
 * Holds the Context, the SoundPool and the current stream id, which LoadCompleteListener writes
 * after a sample loads.
 */
package morse;

import android.content.Context;
import android.media.SoundPool;

public final class SoundEngine {
    public static SoundEngine instance = null;
    public final Context context;
    public SoundPool soundPool;
    public int streamId = 0;

    public SoundEngine(Context context) {
        this.context = context;
    }
}
