package files;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Lists and reads phrase files: built-in ones are assets under practice-text-voice/, imported
 * ones live in filesDir/added/.
 */
public final class FileLoader {
    public static final String ASSET_DIR = "practice-text-voice";

    /**
     * This only names the folder; it may not exist yet.
     */
    public static File addedDir(Context context) {
        return new File(context.getFilesDir(), "added");
    }

    public static ArrayList<PhraseFile> fromNames(String[] names, boolean removable) {
        ArrayList<PhraseFile> files = new ArrayList<>();
        for (String name : names) {
            files.add(new PhraseFile(name, removable));
        }
        return files;
    }

    /** The imported files, sorted by name; none when the folder does not exist yet. */
    public static ArrayList<PhraseFile> loadImported(Context context) {
        String[] names = addedDir(context).list();
        // list() gives null when the folder is missing or cannot be read. Both count as no files.
        if (names == null) {
            names = new String[0];
        }
        Arrays.sort(names);
        return fromNames(names, true);
    }

    public static LinkedList<String> readLines(Context context, PhraseFile file) throws IOException {
        // Imported files are read from the added folder, built-in ones from the assets.
        // ImportUtil.read closes the stream in both cases.
        return ImportUtil.read(file.removable
                ? new FileInputStream(new File(addedDir(context), file.name))
                : context.getAssets().open(ASSET_DIR + "/" + file.name));
    }
}
