/*
 * Extends Lexer with a cursor that ties bit arrays to one Cursor2.Column and tracks a position
 * within it. find, insert and indexOf call the Lexer base first and then use the column: find
 * appends the column's chain index to a copy of the result, insert re-binds the column when the
 * array size is not the expected one, and indexOf answers one decoded name from the column instead
 * of the base. Two static counters, stateA and stateB, are shared by all instances and are
 * rewritten on many calls as the other counter plus a constant, modulo 128. The parity of that sum
 * picks between branches, several of which make an extra reflective call. Strings and method names
 * are produced at run time by decodeText and decodeKey from static tables, so the static
 * initializer must set them up before anything else runs.
 */
package util.bitset;

import util.codec.Checks;
import util.error2.CodedException;

class ProtectedCursor extends Lexer {

    /**
     * When true, decodeText builds its output from the key string's bytes; this flag is tested
     * before useCharKey.
     */
    private static boolean useByteKey;
    /**
     * Subtracted from every charTable entry that decodeText reads.
     */
    private static int keyOffset;
    private static boolean useCharKey;
    /**
     * Lookup table that decodeText indexes with shifted key bytes, characters or indices.
     */
    private static char[] charTable;
    private static int byteSeed;
    /**
     * Supplies the step values for decodeKey; entries 4 and 10 also supply the arguments that
     * every reflective lookup passes to decodeKey.
     */
    private static byte[] byteTable;
    /**
     * Shared by every instance; each update sets one counter from the other.
     */
    private static int stateA;
    private static int stateB;
    /**
     * Passed to the Column that each constructor call creates.
     */
    private static final int[] indexes;

    static {
        // Both tables must exist before any decodeText or decodeKey call, so table setup comes
        // first and indexes is assigned before any instance is built.
        initByteTable();
        stateA = 0;
        stateB = 1;
        buildRuleTable();
        indexes = new int[]{4, 5, 7, 8, 9, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21};
        int state = stateB;
        // toggled is state XOR 0x6d and carry holds the doubled common bits, so the sum below
        // equals state + 0x6d; from stateB = 1 this gives 1 + 109 = 110, so stateA starts at 110.
        int toggled = state & ~0x6d | ~state & 0x6d;
        int carry = (state & 0x6d) << 1;
        stateA = ((toggled & carry) + (carry | toggled)) % 128;
    }

    private util.bitset.Cursor2.Column cursorState;
    private int position;

    public ProtectedCursor() {
        // The column gets -1 in both outer slots, width 4, a decoded label and the shared indexes;
        // the Lexer level is then fixed at 3.
        cursorState = new util.bitset.Cursor2.Column(-(1), 4, decodeText(127, null, null, "").intern(), -(1), indexes);
        position = 0;
        super.level = 3;
    }

    /**
     * Sets the decodeText mode flags. Because useByteKey is set to true, the byte-key branch is
     * taken before useCharKey is checked.
     */
    public static void buildRuleTable() {
        charTable = new char[]{};
        keyOffset = 131;
        useByteKey = true;
        useCharKey = true;
    }

