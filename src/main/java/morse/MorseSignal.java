/*
 * Turns text into a single 44.1 kHz 16-bit mono PCM buffer of Morse tone. The constructor first
 * maps the text to a dot/dash string through MorseTable, with ' ' between characters and '|' for
 * word gaps. It then renders one shaped tone or silence array per symbol kind with tone and
 * toShorts. It sums the needed length in one pass over that string and fills pcm with copyInto in
 * a second pass, so pcm is complete once the constructor returns.
 */
package morse;

import java.util.HashMap;
import java.util.Locale;

public final class MorseSignal {
    private static final int SAMPLE_RATE = 44100;
    public final double fallMs;
    public final int fallSamples;
    public short[] charGap;
    public final int charSpacing;
    public short[] dash;
    public short[] dot;
    public short[] dotTail;
    public short[] extraGap;
    public short[] gap;
    public final String morse;
    public short[] pcm;
    public final double stretch;
    public final int toneHz;
    public short[] wordGap;
    public final int riseSamples;
    public final int wpm;

    public MorseSignal(int wpm, int charSpacing, int toneHz, double riseMs, double fallMs,
                       String text, double stretch) {
        this.wpm = wpm;
        this.charSpacing = charSpacing;
        this.toneHz = toneHz;
        this.fallMs = fallMs;
        // Milliseconds to samples, truncated: 2 ms gives (int)(0.002 * 44100) = 88 samples.
        this.riseSamples = (int) (riseMs * 0.001d * SAMPLE_RATE);
        this.fallSamples = (int) (fallMs * 0.001d * SAMPLE_RATE);
        HashMap codes = MorseTable.codes;
        // Uppercasing lets lowercase input match the uppercase table keys.
        String src = text.toUpperCase(Locale.ROOT);
        StringBuilder buf = new StringBuilder();
        int i = 0;
        while (i < src.length()) {
            char c = src.charAt(i);
            // Characters between '<' and '>' are joined with no separator; the run stops at the
            // first character without a code, and i jumps to the '>'. A '<' with no later '>' is
            // looked up like any character.
            if (c == '<' && src.indexOf('>', i) != -1) {
                int end = src.indexOf('>', i);
                while (true) {
                    i++;
                    if (i >= end) {
                        break;
                    }
                    String code = (String) codes.get(Character.valueOf(src.charAt(i)));
                    if (code == null) {
                        src.charAt(i);
                        break;
                    } else {
                        buf.append(code);
                    }
                }
                i = end;
            } else {
                // Characters with no code add nothing to the output.
                String code = (String) codes.get(Character.valueOf(c));
                if (code != null) {
                    buf.append(code);
                }
            }
            if (i + 1 >= src.length()) {
                break;
            }
            char cur = src.charAt(i);
            char next = src.charAt(i + 1);
            // A separator goes only between two characters that are neither ' ' nor '|', because
            // the code for a space is already the word gap; "AB C" becomes ".- -...|-.-.".
            int insertSeparator = ((cur != ' ' && cur != '|' && next != ' ' && next != '|') ? 1 : 0);
            if (insertSeparator != 0) {
                buf.append(" ");
            }
            i++;
        }
        this.morse = buf.toString();
        this.stretch = stretch;
        // Element length in seconds: 20 WPM gives 0.06 s, which is 2646 samples.
        double el = 1.2 / this.wpm;
        String.format
                ("calculatePCMBuffers %d WPM, %f ms el len, %d rise, %d fall samples out of %d (for dit)",
                        Integer.valueOf(this.wpm),
                        Double.valueOf(1000.0 * el),
                        Integer.valueOf(this.riseSamples),
                        Integer.valueOf(this.fallSamples),
                        Integer.valueOf((int) (el * SAMPLE_RATE)));
        double[] dot;
        double[] dotTail;
        double[] dash;
        // If the fade is longer than an element, the dot sounds for 2 el with no tail. Otherwise
        // the dot sounds el + fall so its fade lies in the gap, and dotTail is el − fall, keeping
        // dot plus tail at 2 el. At 20 WPM with a 2 ms fall that is 2734 plus 2557 samples.
        if (this.fallMs * 0.001d > el) {
            dot = tone(2.0d * el, false);
            dotTail = tone(0.0d, true);
            dash = tone(el * 4.0d, false);
        } else {
            dot = tone(el + (this.fallMs * 0.001d), false);
            dotTail = tone(el - (this.fallMs * 0.001d), true);
            dash = tone(el * 3.0d + (this.fallMs * 0.001d), false);
        }
        double[] gap = tone(el, true);
        this.dot = toShorts(dot);
        this.dotTail = toShorts(dotTail);
        this.dash = toShorts(dash);
        this.gap = toShorts(gap);
        if (this.charSpacing != -1) {
            // Extra spacing in seconds per unit: with wpm 20 and charSpacing 10, (6000 − 1860) /
            // 19000 ≈ 0.218 s. Less el that gives ≈ 0.158 s, so charGap ≈ 0.47 s and wordGap ≈
            // 1.11 s.
            double extra = ((this.wpm * 300.0d) - (this.charSpacing * 186)) / (this.wpm * 95 * this.charSpacing);
            double interMs = extra - el;
            this.charGap = toShorts(tone(3.0d * interMs, true));
            this.wordGap = toShorts(tone(interMs * 7.0d, true));
        }
        if (this.stretch > 1.0d) {
            // Stretch adds copies of 0.7 el at each word gap.
            this.extraGap = toShorts(tone(0.7d * el, true));
        }
        // This sizing pass must mirror the copy pass below exactly, or copyInto writes past pcm or
        // leaves trailing zeros.
        int length = 0;
        boolean allSpaces = true;
        for (char c : this.morse.toCharArray()) {
            if (c != '|') {
                allSpaces = false;
            }
            if (c == '.') {
                length += this.dot.length + this.dotTail.length;
            } else if (c == '-') {
                length += this.dash.length + this.dotTail.length;
            } else if (c == ' ') {
                // The last element's dotTail already gave 1 el, so two more gaps make the 3 el
                // character gap.
                length += this.gap.length * 2;
                if (this.charSpacing != -1) {
                    length += this.charGap.length;
                }
            } else if (c == '|') {
                // Six gaps plus the preceding tail make 7 el; a '|' after another '|' adds 6 el.
                length = (length + (this.gap.length * 6));
                if (this.charSpacing != -1) {
                    length += this.wordGap.length;
                }
                // '|' before any other symbol gets no stretch. Count is (int)((7·stretch − 7) /
                // 0.7), so stretch 1.5 adds 5 copies, or 3.5 el.
                if (!allSpaces && this.stretch > 1.0d) {
                    length += this.extraGap.length * ((int) (((this.stretch * 7.0d) - 7.0d) / 0.7));
                }
            }
        }
        this.pcm = new short[length];
        int offset = 0;
        // Reset so the copy pass makes the same stretch decisions as the sizing pass.
        allSpaces = true;
        for (char c : this.morse.toCharArray()) {
            if (c != '|') {
                allSpaces = false;
            }
            if (c == '.') {
                offset += copyInto(this.dot, offset);
                offset += copyInto(this.dotTail, offset);
            } else if (c == '-') {
                offset += copyInto(this.dash, offset);
                offset += copyInto(this.dotTail, offset);
            } else if (c == ' ') {
                for (int rep = 0; rep < 2; rep++) {
                    offset += copyInto(this.gap, offset);
                }
                if (this.charSpacing != -1) {
                    offset += copyInto(this.charGap, offset);
                }
            } else if (c == '|') {
                for (int rep = 0; rep < 6; rep++) {
                    offset += copyInto(this.gap, offset);
                }
                if (this.charSpacing != -1) {
                    offset += copyInto(this.wordGap, offset);
                }
                if (!allSpaces && this.stretch > 1.0d) {
                    int extraCount = (int) (((this.stretch * 7.0d) - 7.0d) / 0.7);
                    for (int rep = 0; rep < extraCount; rep++) {
                        offset += copyInto(this.extraGap, offset);
                    }
                }
            }
        }
    }

