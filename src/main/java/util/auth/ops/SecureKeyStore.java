/*
 * Keeps four SecureString keys and an int limit behind getters and setters, and invalidate wipes
 * whichever keys are non-null. Each getter and setter also updates the two static counters stateA
 * and stateB, and the parity of the new value chooses between branches. The static initializer
 * fills tableBytes, the counters and keyTable before any method runs. unpackString runs keyTable
 * through BlockCipher to turn int arrays into strings. getToken returns one of these strings, and
 * configure and configureWith use them as the keys under which putEntry stores the caller's value.
 */
package util.auth.ops;

import com.welrotec.idp.mobile.core.util.SecureContainer;
import com.welrotec.idp.mobile.core.util.SecureString;
import util.crypto.block.BlockCipher;

/**
 * Stores values through the inherited putEntry and overrides invalidate, getToken and isValid.
 */
class SecureKeyStore extends ConfigStore implements Session {
    /**
     * Stays null until initTables runs in the static block; buildName reads its character offsets
     * from here.
     */
    private static byte[] tableBytes = null;
    private static int seed;
    // Bit-mixed counters that select the opaque branches below
    private static int stateA;
    /**
     * Starts at 1, and stateA at 0. Every update reduces with Java's % 128, so a negative sum
     * would stay negative, but every value stays strictly between -128 and 128.
     */
    private static int stateB;
    /**
     * unpackString clones this for each call, so whatever processBlock does to its key array never
     * reaches the shared table.
     */
    private static int[] keyTable;
    private SecureString primaryKey = null;
    private SecureString secondaryKey = null;
    /**
     * Replaced only by setLimit.
     */
    private int limit = 10;
    private SecureString tertiaryKey = null;
    /**
     * The only key field given an initial value, from DeviceStrings.createDefault(); setDefaultKey
     * may later replace it, even with null.
     */
    private SecureString defaultKey = DeviceStrings.createDefault();

    public SecureKeyStore() {
    }

    // Builds a name from the offsets stored in tableBytes
    private static String buildName(byte paramNumber, short trackNumber, int index) {
        // The name has count = 8 - 2*index bytes and the first byte is charCode. Each later byte
        // adds tableBytes[digit] + 3 to the previous one, starting at index trackNumber + 5. Every
        // caller passes (0, -1, 0), which gives 8 bytes and reads indices 4 through 10: seven
        // reads, which end exactly at the last entry of the 11-byte table.
        int charCode = 104 - paramNumber * 3;
        byte[] binary = tableBytes;
        int digit = trackNumber + 4;
        int count = 8 - index * 2;
        byte[] dst = new byte[count];
        int idx;
        if (binary == null) {
            charCode = charCode + count + 3;
            idx = 0;
        } else {
            idx = 0;
        }
        while (true) {
            digit++;
            int nextIdx = idx + 1;
            dst[idx] = (byte) charCode;
            if (nextIdx == count) {
                // The high-byte String constructor puts 0 in each char's upper byte, so each byte
                // becomes one char from 0 to 255.
                return new String(dst, 0);
            }
            charCode = charCode + binary[digit] + 3;
            idx = nextIdx;
        }
    }

    public SecureString getDefaultKey() {
        int counter = stateB;
        // The expression (x | m)*2 - (x ^ m) equals x + m, so stateA becomes (stateB + 15) % 128.
        // Starting from stateB = 1 this gives 16.
        int next = (((counter | 0xf) << 1) - (counter ^ 0xf)) % 128;
        stateA = next;
        SecureString key = defaultKey;
        int masked = next & 0x5f;
        int doubled = (next ^ 0x5f | masked) << 1;
        int negated = -((next | 0x5f) & ~masked);
        // doubled + negated reduces to next + 95, so with next = 16 stateB becomes 111.
        stateB = ((doubled & negated) + (negated | doubled)) % 128;
        return key;
    }

