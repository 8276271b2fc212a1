package settings;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;

/**
 * One entry of the replacement list: the full word and what it is keyed as. Equal by value, so
 * lists remove an entry by equals().
 */
@AllArgsConstructor
@EqualsAndHashCode
public final class Abbreviation {
    /**
     * The generated constructor takes the full word first, then the replacement.
     */
    public final String fullWord;
    public final String replacement;
}
