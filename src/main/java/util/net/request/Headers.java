/*
 * Headers wraps a map from header name to value bytes, and HeadersBuilder is the only way to
 * create one. The builder constructor checks each entry of a String map: it rejects a null or
 * empty key or a null value, and rejects any key or value that contains one of the strings in
 * names. Each value is then encoded with a charset whose name is decoded at runtime, falling back
 * to the platform default. build passes the builder to the private constructor, which keeps the
 * builder's map reference, and getEntries returns that same map. Both classes get their strings
 * from a private decode and advance static int counters on each call.
 */
package util.net.request;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class Headers {

    /**
     * The map is assigned once in the constructor and never replaced.
     */
    private final Map<String,byte[]> entries;
    // Substrings that no header key or value may contain.
    private static final String[] names;
    /**
     * getKey is the value the outer decode subtracts from each character, so initKey must run
     * before any outer decode call.
     */
    private static int cursor, getKey, addOffset;

    static {
        cursor = 1;
        initKey();
        names = new String[]{decode(false, 43, 1, 1, "").intern(),
                decode(false, 40, 1, 1, "").intern(),
                decode(true, 39, 1, 1, "").intern(),
                decode(true, 38, 1, 1, "").intern(),
                decode(false, 42, 1, 1, "").intern()
        };
        cursor = (addOffset + 103) % 128;
    }

    /**
     * Returns the shared static array itself rather than a copy.
     */
    public static String[] getNames() {
        int state = addOffset;
        String[] names = Headers.names;
        cursor = (state + 43) % 128;
        return names;
    }

    /**
     * Returns the map that was set at construction, taken from HeadersBuilder.getValues.
     */
    public Map<String, byte[]> getEntries() {
        int step = addOffset + 13;
        int state = step % 128;
        cursor = state;
        Map<String, byte[]> map;
        if (step % 2 == 0) {
            map = this.entries;
            int trap = 9 / 0;
        } else {
            map = this.entries;
        }
        state += 75;
        addOffset = state % 128;
        return map;
    }

    /**
     * Each character becomes chars[i] + offset - getKey, cut to 16 bits by the char cast. The
     * result is then rotated left by rotation places and reversed if reverse is true.
     */
    private static String decode(boolean reverse, int offset, int rotation, int length, String source) {
        char[] chars = source != null ? source.toCharArray() : null;
        char[] result = new char[length];
        int index = 0;
        while (index < length) {
            int step = addOffset + 5;
            cursor = step % 128;
            if (step % 2 == 0) {
                result[index] = (char) ((result[index] = (char) (offset - chars[index])) * getKey);
                index += 8;
                continue;
            }
            result[index] = (char) ((result[index] = (char) (chars[index] + offset)) - getKey);
            index++;
        }
        // This is a left rotation. With length 5 and rotation 2, copy[0..1] goes to result[3..4]
        // and copy[2..4] goes to result[0..2], so "abcde" becomes "cdeab".
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(result, 0, copy, 0, length);
            System.arraycopy(copy, 0, result, length - rotation, rotation);
            System.arraycopy(copy, rotation, result, 0, length - rotation);
        }
        // The reversal runs after the rotation, so the order of these two steps changes the
        // output.
        if (reverse) {
            char[] reversed = new char[length];
            for (int i = 0; i < length; i++) {
                reversed[i] = result[length - i - 1];
            }
            cursor = (addOffset + 17) % 128;
            result = reversed;
        }
        String text = new String(result);
        cursor = (addOffset + 41) % 128;
        return text;
    }

    /**
     * Sets the subtraction key that the outer decode uses.
     */
    public static void initKey() {
        getKey = 30;
    }

    private Headers(HeadersBuilder builder) {
        this.entries = HeadersBuilder.getValues(builder);
    }

    public static class HeadersBuilder {

        private Map<String,byte[]> values;

        /**
         * coder is the builder decode's counterpart to getKey: it is subtracted from each
         * character after offset is added.
         */
        private static int setFlags, mapLen = 1;

        private static int coder = 36;

        /**
         * A null entries map gives an empty Headers. Entries are checked in order: null or empty
         * key, or null value, first; then forbidden substrings in the key, then in the value. The
         * first failure stops the loop with IllegalArgumentException.
         */
        public HeadersBuilder(Map<String,String> entries) {
            Map<String,byte[]> map = new HashMap<>();
            if (entries != null) {
                for (Map.Entry<String,String> entry : entries.entrySet()) {
                    if (entry.getKey() == null || entry.getKey().length() == 0 || entry.getValue() == null) {
                        throw new IllegalArgumentException(decode(false, 130, 41, 48, "").intern());
                    }
                    checkForbidden(entry.getKey());
                    checkForbidden(entry.getValue());
                    // If the decoded charset name is unsupported, the value is encoded with
                    // String.getBytes() in the platform default charset, so the entry is still
                    // stored.
                    try {
                        byte[] bytes = entry.getValue().getBytes(decode(false, 104, 4, 5, "").intern());
                        map.put(entry.getKey(), bytes);
                    } catch (UnsupportedEncodingException e) {
                        map.put(entry.getKey(), entry.getValue().getBytes());
                    }
                }
            }
            this.values = map;
        }

        /**
         * Scans every forbidden substring. The first one found in the value throws
         * IllegalArgumentException, with a decoded message followed by the matched substring.
         */
        private void checkForbidden(String value) {
            for (int i = 0; i < getNames().length; i++) {
                int step = mapLen + 85;
                setFlags = step % 128;
                if (step % 2 != 0) {
                    value.contains(getNames()[i]);
                    throw null;
                }
                if (value.contains(getNames()[i])) {
                    throw new IllegalArgumentException(decode(false, 129, 7, 63, "").intern() + getNames()[i]);
                }
                setFlags = (mapLen + 1) % 128;
            }
            mapLen = (setFlags + 91) % 128;
        }

        /**
         * Works like the outer decode (add offset, subtract the key, rotate left, optionally
         * reverse), but uses coder as the key.
         */
        private static String decode(boolean reverse, int offset, int rotation, int length, String source) {
            int state = setFlags;
            mapLen = (state + 95) % 128;
            char[] chars = null;
            if (source != null) {
                state += 83;
                mapLen = state % 128;
                chars = source.toCharArray();
            }
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = (char) ((result[i] = (char) (chars[i] + offset)) - coder);
            }
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(result, 0, copy, 0, length);
                System.arraycopy(copy, 0, result, length - rotation, rotation);
                System.arraycopy(copy, rotation, result, 0, length - rotation);
            }
            if (reverse) {
                mapLen = (setFlags + 125) % 128;
                char[] reversed = new char[length];
                int index = 0;
                while (index < length) {
                    int step = setFlags + 51;
                    mapLen = step % 128;
                    if (step % 2 == 0) {
                        reversed[index] = result[length % index % 0];
                        index += 31;
                        continue;
                    }
                    reversed[index] = result[length - index - 1];
                    index++;
                }
                result = reversed;
            }
            return new String(result);
        }

        /**
         * Returns the builder's map reference as a raw Map. Headers stores it without copying.
         */
        public static Map getValues(HeadersBuilder builder) {
            int state = setFlags = (mapLen + 63) % 128;
            Map map = builder.values;
            mapLen = (state + 89) % 128;
            return map;
        }

        /**
         * Each call makes a new Headers over the same builder map.
         */
        public Headers build() {
            Headers headers = new Headers(this);
            setFlags = (mapLen + 71) % 128;
            return headers;
        }
    }
}