    @Override
    public void invalidate() {
        // Any Throwable, including one rethrown from the reflective calls, leaves through
        // sneakyThrow, so invalidate needs no throws clause.
        try {
            int counter = stateA;
            int entryMask = counter & 0x21;
            int entryMix = -(-(counter ^ 0x21 | entryMask));
            // The mask and mix terms add up to counter + 33, which makes stateB (stateA + 33) %
            // 128.
            int entrySum = (entryMask ^ entryMix) + ((entryMix & entryMask) << 1);
            int entryState = entrySum % 128;
            stateB = entryState;
            // The labelled block lets a null primaryKey jump straight to the secondary key without
            // leaving the method.
            wipePrimary: {
                if (entrySum % 2 == 0) {
                    SecureString key = primaryKey;
                    int trap = 30 / 0;
                    if (key == null) {
                        break wipePrimary;
                    }
                } else if (primaryKey == null) {
                    break wipePrimary;
                }
                int low = entryState & 1;
                int doubled = (entryState ^ 1 | low) << 1;
                int negated = -((entryState | 1) & ~low);
                // doubled + negated equals entryState + 1, so the parity flips. Both branches wipe
                // primaryKey, and only an odd total also makes the reflective call.
                int total = (doubled ^ negated) + ((negated & doubled) << 1);
                stateA = total % 128;
                if (total % 2 != 0) {
                    primaryKey.wipe();
                    byte first = (byte) 0;
                    byte second = (byte) (first - 1);
                    byte third = (byte) (second + 1);
                    // Looks up and invokes a no-arg method on Object by a computed name
                    try {
                        ((Integer) Object.class.getMethod(buildName(first, second, third), null).invoke(null, null)).intValue();
                    } catch (Throwable e) {
                        // Method.invoke wraps an exception thrown by the target in
                        // InvocationTargetException, so the cause is rethrown when present.
                        // Otherwise the lookup or invoke failure itself is rethrown.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                } else {
                    primaryKey.wipe();
                }
            }
            // SecureString is assignable to SecureContainer, so wipe is called through that type.
            // The same holds for the tertiary and default keys.
            SecureContainer secondary = secondaryKey;
            if (secondary != null) {
                int current = stateA;
                int masked = current & 0x11;
                // Subtracting ~x and then 1 adds x, so sum is stateA + 17, and an even sum adds
                // the reflective call after the wipe.
                int sum = masked - ~(current ^ 0x11 | masked) - 1;
                stateB = sum % 128;
                if (sum % 2 == 0) {
                    secondary.wipe();
                    byte first = (byte) 0;
                    byte second = (byte) (first - 1);
                    byte third = (byte) (second + 1);
                    try {
                        ((Integer) Object.class.getMethod(buildName(first, second, third), null).invoke(null, null)).intValue();
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                } else {
                    secondary.wipe();
                }
            }
            SecureContainer tertiary = tertiaryKey;
            if (tertiary != null) {
                // After this wipe, the flipped and carried terms give stateB = (stateA + 33) %
                // 128.
                stateA = (stateB + 87) % 128;
                tertiary.wipe();
                int current = stateA;
                int flipped = current ^ 0x21;
                int doubled = (current & 0x21 | flipped) << 1;
                int negated = -flipped;
                stateB = ((doubled ^ negated) + ((doubled & negated) << 1)) % 128;
            }
            SecureContainer fallback = defaultKey;
            // A default key cleared through setDefaultKey(null) is skipped here.
            if (fallback != null) {
                int current = stateA;
                int masked = current & 0x55;
                int combined = -(-(current | 0x55));
                stateB = ((masked & combined) + (combined | masked)) % 128;
                fallback.wipe();
                int after = stateA;
                // ~-X equals X - 1, so the expression reduces to stateA + 63, and this value
                // replaces the one stored just above.
                stateB = (((after ^ 0x3f | after & 0x3f) << 1) - ~-(~after & 0x3f | after & ~0x3f) - 1) % 128;
            }
            int exitState = stateB;
            int exitMask = exitState & 0x27;
            int exitRest = (exitState | 0x27) & ~exitMask;
            int exitDouble = -(-(exitMask << 1));
            // exitRest + 2*exitMask equals exitState + 39, so stateA becomes (stateB + 39) % 128.
            int exitSum = (exitRest ^ exitDouble) + ((exitRest & exitDouble) << 1);
            stateA = exitSum % 128;
            if (exitSum % 2 != 0) {
                throw null;
            }
        } catch (Throwable thrown) {
            // sneakyThrow throws before returning; its RuntimeException return type only lets the
            // throw statement compile.
            throw sneakyThrow(thrown);
        }
    }

    public SecureString getSecondaryKey() {
        // Only stateA changes; the field is returned unchanged.
        stateA = (stateB + 67) % 128;
        return secondaryKey;
    }

    public void setPrimaryKey(SecureString secureString) {
        try {
            int counter = stateA;
            int combined = counter | 0x6d;
            int doubled = combined << 1;
            int negated = -(~(counter & 0x6d) & combined);
            // These terms add up to counter + 109, so stateB is (stateA + 109) % 128.
            int next = stateB = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
            primaryKey = secureString;
            // The key is stored before this check, so a reflective call on an odd sum does not
            // undo the assignment. For example, stateA = 0 gives stateB = 109 and sum = 220, which
            // is even, so the method just returns.
            int sum = next + 111;
            stateA = sum % 128;
            if (sum % 2 != 0) {
                try {
                    Class<Object> objectClass = Object.class;
                    byte first = (byte) 0;
                    byte second = (byte) (first - 1);
                    ((Integer) objectClass.getMethod(buildName(first, second, (byte) (second + 1)), null).invoke(null, null)).intValue();
                    return;
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public String getToken() {
        int counter = stateA;
        // (c & m) + (c | m) equals c + m, so stateB is (stateA + 105) % 128.
        stateB = ((counter & 0x69) + (counter | 0x69)) % 128;
        // Twelve ints become 24 chars in the odd-size buffer, and all 24 are kept. intern returns
        // the pooled instance for equal strings.
        String said = unpackString(new int[]{-403639978, 1982604471, 189590883, 1473746312, 433075472, 1360766618,
                -1252635987, 1529097483, -1370945350, -1391073177, 1694191798, 1995253663}, 24).intern();
        int current = stateA;
        int masked = current & 0x6b;
        int combined = -(-(current | 0x6b));
        // masked | combined is just combined, so sum reduces to stateA + 107.
        int sum = ((masked | combined) << 1) - (combined ^ masked);
        stateB = sum % 128;
        if (sum % 2 == 0) {
            throw null;
        }
        return said;
    }

    public SecureString getPrimaryKey() {
        int counter = stateA;
        int flipped = counter & ~0x39 | ~counter & 0x39;
        int carried = (counter & 0x39) << 1;
        // The xor part plus the shifted carry equals counter + 57, which is stored in stateB.
        int sum = (flipped & carried) + (carried | flipped);
        stateB = sum % 128;
        int parity = sum % 2;
        SecureString key = primaryKey;
        if (parity == 0) {
            int trap = 92 / 0;
        }
        return key;
    }

    @Override
    public boolean isValid() {
        int counter = stateB;
        int masked = counter & 0x49;
        int combined = -(-(counter ^ 0x49 | masked));
        // The masked and combined terms add up to stateB + 73.
        int next = ((masked & combined) + (combined | masked)) % 128;
        stateA = next;
        // -2 - ~y equals y - 1, so stateB becomes (next + 59) % 128. The method returns false
        // whatever keys are held.
        stateB = (-2 - ~((next ^ 0x3c) + ((next & 0x3c) << 1))) % 128;
        return false;
    }

    public void setSecondaryKey(SecureString skey) {
        try {
            // stateB becomes stateA + 31. The field is assigned before the parity test, so an even
            // sum adds the reflective call but still keeps skey.
            int sum = stateA + 31;
            stateB = sum % 128;
            int parity = sum % 2;
            secondaryKey = skey;
            if (parity == 0) {
                try {
                    Class<Object> objectClass = Object.class;
                    byte first = (byte) 0;
                    byte second = (byte) (first - 1);
                    ((Integer) objectClass.getMethod(buildName(first, second, (byte) (second + 1)), null).invoke(null, null)).intValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void setLimit(int n) {
        try {
            int counter = stateB;
            limit = n;
            // xor plus the shifted carry is stateB + 105, stored in stateA. The new limit is
            // already assigned before this check.
            int sum = (counter ^ 0x69) + ((counter & 0x69) << 1);
            stateA = sum % 128;
            if (sum % 2 != 0) {
                try {
                    Class<Object> objectClass = Object.class;
                    byte first = (byte) 0;
                    byte second = (byte) (first - 1);
                    ((Integer) objectClass.getMethod(buildName(first, second, (byte) (second + 1)), null).invoke(null, null)).intValue();
                    return;
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public int getLimit() {
        int counter = stateB;
        int flipped = counter & ~0x3b | ~counter & 0x3b;
        int carried = (counter & 0x3b) << 1;
        // The flipped and carried terms add up to stateB + 59, stored in stateA.
        int sum = (flipped ^ carried) + ((carried & flipped) << 1);
        stateA = sum % 128;
        int parity = sum % 2;
        int value = limit;
        if (parity != 0) {
            int trap = 76 / 0;
        }
        return value;
    }

    public void setTertiaryKey(SecureString skey) {
        int counter = stateB;
        int masked = counter & 0x1b;
        int rest = (counter | 0x1b) & ~masked;
        int doubled = masked << 1;
        // rest + doubled equals stateB + 27; tertiaryKey is set before the parity test.
        int sum = (rest ^ doubled) + ((rest & doubled) << 1);
        stateA = sum % 128;
        int parity = sum % 2;
        tertiaryKey = skey;
        if (parity != 0) {
            throw null;
        }
    }

    public SecureString getTertiaryKey() {
        int counter = stateB;
        int flipped = counter & ~0x15 | ~counter & 0x15;
        int carried = (counter & 0x15) << 1;
        // The flipped and carried terms give stateA = (stateB + 21) % 128.
        int next = (((flipped | carried) << 1) - (carried ^ flipped)) % 128;
        stateA = next;
        SecureString key = tertiaryKey;
        int partial = (next & 0x3e) + (next | 0x3e);
        // ~p + 2p equals p - 1, and p = next + 62, so stateB is (stateA + 61) % 128.
        int sum = ~partial + (partial << 1);
        stateB = sum % 128;
        if (sum % 2 == 0) {
            int trap = 16 / 0;
        }
        return key;
    }

    public void setDefaultKey(SecureString skey) {
        int counter = stateB;
        int masked = counter & 0x7d;
        // ~(2*masked) equals -2*masked - 1, so sum reduces to stateB + 125.
        int sum = ((counter | 0x7d) & ~masked) - ~-(-(masked << 1)) - 1;
        stateA = sum % 128;
        int parity = sum % 2;
        defaultKey = skey;
        if (parity != 0) {
            int trap = 76 / 0;
        }
    }

    public void configureWith(String new_url) {
        stateA = (stateB + 111) % 128;
        // Four ints are deciphered into a 7-char key, under which new_url is stored.
        putEntry(unpackString(new int[]{-310892082, 1972768220, -678078289, 179179069}, 7).intern(), new_url);
        // These three statements compute (stateB & 75) + (stateB | 75), which is stateB + 75, and
        // then reduce it modulo 128.
        stateA = stateB & 75;
        stateA = (stateA + (stateB ^ 75 | stateA));
        stateA = stateA % 128;
    }

    private static String unpackString(int[] data, int length) {
        // stateA is only read here, so the parity of (stateA + 115) % 128 picks the chunk and
        // target sizes. stateB is then reset to stateA + 123.
        stateB = (stateA + 115) % 128;

        char[] chunk; // stored as unsigned shorts
        char[] target; // stored as unsigned shorts
        int[] keyer;

        if (stateB % 2 == 0) {
            chunk = new char[5];
            target = new char[data.length >>> 1];
            keyer = keyTable.clone();
        } else {
            chunk = new char[4];
            target = new char[data.length << 1];
            keyer = keyTable.clone();
        }

        stateB = (stateA + 123) % 128;

        // data must have even length because each pass reads data[j + 1].
        for (int j = 0; j < data.length; j += 2) {
            int point = data[j];
            // The shift takes each int's upper 16 bits and the char cast keeps its lower 16. For
            // example, 0x00410042 gives chunk[0] = 0x41 and chunk[1] = 0x42.
            chunk[0] = (char) (point >> 16);
            chunk[1] = (char) point;
            point = data[j + 1];
            chunk[2] = (char) (point >> 16);
            chunk[3] = (char) point;

            BlockCipher.processBlock(chunk, keyer, false);

            // j advances by 2 and each pass yields four chars, so ints j and j + 1 fill target[2j]
            // through target[2j + 3].
            int pos = j << 1;
            target[pos] = chunk[0];
            target[pos + 1] = chunk[1];
            target[pos + 2] = chunk[2];
            target[pos + 3] = chunk[3];
        }

        // Keeps only the first length chars, which must fit within target.
        return new String(target, 0, length);
    }

    public void configure(String host) {
        int counter = stateB;
        // 2*(c | 19) - (c ^ 19) equals stateB + 19. Its parity picks whether 10 or 70 is passed as
        // the length for the same six ints, and the resulting string is the key under which host
        // is stored.
        int sum = ((counter | 19) << 1) - (counter ^ 19);
        stateA = sum % 128;
        int[] data = {1161920871, -329271479, 1839511273, 260815822, -1460577556, -512365494};

        if (sum % 2 == 0) {
            putEntry(unpackString(data, 10).intern(), host);
        } else {
            putEntry(unpackString(data, 70).intern(), host);
        }
    }

    static {
        // tableBytes must be filled before any buildName call, and keyTable before any
        // unpackString call. Class initialization finishes this block before any static or
        // instance method can run.
        initTables();
        stateA = 0;
        stateB = 1;

        keyTable = new int[]{-318290640, -983057750, 2031994440, -1147941598, -525306490, 493407322, -691613083, 835324359,
                564227980, 1977139860, 1290109822, 1720227430, -1624473477, -760904264, 1375020021, 927251507,
                660018278, -390812973};
    }

    private static void initTables() {
        // These 11 entries are the offsets buildName adds; with its callers' arguments it reads
        // indices 4 to 10.
        tableBytes = new byte[]{2, 27, 50, 17, -10, 15, -14, -40, 41, -14, -2};
        seed = 59;
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, and T is inferred at each call site as an unchecked type, so
        // checked throwables pass without a throws clause.
        throw (T) thrown;
    }
}
