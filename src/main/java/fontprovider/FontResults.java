package fontprovider;

import android.net.Uri;

import lombok.AllArgsConstructor;

/**
 * Font entries that a font provider returns.
 */
public final class FontResults {
    /** One provider font: where it is, its index in a collection, its weight and slant. */
    @AllArgsConstructor
    public static final class FontInfo {
        /**
         * The generated constructor takes the fields in this order, so reordering them changes
         * what callers pass.
         */
        public final Uri uri;
        public final int ttcIndex;
        public final int weight;
        public final boolean italic;
    }
}
