/*
 * Reads a phrase file through FileLoader and keeps its non-blank lines, trimmed and in file order,
 * together with the file they came from.
 */
package phrases;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import files.FileLoader;
import files.PhraseFile;
import lombok.AllArgsConstructor;

/**
 * The phrases of a file: its lines, trimmed, without the blank ones.
 */
@AllArgsConstructor
public final class PhraseLoader {
    public final PhraseFile file;
    public final List<String> phrases;

    public static PhraseLoader load(Context context, PhraseFile file) throws IOException {
        List<String> phrases = new ArrayList<>();
        for (String line : FileLoader.readLines(context, file)) {
            // A line of only spaces is dropped; for example "  QRL " is kept as "QRL".
            if (!line.trim().isEmpty()) {
                phrases.add(line.trim());
            }
        }
        return new PhraseLoader(file, phrases);
    }
}
