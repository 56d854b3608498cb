/*
 * Defines a parse error with code 9 for a value outside a range. Each constructor picks a pattern
 * by whether the bounds are equal and formats it with the bounds, the field and, in one private
 * form, a rejected value. decode copies the key and seed arrays and adjusts their first and third
 * entries. For each position, CharMixer then updates the arrays, and the source char is xored with
 * one key entry and three static values.
 */
package util.errors;

import java.util.Locale;

import util.checks.ParseException;
import util.descriptor.FieldType;
import util.crypto.block.CharMixer;

public class RangeFailure extends ParseException {

    private static long mask = 0;
    private static char keyChar = '\u9084';
    private static int state = 1;
    private static int offset = 0;

    private static int phase = 0;

    // Decodes an obfuscated string by xoring it with a rolling key.
    static private String decode(String encoded, char key, String seedText, int shift, String keyText) {
        state = (phase + 91) % 128;
        char[] keys = keyText != null ? keyText.toCharArray() : null;
        char[] seeds = seedText != null ? seedText.toCharArray() : null;
        char[] source = null;
        if (encoded != null) {
            source = encoded.toCharArray();
            phase = (state + 67) % 128;
        }
        // keyText and seedText must be non-null, since both arrays are dereferenced here.
        keys= keys.clone();
        seeds= seeds.clone();
        keys[0] ^= key;
        // seeds needs at least three entries here, and keys later needs four for the (index + 3) %
        // 4 lookup.
        seeds[2] += shift;

        int length= source.length;
        char[] decoded= new char[length];
        for (int index= 0; index < length; index++) {
            state = (phase + 1) % 128;
            CharMixer.mix(keys, seeds, index);
            // Position 0 uses keys[3] and position 1 uses keys[0], each taken after CharMixer.mix
            // has updated the arrays for that index.
            decoded[index] = (char) (source[index] ^ keys[(index + 3) % 4] ^ mask ^ offset ^ keyChar);
        }

        source= decoded;
        return new String(source);
    }

    public RangeFailure(FieldType fieldType) {
        this(fieldType.getFirst(), fieldType.getSecond(), fieldType.getText());
    }

    public RangeFailure(int min, int max, String field) {
        // Equal bounds format (min, field) and unequal bounds format (min, max, field), each with
        // its own key char.
        super(9, min == max ? String.format(Locale.getDefault(),
                decode("", '\uff89', "\0\0\0\0", 0, "").intern(), min, field)
                : String.format(Locale.getDefault(),
                decode("", '\uaba8', "\0\0\0\0", 0, "").intern(), min, max, field));
    }

    public RangeFailure(FieldType f, int rejected) {
        this(f.getFirst(), f.getSecond(), f.getText(), rejected);
    }

    /**
     * rejected is a format argument only when start equals end; otherwise the pattern gets start,
     * end and field.
     */
    private RangeFailure(int start, int end, String field, int rejected) {
        super(9, start == end ? String.format(Locale.getDefault(),
                decode("", (char) 0, "\0\0\0\0", -1664975428, "").intern(), start, field, rejected)
                : String.format(Locale.getDefault(),
                decode("", '\u3574', "\0\0\0\0", -602825752, "").intern(), start, end, field));
    }

}
