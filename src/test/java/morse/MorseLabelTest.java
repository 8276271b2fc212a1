/*
 * Checks how MorseLabel splits text into a title, an optional bracketed detail and a label, and
 * how it builds the display text from them.
 */
package morse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MorseLabelTest {
    @Test
    public void parsesTitleDetailAndLabel() {
        MorseLabel full = new MorseLabel("Good day [GD|good day]");
        assertEquals("Good day", full.title);
        assertEquals("GD", full.detail);
        assertEquals("good day", full.label);
        assertEquals("Good day\n[GD]", full.displayText());

        // With no bar in the brackets, the label falls back to the title.
        MorseLabel detailOnly = new MorseLabel("73 [Best regards]");
        assertEquals("73", detailOnly.label);
        assertEquals("73\n[Best regards]", detailOnly.displayText());

        // A bracket that repeats the title is dropped from the display text.
        MorseLabel repeated = new MorseLabel("QTH [QTH]");
        assertFalse(repeated.hasBracket);
        assertEquals("QTH", repeated.displayText());

        // A lower-case ß becomes a capital ẞ.
        MorseLabel plain = new MorseLabel("straße");
        assertEquals("straẞe", plain.label);
        assertEquals("straẞe", plain.displayText());
    }
}
