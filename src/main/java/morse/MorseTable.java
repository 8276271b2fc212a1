/*
 * Maps uppercase letters, digits, some punctuation, Ä, Ö, Ü and ẞ to dot/dash strings, keyed by
 * boxed Character. MorseSignal uppercases text before lookup and drops characters with no key.
 */
package morse;

import java.util.HashMap;

public final class MorseTable {
    /**
     * Raw HashMap: callers cast values to String and look up keys with Character.valueOf; it is
     * filled once in the static block.
     */
    public static final HashMap codes = new HashMap();

    static {
        // MorseSignal never puts a ' ' next to this '|', so a space between words takes the place
        // of the character gap.
        codes.put(' ', "|");
        codes.put('A', ".-");
        codes.put('B', "-...");
        codes.put('C', "-.-.");
        codes.put('D', "-..");
        codes.put('E', ".");
        codes.put('F', "..-.");
        codes.put('G', "--.");
        codes.put('H', "....");
        codes.put('I', "..");
        codes.put('J', ".---");
        codes.put('K', "-.-");
        codes.put('L', ".-..");
        codes.put('M', "--");
        codes.put('N', "-.");
        codes.put('O', "---");
        codes.put('P', ".--.");
        codes.put('Q', "--.-");
        codes.put('R', ".-.");
        codes.put('S', "...");
        codes.put('T', "-");
        codes.put('U', "..-");
        codes.put('V', "...-");
        codes.put('W', ".--");
        codes.put('X', "-..-");
        codes.put('Y', "-.--");
        codes.put('Z', "--..");
        codes.put('1', ".----");
        codes.put('2', "..---");
        codes.put('3', "...--");
        codes.put('4', "....-");
        codes.put('5', ".....");
        codes.put('6', "-....");
        codes.put('7', "--...");
        codes.put('8', "---..");
        codes.put('9', "----.");
        codes.put('0', "-----");
        codes.put('/', "-..-.");
        codes.put('.', ".-.-.-");
        codes.put('?', "..--..");
        codes.put(',', "--..--");
        codes.put('=', "-...-");
        codes.put('Ä', ".-.-");
        codes.put('Ö', "---.");
        codes.put('Ü', "..--");
        codes.put('ẞ', "...--..");
    }
}
