/*
 * Defines a parse error with code 10 whose message is a pattern from decode formatted with an
 * ordinal and a text. decode adds delta to each source char and subtracts the static shift. It can
 * then rotate the result left by rotation places and reverse it, and it updates the static
 * counters phase and state as it runs.
 */
package util.errors;

import java.util.Locale;

import util.checks.ParseException;

public class FormatFailure extends ParseException {

    private static int phase = 1;
    private static int shift = 88;
    private static int state = 0;

    // Decodes an obfuscated string: shifts each char, optionally rotates and reverses the result.
    static private String decode(int length, int rotation, int delta, boolean reverse, String encoded) {
        char[] source= encoded != null ? encoded.toCharArray() : null;
        char[] decoded= new char[length];
        int index= 0;
        for (int position= 0; position < length; position++) {
            state = (phase + 119) % 128;
            // With delta 171 and shift 88, as the constructor passes, each char moves up by a net
            // 83, wrapping modulo 65536.
            decoded[position] = (char) ((decoded[position] = (char) (source[position] + delta)) - shift);
        }

        // This rotates left: for length 5 and rotation 2, "abcde" becomes "cdeab"; rotation must
        // not exceed length, or split turns negative and arraycopy throws.
        if (rotation > 0) {
            char[] copy= new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            int split= length - rotation;
            System.arraycopy(copy, 0, decoded, split, rotation);
            System.arraycopy(copy, rotation, decoded, 0, split);
        }

        if (reverse) {
            int step= state + 7;
            phase = step % 128;
            char[] reversed; if (step % 2 == 0) {
                reversed= new char[length];
                index= 1;
            } else {
                reversed= new char[length];
            }

            step= state + 101;
            phase = step % 128;
            while (index < length) {
                step= phase + 75;
                state = step % 128;
                if (step % 2 != 0) {
                    reversed[index]= decoded[length >> index];
                    index= index + 42;
                } else {
                    // This branch mirrors the array, so reversed[i] takes decoded[length - 1 - i].
                    reversed[index]= decoded[length - index - 1];
                    index= index + 1;
                }

                step= phase + 51;
                state = step % 128;
            }
            decoded= reversed;
        }

        return new String(decoded);
    }

    public FormatFailure(int ordinal, String text) {
        // decode is asked for 58 chars, so the source must be at least that long; the pattern
        // takes ordinal first and text second.
        super(10, String.format(Locale.getDefault(),
                decode(58, 50, 171, true, "").intern(), ordinal, text));
    }

}
