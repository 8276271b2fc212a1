package font.compat;

import fontprovider.FontResults;

/**
 * Reads the weight and italic flag of a provider font entry.
 */
public final class EntryStyleAccessor implements FontCompatBase.StyleAccessor<FontResults.FontInfo> {
    /**
     * Weight as given by the provider entry, used by findBestMatch.
     */
    @Override
    public int getWeight(FontResults.FontInfo entry) {
        return entry.weight;
    }

    /**
     * The italic flag is compared against the requested ITALIC bit.
     */
    @Override
    public boolean isItalic(FontResults.FontInfo entry) {
        return entry.italic;
    }
}
