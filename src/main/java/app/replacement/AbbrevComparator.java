/*
 * Orders abbreviations alphabetically by full word, ignoring case by comparing upper-cased copies;
 * the replacement text plays no part.
 */
package app.replacement;

import java.util.Comparator;

import settings.Abbreviation;

public final class AbbrevComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        Abbreviation left = (Abbreviation) lhs;
        Abbreviation right = (Abbreviation) rhs;
        return left.fullWord.toUpperCase().compareTo(right.fullWord.toUpperCase());
    }
}
