/*
 * Decodes a Base64 payload into text and pulls out three values, each found after its own marker
 * and running up to the nearer of the other two markers or the end of the text. The marker strings
 * and messages are rebuilt at run time by decryptString, which XORs each input char with a
 * per-position state word and fixed key material. parseSecureList decodes and trims the bytes,
 * then calls extractSecureString once per marker and returns the three results in a fixed order,
 * or null if any one is absent. The static fields counter and temp are rewritten by most branches
 * of both public methods and are read back to choose some branches, so every call shares and
 * changes that state.
 */
package util.codec;

import android.util.Base64;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.util.ArrayList;

import util.crypto.block.CharMixer;
import util.device.SecureCodec;
import util.device.StringHolder;

public class SecureStringCodec {
    /**
     * Set to 1 by the static initializer and afterwards only given values taken modulo 128 of
     * non-negative sums, so it stays within 0 to 127.
     */
    private static int counter;
    /**
     * XORed into every decoded char; only its low 16 bits survive the final cast to char.
     */
    private static long keyLong = 9193476675307129524L;
    private static char key;
    private static int seed;
    private static int temp;

    /**
     * All three strings must be non-null, since a null leaves a null array that clone or length
     * then dereferences; the state needs at least four chars and the key at least three.
     */
    private static String decryptString(String input, char mask, String keyText, int keyOffset, String stateText) {
        Object stateSource = stateText;
        Object keySource = keyText;
        Object dataSource = input;
        if (stateText != null) {
            counter = (temp + 75) % 128;
            stateSource = stateText.toCharArray();
        }
        char[] charArray = (char[]) stateSource;
        if (keyText != null) {
            counter = (temp + 45) % 128;
            keySource = keyText.toCharArray();
        }
        char[] key3 = (char[]) keySource;
        if (input != null) {
            dataSource = input.toCharArray();
            counter = (temp + 5) % 128;
        }
        char[] data = (char[]) dataSource;
        // CharMixer.mix rewrites the state and key arrays on each step, so it works on clones
        // rather than the arrays built from the arguments.
        char[] stateCopy = (char[]) charArray.clone();
        char[] keyCopy = (char[]) key3.clone();
        // The mask changes the first state char and keyOffset the third key char, so the same
        // literals with a different mask or offset decode to different text.
        stateCopy[0] = (char) (mask ^ stateCopy[0]);
        keyCopy[2] += (char) keyOffset;
        int length2 = data.length;
        char[] res = new char[length2];
        int i = 0;
        // The output has exactly the input's length, and step i mixes before reading, so char i
        // depends on every earlier mixing step.
        while (i < length2) {
            CharMixer.mix(stateCopy, keyCopy, i);
            // The state word read rotates through all four slots: i = 0 reads slot 3, i = 1 reads
            // slot 0, i = 2 reads slot 1.
            res[i] = (char) (int) (data[i] ^ stateCopy[(i + 3) % 4] ^ keyLong ^ seed ^ key);
            i++;
        }
        return new String(res);
    }

    static {
        counter = 1;
    }

