/*
 * Holds the phrase list of one loaded phrase file and picks random phrase indexes that avoid those
 * in a static history. The history is shared by all sessions and is replaced only when a session
 * is built for a different file name.
 */
package app.playback;

import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import files.PhraseFile;
import phrases.PhraseLoader;

public final class PhraseSession {

    public static String lastSessionId;
    public final Random random = new Random();
    public static LinkedList<Integer> history = new LinkedList<>();
    public final PhraseFile file;
    public int index;
    public final List<String> phrases;

    /**
     * TextUtils.equals tolerates a null lastSessionId on the first session. A new file name resets
     * the history, while reopening the same file keeps it.
     */
    public PhraseSession(PhraseLoader phraseLoader, int index) {
        this.file = phraseLoader.file;
        this.index = index;
        phrases = phraseLoader.phrases;

        if (!TextUtils.equals(file.name, lastSessionId)) {
            lastSessionId = phraseLoader.file.name;
            history = new LinkedList<>();
        }
    }
    
    /**
     * Returns 0 for an empty list. With 5 phrases and 2 history entries, up to 30 draws look for
     * an index not in history. If all 30 draws miss, or history is as long as the list, a stored
     * entry is removed by position and returned: one of the first three if history holds more than
     * three, else the oldest.
     */
    public final int randomIndex() {
        if(phrases.size() == 0){
            return 0;
        }
        if(history.size() < phrases.size()) {
            //Attempt 30 times
            for (int i = 0; i < 30; i++) {
                int nextNumber = random.nextInt(phrases.size());
                if (!history.contains(nextNumber)) {
                    return nextNumber;
                }
            }
        }
        return history.size() > 3
                ? history.remove(random.nextInt(3))
                : history.remove(0);
    }
}
