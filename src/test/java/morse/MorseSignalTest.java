package morse;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** MorseSignal's timing, in samples at 44.1 kHz: one unit is 1.2 / wpm seconds. */
public class MorseSignalTest {
    private static MorseSignal signal(String text, int charSpacing, double stretch) {
        return new MorseSignal(20, charSpacing, 700, 5, 5, text, stretch);
    }

    @Test
    public void elementsAndGapsHaveTheirUnitLengths() {
        MorseSignal e = signal("E", -1, 1.0);
        // 1.2 / 20 WPM gives 0.06 seconds, which is 2646 samples.
        int unit = (int) (0.06 * 44100);
        assertEquals(unit, e.gap.length);
        int dot = e.dot.length + e.dotTail.length;
        int dash = e.dash.length + e.dotTail.length;
        // A dot and its following silence take two units, a dash and its silence four.
        assertEquals(2 * unit, dot, 2);
        assertEquals(4 * unit, dash, 2);
        assertEquals(dot, e.pcm.length);
        assertEquals(dash, signal("T", -1, 1.0).pcm.length);
        // Letters are three units apart, words seven.
        assertEquals(2 * dot + 2 * unit, signal("EE", -1, 1.0).pcm.length);
        // Six units on top of the dot's own trailing unit make the seven-unit word gap.
        assertEquals(2 * dot + 6 * unit, signal("E E", -1, 1.0).pcm.length);
        // Lower case is keyed as upper case.
        assertEquals(dot, signal("e", -1, 1.0).pcm.length);
    }

    @Test
    public void anglesSendTheirLettersAsOneRun() {
        MorseSignal sos = signal("SOS", -1, 1.0);
        MorseSignal run = signal("<SOS>", -1, 1.0);
        assertEquals("... --- ...", sos.morse);
        assertEquals("...---...", run.morse);
        // Dropping two letter gaps saves two gap lengths each.
        assertEquals(sos.pcm.length - 2 * 2 * sos.gap.length, run.pcm.length);
    }

    @Test
    public void farnsworthAndWordsworthLengthenOnlyTheGaps() {
        MorseSignal plain = signal("E E", -1, 1.0);
        // Farnsworth at 10 WPM overall: the extra unit is (60 / 10 - 37.2 / 20) / 19 seconds,
        // less the normal unit, added three times per letter gap and seven times per word gap.
        MorseSignal farnsworth = signal("EE E", 10, 1.0);
        // 37.2 / 20 is 1.86 seconds, so (6 - 1.86) / 19 is about 0.218 seconds, which leaves about
        // 0.158 seconds extra.
        double extra = (60.0 / 10 - 37.2 / 20) / 19 - 0.06;
        assertEquals((int) (3 * extra * 44100), farnsworth.charGap.length);
        assertEquals((int) (7 * extra * 44100), farnsworth.wordGap.length);
        // "EE E" has one letter gap and one word gap, and each is lengthened once.
        assertEquals(signal("EE E", -1, 1.0).pcm.length + farnsworth.charGap.length + farnsworth.wordGap.length,
                farnsworth.pcm.length);
        // Wordsworth 1.5: a word gap of 10.5 units, as five extra gaps of 0.7 units.
        MorseSignal wordsworth = signal("E E", -1, 1.5);
        // 0.7 * 2646 is 1852.2, truncated to 1852 samples.
        assertEquals((int) (0.7 * 0.06 * 44100), wordsworth.extraGap.length);
        assertEquals(plain.pcm.length + 5 * wordsworth.extraGap.length, wordsworth.pcm.length);
        // Wordsworth leaves the letter gaps alone.
        assertEquals(signal("EE", -1, 1.0).pcm.length, signal("EE", -1, 1.5).pcm.length);
    }

    @Test
    public void intervalSpeedsFallToTheSetSpeed() {
        // The list ends at the set speed itself.
        assertEquals(java.util.Arrays.asList(30, 26, 23, 20), SequencePlayer.intervalSpeeds(20));
    }
}