    public static SecureString extractSecureString(String text, String key) {
        Checks.checkArguments(false, decryptString("", '\0', "", 0, "").intern(),
                decryptString("", '\0', "", 0, "").intern() + key
                + decryptString("", '\u7021', "", 0, "").intern() + text);
        // A value is only searched for when text and key are both non-empty and differ in length;
        // the other cases fall through to the check near the end and return null.
        if (text != null) {
            counter = (temp + 89) % 128;
            if (text.length() != 0) {
                int state = temp;
                counter = (state + 39) % 128;
                if (key != null) {
                    state += 11;
                    counter = state % 128;
                    if (state % 2 == 0) {
                        key.length();
                        throw null;
                    }
                    if (key.length() != 0) {
                        temp = (counter + 51) % 128;
                        if (key.length() != text.length()) {
                            // indexOf finds the first occurrence of the marker, and a missing
                            // marker yields null.
                            int indexOf = text.indexOf(key);
                            if (indexOf == -1) {
                                temp = (counter + 87) % 128;
                                int next = temp + 5;
                                counter = next % 128;
                                if (next % 2 == 0) {
                                    throw null;
                                }
                                return null;
                            }
                            // The value starts right after the marker; for text "A=1B=2" and
                            // marker "A=", indexOf is 0 and valueStart is 2.
                            int valueStart = indexOf + key.length();
                            // The value ends where one of the two other keys begins, or at the end of the text.
                            String firstOther;
                            String secondOther;
                            // The key is compared case-insensitively with each of the three
                            // markers, and the match decides which two other markers can end the
                            // value.
                            if (decryptString("", '\u7af3', "", 0, "").intern().equalsIgnoreCase(key)) {
                                int next = temp + 13;
                                counter = next % 128;
                                if (next % 2 == 0) {
                                    decryptString("", '\0', "", -121130738, "").intern();
                                    decryptString("", '\0', "", -128033346, "").intern();
                                    throw null;
                                }
                                firstOther = decryptString("", '\0', "", -121130738, "").intern();
                                secondOther = decryptString("", '\0', "", -128033346, "").intern();
                            } else if (decryptString("", '\0', "", -121130738, "").intern().equalsIgnoreCase(key)) {
                                temp = (counter + 7) % 128;
                                firstOther = decryptString("", '\u7af3', "", 0, "").intern();
                                secondOther = decryptString("", '\0', "", -128033346, "").intern();
                                counter = (temp + 57) % 128;
                            } else if (decryptString("", '\0', "", -128033346, "").intern().equalsIgnoreCase(key)) {
                                int next = temp + 57;
                                counter = next % 128;
                                firstOther = next % 2 == 0
                                        ? decryptString("", '\u7af3', "", 1, "").intern()
                                        : decryptString("", '\u7af3', "", 0, "").intern();
                                secondOther = decryptString("", '\0', "", -121130738, "").intern();
                            } else {
                                Checks.checkArguments(true, decryptString("", '\0', "", 0, "").intern(),
                                        decryptString("", '\0', "", 1350234418, "").intern() + key
                                        + decryptString("", '\u7021', "", 0, "").intern()
                                        + decryptString("", '\uba97', "", 370458866, "").intern());
                                temp = (counter + 79) % 128;
                                firstOther = null;
                                secondOther = null;
                            }
                            // lastIndexOf uses the last occurrence of the other marker, and a
                            // missing marker lets the value run to the end of the text.
                            int end = text.lastIndexOf(firstOther);
                            if (end < 0) {
                                temp = (counter + 29) % 128;
                                end = text.length();
                                counter = (temp + 7) % 128;
                            } else {
                                temp = (counter + 27) % 128;
                            }
                            // If that marker's last occurrence sits at or before valueStart, it
                            // belongs to an earlier field, so the end falls back to the text
                            // length.
                            if (end <= valueStart) {
                                int next = counter + 49;
                                temp = next % 128;
                                if (next % 2 != 0) {
                                    throw null;
                                }
                                end = text.length();
                            } else {
                                counter = (temp + 23) % 128;
                            }
                            int otherEnd = text.lastIndexOf(secondOther);
                            if (otherEnd < 0) {
                                temp = (counter + 27) % 128;
                                otherEnd = text.length();
                                temp = (counter + 73) % 128;
                            } else {
                                temp = (counter + 59) % 128;
                            }
                            if (otherEnd <= valueStart) {
                                temp = (counter + 17) % 128;
                                otherEnd = text.length();
                                counter = (temp + 101) % 128;
                            } else {
                                temp = (counter + 3) % 128;
                            }
                            // The nearer of the two ends wins; for text "A=1B=2C=3" and marker
                            // "B=", valueStart is 4, "A=" ends at 9 after the fallback, "C=" at 6,
                            // so the value is "2".
                            if (end < otherEnd) {
                                counter = (temp + 41) % 128;
                                temp = (counter + 13) % 128;
                            } else {
                                temp = (counter + 69) % 128;
                                end = otherEnd;
                            }
                            // replaceAll treats the decoded pattern as a regular expression and
                            // removes every match from the value before it is wrapped.
                            StringHolder secureString = new StringHolder(text.substring(valueStart, end)
                                    .replaceAll(decryptString("", '\uc147', "", 0, "").intern(), ""));
                            temp = (counter + 25) % 128;
                            return secureString;
                        }
                    }
                }
            }
        }
        // Reached for null or empty text or key, or when both have the same length.
        Checks.checkArguments(true, decryptString("", '\0', "", 0, "").intern(),
                decryptString("", '\0', "", 0, "").intern() + key
                + decryptString("", '\u7021', "", 0, "").intern()
                + decryptString("", '\uba97', "", 370458866, "").intern());
        counter = (temp + 55) % 128;
        return null;
    }

    public static ArrayList<SecureString> parseSecureList(String encoded) {
        int current = counter;
        temp = (current + 25) % 128;
        if (encoded == null) {
            int next = current + 83;
            temp = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return null;
        }
        // Flag 0 is Base64.DEFAULT; malformed input makes android.util.Base64 throw
        // IllegalArgumentException rather than return null.
        byte[] decode = Base64.decode(encoded, 0);
        if (decode == null) {
            counter = (temp + 15) % 128;
            return null;
        }
        int length = decode.length;
        // Only payloads longer than two bytes are trimmed; five bytes ending in two zero bytes
        // keep three, five bytes ending in one zero byte keep four.
        if (length > 2) {
            temp = (counter + 37) % 128;
            // Drop up to two trailing NUL bytes.
            if (decode[decode.length - 1] == 0) {
                temp = (counter + 37) % 128;
                int trimmed = length - 1;
                if (decode[decode.length - 2] == 0) {
                    trimmed--;
                    temp = (counter + 41) % 128;
                }
                byte[] bytes = new byte[trimmed];
                // The kept prefix goes into a new array of the trimmed length, which replaces the
                // decoded array.
                SecureCodec.copyBytesInto(decode, 0, bytes, 0, trimmed);
                temp = (counter + 37) % 128;
                decode = bytes;
            }
        }
        // Uses the platform default charset, which is UTF-8 on Android.
        String text = new String(decode);
        // The three markers are the same three that extractSecureString accepts, so each value
        // ends at whichever of the other two comes next.
        SecureString first = extractSecureString(text, decryptString("", '\u7af3', "", 0, "").intern());
        if (first == null) {
            temp = (counter + 9) % 128;
            counter = (temp + 29) % 128;
            return null;
        }
        SecureString second = extractSecureString(text, decryptString("", '\0', "", -121130738, "").intern());
        if (second == null) {
            int next = counter + 65;
            temp = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return null;
        }
        SecureString third = extractSecureString(text, decryptString("", '\0', "", -128033346, "").intern());
        if (third == null) {
            int next = temp + 13;
            counter = next % 128;
            if (next % 2 == 0) {
                int quotient = 79 / 0;
            }
            return null;
        }
        // Positions 0, 1 and 2 always hold the values for the first, second and third marker in
        // that order.
        ArrayList<SecureString> list = new ArrayList<>();
        list.add(0, first);
        list.add(1, second);
        list.add(2, third);
        int next = temp + 59;
        counter = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return list;
    }
}