    /**
     * Binds bitArray to the shared column and moves stateB to stateA + 0x25, modulo 128.
     */
    private void advanceRow(BitArray bitArray) throws CodedException {
        try {
            int state = stateA;
            // 2·(s|b) − (s^b) equals s + b. With stateA = 110: 110 + 37 = 147, so stateB = 19, and
            // because 147 is odd the reflective call is skipped.
            int sum = ((state | 0x25) << 1) - (state ^ 0x25);
            stateB = sum % 128;
            int parity = sum % 2;
            // The bind runs before the optional reflective call, so it has already taken effect if
            // that call throws.
            cursorState.bind(bitArray);
            if (parity == 0) {
                try {
                    // Looks up a public no-argument method on Object whose name decodeKey builds
                    // from byteTable[4], invokes it with no receiver, unboxes the Integer result
                    // and discards it.
                    Class<Object> objectType = Object.class;
                    byte seed = byteTable[4];
                    byte start = (byte) seed;
                    ((Integer) objectType.getMethod(decodeKey(start, (byte) (start + 1), (byte) seed), null).invoke(null, null)).intValue();
                } catch (Throwable error) {
                    // Method.invoke wraps a failure of the invoked method in an exception whose
                    // cause is the original, so the cause is rethrown; lookup failures without a
                    // cause propagate unchanged.
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
            }
        } catch (Throwable thrown) {
            // rethrow lets any Throwable, checked or not, leave this method unwrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Both branches run checkState(tag) and then advanceRow(bitArray). They differ only in the
     * extra reflective call that is made when stateB + 0x4b is odd.
     */
    private void createNode(int tag, BitArray bitArray) throws CodedException {
        try {
            int state = stateB;
            int doubled = (state | 0x4b) << 1;
            int negated = -(state ^ 0x4b);
            // doubled + negated reduces to stateB + 0x4b.
            int sum = ((doubled | negated) << 1) - (negated ^ doubled);
            stateA = sum % 128;
            if (sum % 2 != 0) {
                checkState(tag);
                advanceRow(bitArray);
                try {
                    Class<Object> objectType = Object.class;
                    byte seed = byteTable[4];
                    byte start = (byte) seed;
                    ((Integer) objectType.getMethod(decodeKey(start, (byte) (start + 1), (byte) seed), null).invoke(null, null)).intValue();
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
            } else {
                checkState(tag);
                advanceRow(bitArray);
            }
            int next = stateB;
            int low = next & 0xf;
            int high = (next ^ 0xf | low) << 1;
            int negLow = -((next | 0xf) & ~low);
            // total equals stateB + 15; when it is odd the reflective call runs and the method
            // returns from inside the try.
            int total = (high & negLow) + (negLow | high);
            stateA = total % 128;
            if (total % 2 != 0) {
                try {
                    Class<Object> objectType = Object.class;
                    byte seed = byteTable[4];
                    byte start = (byte) seed;
                    ((Integer) objectType.getMethod(decodeKey(start, (byte) (start + 1), (byte) seed), null).invoke(null, null)).intValue();
                    return;
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Resolves the column's current chain entry to a value, falls back to a rule found through
     * Lexer, passes a check through Checks, and returns the value.
     */
    private int initBytes() {
        try {
            int state = stateA;
            int common = state & 0x41;
            // (s^b) − ~(2·common) − 1 equals s + b, so stateB becomes stateA + 0x41, modulo 128.
            stateB = (((state | 0x41) & ~common) - ~(common << 1) - 1) % 128;
            int index = applyChain(cursorState);
            int result;
            update: {
                int high;
                int low;
                lookup: {
                    if (index >= 0) {
                        int next = stateB;
                        int toggled = next ^ 9;
                        int carry = (next & 9) << 1;
                        int mixed = ((toggled ^ carry) + ((carry & toggled) << 1)) % 128;
                        stateA = mixed;
                        // The column is read directly only for indexes 0 to 14; for example, 15 or
                        // any negative index goes to the Lexer rule lookup below.
                        if (index < 15) {
                            stateB = (((mixed | 0x39) << 1) - (mixed & ~0x39 | ~mixed & 0x39)) % 128;
                            result = cursorState.getValue(index);
                            int current = stateB;
                            int shared = current & 0x17;
                            high = (current ^ 0x17 | shared) << 1;
                            low = (current | 0x17) & ~shared;
                            break lookup;
                        }
                    }
                    // -1 stays the result if findRule or getValue throws.
                    result = -1;
                    try {
                        Cursor2.Column rule = super.findRule(decodeText(127, null, null,
                                "").intern());
                        result = rule.getValue(applyChain(rule));
                    } catch (Exception ignored) {
                        // Leaves result at -1 and skips the stateA update that the labelled block
                        // would otherwise make.
                        break update;
                    }
                    int current = stateB;
                    high = current & 0x69;
                    low = -(current ^ 0x69 | high);
                }
                // Both paths fill high and low so that this sum updates stateA from stateB.
                int negLow = -low;
                stateA = ((high & negLow) + (negLow | high)) % 128;
            }
            Class type;
            try {
                // Calls a no-argument method on Object, named by decodeKey from byteTable[10] − 1
                // and byteTable[4], on this instance and treats the result as a Class.
                Class<Object> objectType = Object.class;
                byte[] table = byteTable;
                byte base = (byte) (table[10] - 1);
                byte start = (byte) table[4];
                type = (Class) objectType.getMethod(decodeKey(base, start, (byte) start), null).invoke(this, null);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            // Checks receives false, that Class and a decoded message with result appended.
            Checks.checkCondition(false, type,
                    decodeText(127, null, null,
                    "")
                    .intern() + result);
            int last = stateB;
            int doubled = (last | 0x2f) << 1;
            int negated = -(last ^ 0x2f);
            // Reduces to stateB + 0x2f, which becomes stateA.
            int total = (doubled ^ negated) + ((negated & doubled) << 1);
            stateA = total % 128;
            if (total % 2 != 0) {
                throw null;
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns true exactly when applyChain(cursorState) is not -1, so any other value, including
     * other negatives, counts as a hit.
     */
    private boolean readRuleValue() {
        try {
            int state = stateB;
            int toggled = state ^ 0x6f;
            int carry = -(-((state & 0x6f) << 1));
            int sum = (toggled ^ carry) + ((carry & toggled) << 1);
            stateA = sum % 128;
            boolean result;
            done: {
                missing: {
                    // On an odd sum the reflective call runs before index is tested; both branches
                    // apply the same -1 test.
                    if (sum % 2 != 0) {
                        int index = applyChain(cursorState);
                        try {
                            Class<Object> objectType = Object.class;
                            byte seed = byteTable[4];
                            byte start = (byte) seed;
                            ((Integer) objectType.getMethod(decodeKey(start, (byte) (start + 1), (byte) seed), null).invoke(null, null))
                                    .intValue();
                        } catch (Throwable error) {
                            Throwable cause = error.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        }
                        if (index == -1) {
                            break missing;
                        }
                    } else if (applyChain(cursorState) == -1) {
                        break missing;
                    }
                    int current = stateA;
                    int common = current & 0x41;
                    // Found and missing paths update stateB differently, but that does not change
                    // the result.
                    stateB = (common - ~(current ^ 0x41 | common) - 1) % 128;
                    result = true;
                    break done;
                }
                int current = stateA;
                int common = current & 0x3b;
                int doubled = (current ^ 0x3b | common) << 1;
                int negated = -((current | 0x3b) & ~common);
                stateB = ((doubled & negated) + (negated | doubled)) % 128;
                result = false;
            }
            int last = stateA;
            int combined = last | 0x2f;
            int doubled = combined << 1;
            int negated = -(~(last & 0x2f) & combined);
            stateB = ((doubled ^ negated) + ((negated & doubled) << 1)) % 128;
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Builds a method name from the byte table.
    private static String decodeKey(int base, byte start, byte count) {
        // The first output byte is 104 − base; each later byte is the previous one plus a table
        // step minus 2.
        int value = 104 - base;
        byte[] table = byteTable;
        // Steps are read from table[start·7 + 4] onward, one per later byte; the output has
        // count·2 + 8 bytes, so count 0 gives 8 bytes that use 7 steps.
        int index = start * 7 + 4;
        int length = count * 2 + 8;
        byte[] out = new byte[length];
        fill: {
            int step;
            int written;
            // Without a table no leading byte is written; value starts at length and the first
            // step is the starting index.
            if (table == null) {
                step = index;
                value = length;
                written = 0;
            } else {
                int pos = 0;
                written = pos + 1;
                out[pos] = (byte) value;
                if (written == length) {
                    break fill;
                }
                step = table[index];
            }
            while (true) {
                index++;
                value = value + step - 2;
                int pos = written;
                written = pos + 1;
                out[pos] = (byte) value;
                if (written == length) {
                    break;
                }
                step = table[index];
            }
        }
        // The hibyte constructor puts 0 in each char's high byte, so each byte b becomes the char
        // b & 0xff.
        return new String(out, 0);
    }

    @Override
    public BitArray find(BitArray bitArray) throws CodedException {
        new BitArray();
        // This is the result returned unchanged when the column has no chain entry.
        BitArray bitArray2 = super.find(bitArray);
        if (readRuleValue()) {
            int state = stateB;
            int common = state & 0x5b;
            int sum = ((state | 0x5b) & ~common) + (common << 1);
            stateA = sum % 128;
            if (sum % 2 != 0) {
                bindRule(bitArray2);
                throw null;
            }
            // Returns a copy that carries the chain index; stateA becomes stateB + 0x1b.
            BitArray bitArray3 = bindRule(bitArray2);
            int next = stateB;
            stateA = ((next & 0x1b) + (next | 0x1b)) % 128;
            return bitArray3;
        }
        // Miss path: stateB becomes stateA + 73, modulo 128.
        stateB = (stateA + 73) % 128;
        return bitArray2;
    }

    @Override
    public int indexOf(String stringValue) {
        try {
            int sum = stateA + 43;
            stateB = sum % 128;
            int result;
            if (sum % 2 == 0
                    ? stringValue.equals(decodeText(28, null, null, "")
                    .intern())
                    : stringValue.equals(decodeText(127, null, null, "")
                    .intern())) {
                // A matching name is answered by initBytes from the column rather than by Lexer.
                result = initBytes();
                int state = stateA;
                int toggled = state & ~0x2d | ~state & 0x2d;
                int carry = (state & 0x2d) << 1;
                stateB = ((toggled ^ carry) + ((carry & toggled) << 1)) % 128;
            } else {
                result = super.indexOf(stringValue);
                int state = stateB;
                int common = state & 0x23;
                // Reduces to stateB + 0x23, which becomes stateA.
                stateA = (((state | 0x23) & ~common) - ~-(-(common << 1)) - 1) % 128;
            }
            int state = stateB;
            int common = state & 0x53;
            int combined = state | 0x53;
            // (s&b) + (s|b) equals s + b, so stateA becomes stateB + 0x53.
            int total = (common & combined) + (combined | common);
            stateA = total % 128;
            if (total % 2 != 0) {
                try {
                    Class<Object> objectType = Object.class;
                    byte seed = byteTable[4];
                    byte start = (byte) seed;
                    ((Integer) objectType.getMethod(decodeKey(start, (byte) (start + 1), (byte) seed), null).invoke(null, null)).intValue();
                    return result;
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns position plus Lexer's count; both branches compute the same sum, for example
     * position 3 and count 5 give 8. super.count() bypasses the count override below.
     */
    public int registerRules() {
        try {
            int state = stateB;
            int sum = ((state | 3) << 1) - (~state & 3 | state & ~3);
            stateA = sum % 128;
            int total;
            if (sum % 2 != 0) {
                int base = super.count();
                int offset = position;
                int addend = -(-base);
                int toggled = offset ^ addend;
                int carry = (addend & offset) << 1;
                total = (toggled ^ carry) + ((carry & toggled) << 1);
            } else {
                int base = super.count();
                int offset = position;
                int common = offset & base;
                total = (common << 1) + ((base | offset) & ~common);
            }
            int next = stateB;
            int common = next & 0x4f;
            int doubled = (next ^ 0x4f | common) << 1;
            int negated = -((next | 0x4f) & ~common);
            int mixed = (doubled ^ negated) + ((negated & doubled) << 1);
            stateA = mixed % 128;
            if (mixed % 2 != 0) {
                try {
                    Class<Object> objectType = Object.class;
                    byte seed = byteTable[4];
                    byte start = (byte) seed;
                    ((Integer) objectType.getMethod(decodeKey(start, (byte) (start + 1), (byte) seed), null).invoke(null, null)).intValue();
                    return total;
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
            }
            return total;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void insert(BitArray bitArray, boolean flag) throws CodedException {
        try {
            int sum = stateB + 69;
            stateA = sum % 128;
            int expected;
            mismatch: {
                if (sum % 2 != 0) {
                    super.insert(bitArray, flag);
                    // The expected length depends on parity: an odd sum expects 2 << count (count
                    // 3 gives 16), an even sum expects count + 5 (count 3 gives 8).
                    expected = 2 << super.count();
                    if (expected != bitArray.getSize()) {
                        break mismatch;
                    }
                } else {
                    super.insert(bitArray, flag);
                    int count = super.count();
                    expected = ((count & 5) << 1) + (count ^ 5);
                    if (expected != bitArray.getSize()) {
                        break mismatch;
                    }
                }
                int state = stateB;
                int common = state & 0x25;
                int toggled = (state | 0x25) & ~common;
                int carry = common << 1;
                // Reduces to stateB + 0x25; when it is odd the reflective call runs before
                // returning.
                int total = (toggled & carry) + (toggled | carry);
                stateA = total % 128;
                if (total % 2 != 0) {
                    try {
                        Class<Object> objectType = Object.class;
                        byte seed = byteTable[4];
                        byte start = (byte) seed;
                        ((Integer) objectType.getMethod(decodeKey(start, (byte) (start + 1), (byte) seed), null).invoke(null, null)).intValue();
                        return;
                    } catch (Throwable error) {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                }
                return;
            }
            // Only a size mismatch reaches here; the expected length becomes the column tag and
            // the array is re-bound.
            createNode(expected, bitArray);
            int next = stateA + 119;
            stateB = next % 128;
            if (next % 2 == 0) {
                int unused = 30 / 0;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void finishRules() {
        try {
            int state = stateA;
            int common = state & 0x73;
            // Reduces to stateA + 0x73, which becomes stateB.
            stateB = (((state | 0x73) & ~common) - ~-(-(common << 1)) - 1) % 128;
            super.finishRules();
            Class type;
            try {
                Class<Object> objectType = Object.class;
                byte[] table = byteTable;
                byte base = (byte) (table[10] - 1);
                byte start = (byte) table[4];
                type = (Class) objectType.getMethod(decodeKey(base, start, (byte) start), null).invoke(this, null);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            Checks.checkCondition(false, type, decodeText(127, null, null, "").intern());
            cursorState.dump();
            int next = stateB;
            int shared = next & 0x53;
            // shared − ~(s^b | shared) − 1 equals s + b, so stateA becomes stateB + 0x53.
            stateA = (shared - ~(next ^ 0x53 | shared) - 1) % 128;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decodes a string through the character table.
    private static String decodeText(int shift, int[] indices, String plainText, String key) {
        try {
            // decodeText also moves the shared counters on each call.
            stateA = (stateB + 65) % 128;
            byte[] keyBytes = key != null ? key.getBytes("") : null;
            char[] charInput = plainText != null ? plainText.toCharArray() : null;
            char[] table = charTable;
            int delta = keyOffset;
            boolean byteMode = useByteKey;
            int index = 0;
            if (byteMode) {
                int length = keyBytes.length;
                char[] result = new char[length];
                for (; index < length; index++) {
                    // Key bytes are read from last to first, so the output is reversed; each char
                    // is table[byte + shift] − delta.
                    result[index] = (char) (table[keyBytes[length - 1 - index] + shift] - delta);
                }
                return new String(result);
            }
            if (useCharKey) {
                stateB = (stateA + 31) % 128;
                int length = charInput.length;
                char[] result = new char[length];
                for (; index < length; index++) {
                    stateB = (stateA + 117) % 128;
                    // The character mode subtracts shift instead of adding it.
                    result[index] = (char) (table[charInput[length - 1 - index] - shift] - delta);
                }
                return new String(result);
            }
            int length = indices.length;
            char[] result = new char[length];
            while (index < length) {
                // The index-array mode is reached only when both flags are false; it also reads
                // its input in reverse.
                result[index] = (char) (table[indices[length - 1 - index] - shift] - delta);
                index++;
                stateB = (stateA + 113) % 128;
            }
            return new String(result);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Records the tag on the column and sets position to the column's length; stateA becomes
     * stateB + 9.
     */
    private void checkState(int i) {
        int state = stateB;
        int common = state & 9;
        // −(−x) is x, so combined is state | 9 and the sum below equals state + 9.
        int combined = -(-(state | 9));
        int sum = (common & combined) + (combined | common);
        stateA = sum % 128;
        if (sum % 2 != 0) {
            cursorState.tag = i;
            position = cursorState.length;
            int unused = 52 / 0;
        } else {
            cursorState.tag = i;
            position = cursorState.length;
        }
    }

    /**
     * Reports position, not Lexer's count; stateB becomes stateA + 0x4f.
     */
    @Override
    public int count() {
        int state = stateA;
        int current = position;
        int toggled = state & ~0x4f | ~state & 0x4f;
        int carry = (state & 0x4f) << 1;
        int sum = (toggled & carry) + (carry | toggled);
        stateB = sum % 128;
        if (sum % 2 == 0) {
            int unused = 22 / 0;
        }
        return current;
    }

    /**
     * Builds a new BitArray holding bitArray's contents, writes the column's chain index in
     * cursorState.length bits, and moves position to that length.
     */
    private BitArray bindRule(BitArray bitArray) {
        BitArray bitArray2 = new BitArray();
        bitArray2.appendAll(bitArray);
        bitArray2.writeBits(applyChain(cursorState), cursorState.length);
        position = cursorState.length;
        // stateA becomes stateB + 13.
        int i = stateB + 13;
        stateA = i % 128;
        if (i % 2 != 0) {
            int unused = 13 / 0;
        }
        return bitArray2;
    }

    /**
     * Sets up byteTable and byteSeed; the static initializer runs it before buildRuleTable.
     */
    private static void initByteTable() {
        byteTable = new byte[]{};
        byteSeed = 90;
    }

    /**
     * The unchecked cast lets T be inferred as RuntimeException at the call site, so checked
     * throwables escape without being declared. The return type lets callers write throw
     * rethrow(x) to end a path.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