    public static short[] toShorts(double[] samples) {
        short[] shorts = new short[samples.length];
        for (int i = 0; i < samples.length; i++) {
            // Scaling by 16383 keeps samples within half the short range.
            shorts[i] = (short) (int) (samples[i] * 16383.0d);
        }
        return shorts;
    }

    public final int copyInto(short[] source, int offset) {
        // Returns the length so callers advance offset; the sizing pass must have reserved room.
        System.arraycopy(source, 0, this.pcm, offset, source.length);
        return source.length;
    }

    public final double[] tone(double seconds, boolean silence) {
        // Seconds are truncated to whole samples; silence stays zero-filled.
        int samples = (int) (seconds * SAMPLE_RATE);
        double[] data = new double[samples];
        if (silence) {
            return data;
        }
        new StringBuilder(samples);
        for (int i = 0; i < samples; i++) {
            double s = Math.sin((6.283185307179586d * this.toneHz * i) / 44100.0d);
            // Raised-cosine fade-in: the factor is 0 at i = 0, 0.5 at half of riseSamples and
            // nears 1 at riseSamples.
            if (i < this.riseSamples) {
                s *= 0.5d + (0.5d * Math.cos((double) i / this.riseSamples * 3.141592653589793d + 3.141592653589793d));
            }
            // Mirror fade-out toward the last sample; in a tone shorter than rise plus fall, both
            // factors apply to the same samples.
            if (samples - i < this.fallSamples) {
                s *= 0.5d + (0.5d * Math.cos((double) (samples - i) / this.fallSamples * 3.141592653589793d + 3.141592653589793d));
            }
            data[i] = s;
        }
        return data;
    }
}
