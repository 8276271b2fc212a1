package files;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;

/**
 * A phrase file: a built-in asset, or an imported file that can be removed.
 */
@AllArgsConstructor
@EqualsAndHashCode
public final class PhraseFile {
    private static final String ADDED = "added:";
    private static final String ASSET = "asset:";

    public final String name;
    public final boolean removable;

    /** "added:" or "asset:", then the name; parse reads it back. */
    @Override
    public String toString() {
        return (removable ? ADDED : ASSET) + name;
    }

    /** The file that toString gave, or null for null. */
    public static PhraseFile parse(String text) {
        if (text == null) {
            return null;
        }
        // Everything after the first colon is the name, so "added:a:b" gives the name "a:b". Text
        // without a colon is kept whole and read as an asset.
        return new PhraseFile(text.substring(text.indexOf(':') + 1), text.startsWith(ADDED));
    }
}
