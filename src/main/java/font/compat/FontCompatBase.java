package font.compat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

import fontprovider.FontResults;
import fontresources.FontRequestResult;

/**
 * The base implementation of FontCompat. Typefaces are created by copying the font data
 * into a temporary file.
 */
public class FontCompatBase {

    public FontCompatBase() {
        new ConcurrentHashMap<>();
    }

    /**
     * The stream's data is copied to a temporary cache file and loaded from there. Null if no file
     * can be made, the copy fails, or loading throws.
     */
    public Typeface createFromInputStream(Context context, InputStream is) {
        final File file = FontFileUtil.createTempFontFile(context);
        if (file == null) {
            return null;
        }
        try {
            if (!FontFileUtil.copyStreamToFile(file, is)) {
                return null;
            }
            return Typeface.createFromFile(file.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            // The temporary file is deleted on every path, including early returns, once the
            // Typeface has been created from it.
            file.delete();
        }
    }

    /**
     * Same temp-file route as createFromInputStream. The raw resource is opened and closed by
     * copyResourceToFile.
     */
    public Typeface createFromResource(Context context, Resources resources, int id,
                                       String path, int style) {
        final File file = FontFileUtil.createTempFontFile(context);
        if (file == null) {
            return null;
        }
        try {
            if (!FontFileUtil.copyResourceToFile(file, resources, id)) {
                return null;
            }
            return Typeface.createFromFile(file.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            file.delete();
        }
    }

    /**
     * Create a Typeface from FamilyResult. Only implemented by subclasses.
     */
    public Typeface createFromFontFamilies(Context context,
                                           FontRequestResult.Family family, Resources resources, int style) {
        throw null;
    }

    public Typeface createFromFontInfo(Context context,
                                          FontResults.FontInfo[] fonts, int style) {
        throw null;
    }

    /**
     * Find the best font from FontResults.FontInfo array.
     *
     * @param style the wanted style, a combination of {@link Typeface#BOLD} and {@link Typeface#ITALIC}.
     */
    public FontResults.FontInfo findBestFont(int style, FontResults.FontInfo[] fonts) {
        // Matching uses the provider entry's weight and italic flag.
        return findBestMatch(fonts, style, new EntryStyleAccessor());
    }

    /**
     * A utility interface for providing access to style properties of selected fonts.
     *
     * @param <T> a type having font file and style information.
     */
    public interface StyleAccessor<T> {
        // Returns the font weight. (100 = thin, 400 = normal, 700 = bold, etc)
        int getWeight(T obj);

        // Returns true if the font is italic
        boolean isItalic(T obj);
    }

    /**
     * Find the proper match from the array basing on the specified style.
     */
    public static <T> T findBestMatch(T[] families, int style, StyleAccessor<T> accessor) {
        // Only BOLD and ITALIC count. The wanted weight is 700 for bold and 400 otherwise.
        final int wantedWeight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        final boolean wantedItalic = (style & Typeface.ITALIC) != 0;

        T bestMatched = null;
        int minEuclidianDistance = Integer.MAX_VALUE;
        for (int i = 0; i < families.length; ++i) {
            T family = families[i];

            // Weight distance is doubled, so any weight gap outweighs an italic mismatch, which
            // adds only 1. For example, wanting 700 italic from a 400 upright entry gives 300 * 2
            // + 1 = 601.
            final int penalty = Math.abs(accessor.getWeight(family) - wantedWeight) * 2
                    + (wantedItalic == accessor.isItalic(family) ? 0 : 1);
            // The strict comparison keeps the earlier entry on a tie. An empty array returns null.
            if (bestMatched == null || minEuclidianDistance > penalty) {
                bestMatched = family;
                minEuclidianDistance = penalty;
            }
        }
        return bestMatched;
    }
}
