package settings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces each full word of the replacement list with its replacement, e.g. "you are" becomes
 * "U R".
 */
public final class TextMapper {
    public final List<Abbreviation> abbreviations;

    /** Longer full words go first, so "you are" is replaced before "you" could split it. */
    public TextMapper(List<Abbreviation> abbreviations) {
        // The list is sorted as a copy, so the caller's list keeps its order.
        this.abbreviations = new ArrayList<>(abbreviations);
        this.abbreviations.sort(new Comparator<Abbreviation>() {
            @Override
            public int compare(Abbreviation lhs, Abbreviation rhs) {
                // Sorted longest first; the sort is stable, so equal lengths keep list order.
                // Lengths are non-negative, so the difference cannot overflow.
                return rhs.fullWord.length() - lhs.fullWord.length();
            }
        });
    }

    /**
     * Matches whole words only, ignoring case: "Are" matches "are", "area" does not.
     */
    public final String apply(String text) {
        for (Abbreviation abbreviation : abbreviations) {
            // No letter or digit may stand on either side, so punctuation and underscores count as
            // word edges. The replacement is inserted literally, "$" included. Entries run in
            // turn, so a later one can match text an earlier one inserted.
            text = Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(abbreviation.fullWord)
                            + "(?![\\p{L}\\p{N}])", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                    .matcher(text)
                    .replaceAll(Matcher.quoteReplacement(abbreviation.replacement));
        }
        return text;
    }
}
