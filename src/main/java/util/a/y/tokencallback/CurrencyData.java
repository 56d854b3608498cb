/*
 * Builds, once at class load, a table from three-character currency codes to short byte arrays and
 * hands out copies of those arrays for a given Currency. The static initializer loads a key and a
 * 534-char table, decodes 178 keys from consecutive three-char slices of that table, and stores
 * each key with its byte array. getCurrencyData looks a key up by Currency.toString(), which gives
 * the currency code. Two static counters, primaryState and secondaryState, are advanced by every
 * decode and every lookup, and the lookup's branches depend on them, so every call reads and
 * changes state shared across the class.
 */
package util.a.y.tokencallback;

import java.nio.ByteBuffer;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members, so the table is built once per class loader and shared by all
 * callers.
 */
public final class CurrencyData {
    /**
     * Filled by initEncodedChars before any decode; key n of the table occupies the three chars at
     * offset 3n, and 178 keys times 3 chars gives its 534 length.
     */
    private static char[] encodedChars;
    /**
     * Keys are the decoded codes and values the byte arrays from the static block; some values are
     * empty arrays. If two decoded keys are equal, the later put replaces the earlier value.
     */
    public static final Map<String, byte[]> currencyBytes = new HashMap<>();

    /**
     * Every write to this counter takes a non-negative sum modulo 128, so it stays within 0..127
     * once it has been updated.
     */
    private static int primaryState = 1;
    /**
     * Starts at 0 and, like primaryState, only ever receives values modulo 128.
     */
    private static int secondaryState;
    /**
     * Multiplier for the per-position term in decodeString; it must be set before the first
     * decode, which initEncodedChars does.
     */
    private static long charKey;

    // Decodes a string from the encoded char table, starting at offset
    private static String decodeString(int offset, int length, char mask) {
        // The result holds exactly length chars taken from encodedChars[offset] through
        // encodedChars[offset + length - 1], so offset + length must not exceed 534.
        char[] chars = new char[length];
        int index = 0;

        // Each call moves both counters. Starting from secondaryState 0, primaryState becomes 109,
        // and after the loop secondaryState is (109 + 11) % 128 = 120. With length 0 the loop does
        // not run and only primaryState changes.
        primaryState = (secondaryState + 109) % 128;
        while (index < length) {
            secondaryState = (primaryState + 11) % 128;
            // The XOR is done in long arithmetic and the cast keeps only the low 16 bits. At index
            // 0 the key term is zero, so the first char is the table char XOR the mask. At index 1
            // and 2, the low 16 bits of charKey and of 2 * charKey are mixed in as well. A mask of
            // 0 leaves the key term as the only change.
            chars[index] = (char)(encodedChars[offset + index] ^ (long)index * charKey ^ (long)mask);
            ++index;
        }

        return new String(chars);
    }

    public static byte[] getCurrencyData(Currency currencyKey) {
        // Reads the shared counter once so both branches work from the same value even though the
        // counter is rewritten below.
        int state = secondaryState;
        // Works out to state + 1 for any state. For state 3: (3 | 1) << 1 = 6, 3 ^ 1 = 2, and 6 -
        // 2 = 4. For state 4: (4 | 1) << 1 = 10, 4 ^ 1 = 5, and 10 - 5 = 5.
        int next = ((state | 1) << 1) - (state ^ 1);
        primaryState = next % 128;

        // next is even exactly when secondaryState was odd, so the counter's parity picks the
        // branch.
        if (next % 2 == 0) {
            currencyBytes.get(currencyKey.toString()).clone();
            // throw null raises a NullPointerException, so this branch never returns data.
            throw null;
        }
        // An unknown code makes get return null, and clone then fails with a NullPointerException.
        // A known code yields a fresh copy, so callers cannot alter the array stored in the map.
        byte[] data = currencyBytes.get(currencyKey.toString()).clone();
        int current = primaryState;
        // Equals current + 105 because (a & b) + (a | b) = a + b. For current 4: 4 & 0x69 = 0 and
        // 4 | 0x69 = 109, so the sum is 109. The sum is odd whenever current is even.
        int sum = (current & 0x69) + (current | 0x69);
        secondaryState = sum % 128;

        // current is next % 128 and is therefore even for an odd next, which makes sum odd and
        // reaches this throw.
        if (sum % 2 != 0) {
            throw null;
        }
        // The copy is returned only after secondaryState has been moved on, so the next call sees
        // the updated counter.
        return data;
    }

