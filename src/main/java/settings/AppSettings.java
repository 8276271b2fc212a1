package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.elneria.dittocw.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import files.PhraseFile;

/**
 * Static reads and writes of the app's settings in the default SharedPreferences. Keys of the
 * settings screen come from R.string; the others are kept here.
 */
public final class AppSettings {
    /** Set when the speech language changes, so MyService rebuilds its speech on its next start. */
    public static boolean ttsSettingsChanged = false;

    private static final String CURRENT_FILE = "current_file";
    private static final String RECENT_FILES = "recent_files";
    /**
     * This is a prefix: each file's index is stored under it plus the file's toString, e.g.
     * "last_index:added:Codes".
     */
    private static final String LAST_INDEX = "last_index:";
    private static final String ABBREVIATIONS = "abbreviations";

    /**
     * Every read and write goes to the default SharedPreferences, the same store the settings
     * screen uses.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static boolean isOn(Context context, int keyId) {
        // A setting that was never stored counts as off.
        return prefs(context).getBoolean(context.getString(keyId), false);
    }

    /** The file being practised, or null when none was started. */
    public static PhraseFile getCurrentFile(Context context) {
        // No stored value gives null, and parse returns null for null.
        return PhraseFile.parse(prefs(context).getString(CURRENT_FILE, null));
    }

    /** A null file clears the current one. */
    public static void setCurrentFile(Context context, PhraseFile file) {
        // apply writes in the background, but reads through the same SharedPreferences see the new
        // value at once.
        prefs(context).edit().putString(CURRENT_FILE, file == null ? null : file.toString()).apply();
    }

    /** The index of the phrase last played in the file, -1 when none was. */
    public static int getLastIndex(Context context, PhraseFile file) {
        return prefs(context).getInt(LAST_INDEX + file, -1);
    }

    public static void setLastIndex(Context context, PhraseFile file, int index) {
        prefs(context).edit().putInt(LAST_INDEX + file, index).apply();
    }

    /** The recently started files, newest first, one a line. */
    public static ArrayList<PhraseFile> getRecentFiles(Context context) {
        ArrayList<PhraseFile> files = new ArrayList<>();
        for (String line : lines(context, RECENT_FILES)) {
            files.add(PhraseFile.parse(line));
        }
        return files;
    }

    public static void setRecentFiles(Context context, List<PhraseFile> files) {
        // Each file is written as its toString, the form getRecentFiles parses back.
        prefs(context).edit().putString(RECENT_FILES, TextUtils.join("\n", files)).apply();
    }

    /** The replacement list, one "full word TAB replacement" a line. */
    public static LinkedList<Abbreviation> loadAbbreviations(Context context) {
        LinkedList<Abbreviation> abbreviations = new LinkedList<>();
        for (String line : lines(context, ABBREVIATIONS)) {
            String[] pair = line.split("\t", 2);
            // The line is split at the first tab only, so a tab inside the replacement survives.
            abbreviations.add(new Abbreviation(pair[0], pair[1]));
        }
        return abbreviations;
    }

    public static void saveAbbreviations(Context context, List<Abbreviation> abbreviations) {
        ArrayList<String> lines = new ArrayList<>();
        for (Abbreviation abbreviation : abbreviations) {
            // Entries are separated by newlines, so neither word may contain one. A tab in the
            // full word would move the split on load.
            lines.add(abbreviation.fullWord + "\t" + abbreviation.replacement);
        }
        prefs(context).edit().putString(ABBREVIATIONS, TextUtils.join("\n", lines)).apply();
    }

    private static List<String> lines(Context context, String key) {
        String text = prefs(context).getString(key, "");
        // A missing or empty value gives an empty list rather than one empty line. Otherwise the
        // list is fixed-size.
        return text.isEmpty() ? new ArrayList<String>() : Arrays.asList(text.split("\n"));
    }

    public static boolean isRandomOrder(Context context) {
        return isOn(context, R.string.pref_random_order);
    }

    public static boolean isMappingEnabled(Context context) {
        return isOn(context, R.string.pref_use_replacement);
    }

    public static boolean isIntervalMode(Context context) {
        return isOn(context, R.string.pref_interval_mode);
    }

    public static boolean isWordsworthEnabled(Context context) {
        return isOn(context, R.string.pref_use_wordsworth);
    }

    /** The character speed in words per minute. */
    public static int getWpm(Context context) {
        // The speed is stored as a string and parsed here; a value that is not a number throws
        // NumberFormatException.
        return Integer.parseInt(prefs(context).getString(
                context.getString(R.string.pref_wpm), context.getString(R.string.wpm_default)));
    }

    /** The Farnsworth overall speed when Farnsworth is on, else -1. */
    public static int getFarnsworthWpm(Context context) {
        if (!isOn(context, R.string.pref_use_farnsworth)) {
            // -1 is the off marker that getSpeedText checks.
            return -1;
        }
        return prefs(context).getInt(context.getString(R.string.pref_farnsworth_speed),
                context.getResources().getInteger(R.integer.farnsworth_speed_default));
    }

    /** The word gap as a multiple of the normal one; the slider stores ten times it. */
    public static double getWordsworthSpaces(Context context) {
        // For example, a stored 15 gives 1.5 times the normal gap.
        return prefs(context).getInt(context.getString(R.string.pref_wordsworth_spaces_x10),
                context.getResources().getInteger(R.integer.wordsworth_spaces_x10_default)) / 10.0;
    }

    /** The Morse volume from 0 to 1. */
    public static float getMorseVolume(Context context) {
        // The value is stored as a percentage, so 80 gives 0.8.
        return prefs(context).getInt(context.getString(R.string.pref_morse_vol),
                context.getResources().getInteger(R.integer.pref_vol_default)) / 100f;
    }

    /** The speed as shown, e.g. "20 WPM", "20/10 WPM" with Farnsworth, "20 WPM (1.5ww)". */
    public static String getSpeedText(Context context) {
        int farnsworthWpm = getFarnsworthWpm(context);
        String text = farnsworthWpm == -1
                ? String.format("%d WPM", getWpm(context))
                : String.format("%d/%d WPM", getWpm(context), farnsworthWpm);
        double spaces = getWordsworthSpaces(context);
        // A gap of 1 or less adds nothing, even with Wordsworth on.
        if (isWordsworthEnabled(context) && spaces > 1) {
            // "0.#" keeps at most one decimal and drops a trailing zero: 2.0 shows as "2", 1.5 as
            // "1.5".
            text += " (" + new DecimalFormat("0.#").format(spaces) + "ww)";
        }
        return text;
    }
}
