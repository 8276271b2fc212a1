package fontresources;

import lombok.AllArgsConstructor;

/**
 * A font family read from resources, as its font files.
 */
public final class FontRequestResult {
    /**
     * Lombok generates a constructor that takes the fonts array.
     */
    @AllArgsConstructor
    public static final class Family {
        public final FontFile[] fonts;
    }

    /** One font resource of a family, with its style and variation settings. */
    @AllArgsConstructor
    public static final class FontFile {
        /**
         * Constructor parameters follow this field order, so reordering the fields changes what
         * callers pass where.
         */
        public final int resourceId;
        public final int weight;
        public final boolean italic;
        public final int ttcIndex;
        public final String variationSettings;
    }
}
