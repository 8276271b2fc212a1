package app.playback;

import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import phrases.PhraseFile;
import phrases.PhraseLoader;

public final class PhraseSession {

    /**
     * Static, so recently played indexes carry over between sessions of the same file and reset
     * when the file name changes.
     */
    public static String lastSessionId;
    public final Random random = new Random();
    public static LinkedList<Integer> recentlyPlayed = new LinkedList<>();
    public final PhraseFile sessionInfo;
    public int startIndex;
    public final List<String> items;

    public PhraseSession(PhraseLoader phraseLoader, int startIndex) {
        this.sessionInfo = phraseLoader.file;
        this.startIndex = startIndex;
        items = phraseLoader.items;

        if (!TextUtils.equals(sessionInfo.name, lastSessionId)) {
            lastSessionId = phraseLoader.file.name;
            recentlyPlayed = new LinkedList<>();
        }
    }
    
    /**
     * Returns 0 when there are no items.
     */
    public final int pickNextIndex() {
        if(items.size() == 0){
            return 0;
        }
        // While some indexes are not yet played, up to 30 random picks try to find one of them.
        if(recentlyPlayed.size() < items.size()) {
            //Attempt 30 times
            for (int i = 0; i < 30; i++) {
                int nextNumber = random.nextInt(items.size());
                if (!recentlyPlayed.contains(nextNumber)) {
                    return nextNumber;
                }
            }
        }
        // With no fresh index found, one is taken out of the played list so it can repeat. The
        // pick is random among the first three entries when more than three are stored, otherwise
        // it is the oldest.
        return recentlyPlayed.size() > 3
                ? recentlyPlayed.remove(random.nextInt(3))
                : recentlyPlayed.remove(0);
    }
}