    static {

        // Must come first: decodeString reads encodedChars and charKey, and both are unset until
        // this call.
        initEncodedChars();

        // Each entry decodes the next three-char slice, at offsets 0, 3, 6 and onward up to 531,
        // and interns the result. Entries are stored in this order, so a later equal key
        // overwrites an earlier one.
        currencyBytes.put(decodeString(0, 3, '\u873a').intern(), new byte[]{});
        currencyBytes.put(decodeString(3, 3, '\u4497').intern(), new byte[]{9, 113});
        currencyBytes.put(decodeString(6, 3, '\0').intern(), new byte[]{0, 8});
        currencyBytes.put(decodeString(9, 3, '\0').intern(), new byte[]{0, 81});
        currencyBytes.put(decodeString(12, 3, '\udbbf').intern(), new byte[]{5, 50});
        currencyBytes.put(decodeString(15, 3, '\0').intern(), new byte[]{9, 115});
        currencyBytes.put(decodeString(18, 3, '\0').intern(), new byte[]{0, 50});
        currencyBytes.put(decodeString(21, 3, '\0').intern(), new byte[]{0, 54});
        currencyBytes.put(decodeString(24, 3, '\u3373').intern(), new byte[]{5, 51});
        currencyBytes.put(decodeString(27, 3, '\u36ae').intern(), new byte[]{9, 68});
        currencyBytes.put(decodeString(30, 3, '\0').intern(), new byte[]{9, 119});
        currencyBytes.put(decodeString(33, 3, '\u6c7c').intern(), new byte[]{0, 82});
        currencyBytes.put(decodeString(36, 3, '\0').intern(), new byte[]{0, 80});
        currencyBytes.put(decodeString(39, 3, '\0').intern(), new byte[]{9, 117});
        currencyBytes.put(decodeString(42, 3, '\0').intern(), new byte[]{0, 72});
        currencyBytes.put(decodeString(45, 3, '\u4059').intern(), new byte[]{1, 8});
        currencyBytes.put(decodeString(48, 3, '\0').intern(), new byte[]{0, 96});
        currencyBytes.put(decodeString(51, 3, '\0').intern(), new byte[]{});
        currencyBytes.put(decodeString(54, 3, '\0').intern(), new byte[]{0, 104});
        currencyBytes.put(decodeString(57, 3, '\0').intern(), new byte[]{});
        currencyBytes.put(decodeString(60, 3, '\u384a').intern(), new byte[]{});
        currencyBytes.put(decodeString(63, 3, '\u80c2').intern(), new byte[]{0, 68});
        currencyBytes.put(decodeString(66, 3, '\0').intern(), new byte[]{0, 100});
        currencyBytes.put(decodeString(69, 3, '\0').intern(), new byte[]{0, 114});
        currencyBytes.put(decodeString(72, 3, '\0').intern(), new byte[]{9, 116});
        currencyBytes.put(decodeString(75, 3, '\0').intern(), new byte[]{});
        currencyBytes.put(decodeString(78, 3, '\0').intern(), new byte[]{1, 36});
        currencyBytes.put(decodeString(81, 3, '\0').intern(), new byte[]{9, 118});
        currencyBytes.put(decodeString(84, 3, '\0').intern(), new byte[]{9, 71});
        currencyBytes.put(decodeString(87, 3, '\u53bb').intern(), new byte[]{7, 86});
        currencyBytes.put(decodeString(90, 3, '\u795d').intern(), new byte[]{9, 72});
        currencyBytes.put(decodeString(93, 3, '\u420d').intern(), new byte[]{});
        currencyBytes.put(decodeString(96, 3, '\ucc21').intern(), new byte[]{1, 82});
        currencyBytes.put(decodeString(99, 3, '\0').intern(), new byte[]{1, 86});
        currencyBytes.put(decodeString(102, 3, '\0').intern(), new byte[]{1, 112});
        currencyBytes.put(decodeString(105, 3, '\0').intern(), new byte[]{9, 112});
        currencyBytes.put(decodeString(108, 3, '\0').intern(), new byte[]{});
        currencyBytes.put(decodeString(111, 3, '\0').intern(), new byte[]{9, 49});
        currencyBytes.put(decodeString(114, 3, '\ueb73').intern(), new byte[]{});
        currencyBytes.put(decodeString(117, 3, '\0').intern(), new byte[]{1, 50});
        currencyBytes.put(decodeString(120, 3, '\0').intern(), new byte[]{2, 3});
        currencyBytes.put(decodeString(123, 3, '\0').intern(), new byte[]{2, 98});
        currencyBytes.put(decodeString(126, 3, '\u38c9').intern(), new byte[]{2, 8});
        currencyBytes.put(decodeString(129, 3, '\0').intern(), new byte[]{2, 20});
        currencyBytes.put(decodeString(132, 3, '\u57ae').intern(), new byte[]{0, 18});
        currencyBytes.put(decodeString(135, 3, '\ua568').intern(), new byte[]{8, 24});
        currencyBytes.put(decodeString(138, 3, '\u4f36').intern(), new byte[]{2, 50});
        currencyBytes.put(decodeString(141, 3, '\ua24a').intern(), new byte[]{2, 48});
        currencyBytes.put(decodeString(144, 3, '\u0be5').intern(), new byte[]{9, 120});
        currencyBytes.put(decodeString(147, 3, '\u0230').intern(), new byte[]{2, 66});
        currencyBytes.put(decodeString(150, 3, '\u496c').intern(), new byte[]{2, 56});
        currencyBytes.put(decodeString(153, 3, '\0').intern(), new byte[]{8, 38});
        currencyBytes.put(decodeString(156, 3, '\ud2e7').intern(), new byte[]{});
        currencyBytes.put(decodeString(159, 3, '\0').intern(), new byte[]{9, 54});
        currencyBytes.put(decodeString(162, 3, '\0').intern(), new byte[]{});
        currencyBytes.put(decodeString(165, 3, '\0').intern(), new byte[]{2, 112});
        currencyBytes.put(decodeString(168, 3, '\0').intern(), new byte[]{3, 36});
        currencyBytes.put(decodeString(171, 3, '\u278d').intern(), new byte[]{3, 32});
        currencyBytes.put(decodeString(174, 3, '\0').intern(), new byte[]{3, 40});
        currencyBytes.put(decodeString(177, 3, '\0').intern(), new byte[]{3, 68});
        currencyBytes.put(decodeString(180, 3, '\uf32c').intern(), new byte[]{3, 64});
        currencyBytes.put(decodeString(183, 3, '\ucef3').intern(), new byte[]{});
        currencyBytes.put(decodeString(186, 3, '\0').intern(), new byte[]{3, 50});
        currencyBytes.put(decodeString(189, 3, '\0').intern(), new byte[]{3, 72});
        currencyBytes.put(decodeString(192, 3, '\uac77').intern(), new byte[]{3, 96});
        currencyBytes.put(decodeString(195, 3, '\uc319').intern(), new byte[]{3, 118});
        currencyBytes.put(decodeString(198, 3, '\ub6bb').intern(), new byte[]{3, 86});
        currencyBytes.put(decodeString(201, 3, '\0').intern(), new byte[]{3, 104});
        currencyBytes.put(decodeString(204, 3, '\0').intern(), new byte[]{3, 100});
        currencyBytes.put(decodeString(207, 3, '\u320a').intern(), new byte[]{3, 82});
        currencyBytes.put(decodeString(210, 3, '\uc864').intern(), new byte[]{});
        currencyBytes.put(decodeString(213, 3, '\0').intern(), new byte[]{});
        currencyBytes.put(decodeString(216, 3, '\uf0b4').intern(), new byte[]{});
        currencyBytes.put(decodeString(219, 3, '\u2262').intern(), new byte[]{4, 4});
        currencyBytes.put(decodeString(222, 3, '\0').intern(), new byte[]{4, 23});
        currencyBytes.put(decodeString(225, 3, '\u1ac0').intern(), new byte[]{1, 22});
        currencyBytes.put(decodeString(228, 3, '\u0116').intern(), new byte[]{1, 116});
        currencyBytes.put(decodeString(231, 3, '\u4675').intern(), new byte[]{4, 8});
        currencyBytes.put(decodeString(234, 3, '\0').intern(), new byte[]{4, 16});
        currencyBytes.put(decodeString(237, 3, '\u05f7').intern(), new byte[]{4, 20});
        currencyBytes.put(decodeString(240, 3, '\0').intern(), new byte[]{1, 54});
        currencyBytes.put(decodeString(243, 3, '\0').intern(), new byte[]{});
        currencyBytes.put(decodeString(246, 3, '\0').intern(), new byte[]{4, 24});
        currencyBytes.put(decodeString(249, 3, '\0').intern(), new byte[]{4, 34});
        currencyBytes.put(decodeString(252, 3, '\0').intern(), new byte[]{1, 68});
        currencyBytes.put(decodeString(255, 3, '\0').intern(), new byte[]{4, 48});
        currencyBytes.put(decodeString(258, 3, '\0').intern(), new byte[]{4, 38});
        currencyBytes.put(decodeString(261, 3, '\u5e4a').intern(), new byte[]{4, 64});
        currencyBytes.put(decodeString(264, 3, '\0').intern(), new byte[]{4, 40});
        currencyBytes.put(decodeString(267, 3, '\0').intern(), new byte[]{4, 52});
        currencyBytes.put(decodeString(270, 3, '\udf6f').intern(), new byte[]{});
        currencyBytes.put(decodeString(273, 3, '\u3483').intern(), new byte[]{});
        currencyBytes.put(decodeString(276, 3, '\0').intern(), new byte[]{9, 105});
        currencyBytes.put(decodeString(279, 3, '\u8447').intern(), new byte[]{});
        currencyBytes.put(decodeString(282, 3, '\uff54').intern(), new byte[]{1, 4});
        currencyBytes.put(decodeString(285, 3, '\ufa02').intern(), new byte[]{});
        currencyBytes.put(decodeString(288, 3, '\0').intern(), new byte[]{4, 70});
        currencyBytes.put(decodeString(291, 3, '\0').intern(), new byte[]{4, 120});
        currencyBytes.put(decodeString(294, 3, '\u6570').intern(), new byte[]{});
        currencyBytes.put(decodeString(297, 3, '\uf562').intern(), new byte[]{4, 98});
        currencyBytes.put(decodeString(300, 3, '\u0b2f').intern(), new byte[]{4, 84});
        currencyBytes.put(decodeString(303, 3, '\ufd96').intern(), new byte[]{});
        currencyBytes.put(decodeString(306, 3, '\uef85').intern(), new byte[]{9, 121});
        currencyBytes.put(decodeString(309, 3, '\u44f5').intern(), new byte[]{4, 88});
        currencyBytes.put(decodeString(312, 3, '\ue190').intern(), new byte[]{9, 67});
        currencyBytes.put(decodeString(315, 3, '\u81bc').intern(), new byte[]{5, 22});
        currencyBytes.put(decodeString(318, 3, '\u85c1').intern(), new byte[]{5, 102});
        currencyBytes.put(decodeString(321, 3, '\0').intern(), new byte[]{5, 88});
        currencyBytes.put(decodeString(324, 3, '\0').intern(), new byte[]{5, 120});
        currencyBytes.put(decodeString(327, 3, '\0').intern(), new byte[]{5, 36});
        currencyBytes.put(decodeString(330, 3, '\u815e').intern(), new byte[]{5, 84});
        currencyBytes.put(decodeString(333, 3, '\0').intern(), new byte[]{5, 18});
        currencyBytes.put(decodeString(336, 3, '\0').intern(), new byte[]{});
        currencyBytes.put(decodeString(339, 3, '\0').intern(), new byte[]{});
        currencyBytes.put(decodeString(342, 3, '\u0332').intern(), new byte[]{});
        currencyBytes.put(decodeString(345, 3, '\0').intern(), new byte[]{6, 8});
        currencyBytes.put(decodeString(348, 3, '\0').intern(), new byte[]{});
        currencyBytes.put(decodeString(351, 3, '\u6e05').intern(), new byte[]{});
        currencyBytes.put(decodeString(354, 3, '\ub8e9').intern(), new byte[]{});
        currencyBytes.put(decodeString(357, 3, '\ua2d5').intern(), new byte[]{6, 52});
        currencyBytes.put(decodeString(360, 3, '\uc96b').intern(), new byte[]{9, 70});
        currencyBytes.put(decodeString(363, 3, '\0').intern(), new byte[]{9, 65});
        currencyBytes.put(decodeString(366, 3, '\ubada').intern(), new byte[]{6, 67});
        currencyBytes.put(decodeString(369, 3, '\0').intern(), new byte[]{6, 70});
        currencyBytes.put(decodeString(372, 3, '\uaaea').intern(), new byte[]{});
        currencyBytes.put(decodeString(375, 3, '\ue723').intern(), new byte[]{});
        currencyBytes.put(decodeString(378, 3, '\0').intern(), new byte[]{});
        currencyBytes.put(decodeString(381, 3, '\u3949').intern(), new byte[]{9, 56});
        currencyBytes.put(decodeString(384, 3, '\u9209').intern(), new byte[]{7, 82});
        currencyBytes.put(decodeString(387, 3, '\0').intern(), new byte[]{});
        currencyBytes.put(decodeString(390, 3, '\0').intern(), new byte[]{6, 84});
        currencyBytes.put(decodeString(393, 3, '\0').intern(), new byte[]{});
        currencyBytes.put(decodeString(396, 3, '\u41e6').intern(), new byte[]{});
        currencyBytes.put(decodeString(399, 3, '\0').intern(), new byte[]{9, 104});
        currencyBytes.put(decodeString(402, 3, '\uc420').intern(), new byte[]{7, 40});
        currencyBytes.put(decodeString(405, 3, '\u39a8').intern(), new byte[]{6, 120});
        currencyBytes.put(decodeString(408, 3, '\u2e22').intern(), new byte[]{7, 96});
        currencyBytes.put(decodeString(411, 3, '\uebeb').intern(), new byte[]{7, 72});
        currencyBytes.put(decodeString(414, 3, '\0').intern(), new byte[]{7, 100});
        currencyBytes.put(decodeString(417, 3, '\0').intern(), new byte[]{9, 114});
        currencyBytes.put(decodeString(420, 3, '\0').intern(), new byte[]{9, 52});
        currencyBytes.put(decodeString(423, 3, '\uca11').intern(), new byte[]{});
        currencyBytes.put(decodeString(426, 3, '\u1097').intern(), new byte[]{7, 118});
        currencyBytes.put(decodeString(429, 3, '\0').intern(), new byte[]{9, 73});
        currencyBytes.put(decodeString(432, 3, '\ufe22').intern(), new byte[]{});
        currencyBytes.put(decodeString(435, 3, '\u9f0c').intern(), new byte[]{});
        currencyBytes.put(decodeString(438, 3, '\0').intern(), new byte[]{8, 52});
        currencyBytes.put(decodeString(441, 3, '\0').intern(), new byte[]{});
        currencyBytes.put(decodeString(444, 3, '\u21a7').intern(), new byte[]{});
        currencyBytes.put(decodeString(447, 3, '\0').intern(), new byte[]{8, 64});
        currencyBytes.put(decodeString(450, 3, '\u434c').intern(), new byte[]{});
        currencyBytes.put(decodeString(453, 3, '\u2f20').intern(), new byte[]{});
        currencyBytes.put(decodeString(456, 3, '\u9834').intern(), new byte[]{9, 64});
        currencyBytes.put(decodeString(459, 3, '\uecc6').intern(), new byte[]{8, 88});
        currencyBytes.put(decodeString(462, 3, '\u864e').intern(), new byte[]{8, 96});
        currencyBytes.put(decodeString(465, 3, '\uf610').intern(), new byte[]{9, 55});
        currencyBytes.put(decodeString(468, 3, '\u224a').intern(), new byte[]{});
        currencyBytes.put(decodeString(471, 3, '\u15c8').intern(), new byte[]{5, 72});
        currencyBytes.put(decodeString(474, 3, '\0').intern(), new byte[]{});
        currencyBytes.put(decodeString(477, 3, '\u1c19').intern(), new byte[]{9, 80});
        currencyBytes.put(decodeString(480, 3, '\0').intern(), new byte[]{9, 97});
        currencyBytes.put(decodeString(483, 3, '\ufac9').intern(), new byte[]{9, 89});
        currencyBytes.put(decodeString(486, 3, '\u5f75').intern(), new byte[]{9, 85});
        currencyBytes.put(decodeString(489, 3, '\0').intern(), new byte[]{9, 86});
        currencyBytes.put(decodeString(492, 3, '\u6055').intern(), new byte[]{9, 87});
        currencyBytes.put(decodeString(495, 3, '\0').intern(), new byte[]{9, 88});
        currencyBytes.put(decodeString(498, 3, '\u7a25').intern(), new byte[]{9, 81});
        currencyBytes.put(decodeString(501, 3, '\0').intern(), new byte[]{9, 96});
        // The only value whose two bytes are both zero. The empty arrays elsewhere in this block
        // have length 0 instead.
        currencyBytes.put(decodeString(504, 3, '\u7f0a').intern(), new byte[]{0, 0});
        currencyBytes.put(decodeString(507, 3, '\uefd6').intern(), new byte[]{9, 82});
        currencyBytes.put(decodeString(510, 3, '\0').intern(), new byte[]{9, 100});
        currencyBytes.put(decodeString(513, 3, '\uf7a4').intern(), new byte[]{9, 83});
        currencyBytes.put(decodeString(516, 3, '\0').intern(), new byte[]{9, 98});
        currencyBytes.put(decodeString(519, 3, '\u4e6a').intern(), new byte[]{9, 99});
        currencyBytes.put(decodeString(522, 3, '\0').intern(), new byte[]{});
        currencyBytes.put(decodeString(525, 3, '\uaf00').intern(), new byte[]{});
        currencyBytes.put(decodeString(528, 3, '\0').intern(), new byte[]{7, 16});
        currencyBytes.put(decodeString(531, 3, '\u20cf').intern(), new byte[]{});

        // Runs after all decodes, so state is whatever the last decodeString left in
        // secondaryState.
        int state = secondaryState;
        int low = state & 0x61;
        // Java binds ^ tighter than |, so this is (state ^ 0x61) | low, which equals state | 0x61.
        int mixed = state ^ 0x61 | low;
        // Because low is a subset of the bits of mixed, low & mixed is low and mixed | low is
        // mixed. The sum is therefore (state & 0x61) + (state | 0x61) = state + 97. For state 120:
        // (120 + 97) % 128 = 217 % 128 = 89.
        primaryState = ((low & mixed) + (mixed | low)) % 128;
    }

    // Loads the decoding key and the encoded char table
    public static void initEncodedChars() {
        // getBytes with a charset name declares the checked UnsupportedEncodingException. The try
        // lets this public no-argument method rethrow it without declaring it.
        try {
            // Set before the table is filled, so a decode after a successful call sees both the
            // key and the chars.
            charKey = -2449663050161179833L;
            char[] chars = new char[534];
            // ByteBuffer reads big-endian by default, so each pair of bytes becomes one char and
            // 534 chars consume 1068 bytes. get copies exactly 534 chars into the array or throws
            // BufferUnderflowException if fewer remain.
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 534);
            // The field is assigned only after the copy succeeds, so a failed copy leaves the
            // earlier value of encodedChars in place.
            encodedChars = chars;
        } catch (Throwable var4) {
            // Any failure, checked or not, propagates unchanged to the caller. When it is thrown
            // from the static initializer, class loading fails with ExceptionInInitializerError.
            throw sneakyThrow(var4);
        }
    }

    /**
     * The cast to T is unchecked and erased, so the original throwable is thrown as is while the
     * compiler treats it as unchecked. The RuntimeException return type lets callers write throw
     * sneakyThrow(t), so the compiler sees that control does not continue. The method never
     * actually returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }
}
