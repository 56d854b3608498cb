/*
 * Keeps a chain of frames, starting from a single head frame, and a running depth that grows as
 * bit arrays are bound into the last frame. dispatch passes a BitArray to the base class and logs
 * it. It then accepts the bits only when the offset (base value plus inherited depth) differs from
 * the bit count and equals the bit count minus the width; storeSlot then binds them and adds the
 * frame's length to depth. connect looks the head frame up by name and turns its slot into a
 * boolean. Nearly every method advances two shared static counters by fixed amounts, and their
 * parity picks between branches. decodeString builds each message and name text by XORing input
 * characters with a CharMixer keystream.
 */
package util.bitset;

import java.util.ArrayList;

import util.crypto.block.CharMixer;
import util.error2.CodedException;
import util.bitset.FrameBase.Frame;
import util.core.stream.log.DebugLog;

class FrameChain extends FrameBase {
    /**
     * Instance fields are set up after the static block, so codes already holds {0, 1} when this
     * frame is built; the name given here is the same text that indexOf and connect compare
     * against.
     */
    private Frame head = new Frame(-1, 1,
            decodeString("", '\ua1b8', "\0\0\0\0", 1704037114, "").intern(), -1, codes);
    /**
     * storeSlot always writes to the last element, and the constructor adds head first, so the
     * list is never empty when it is indexed.
     */
    private ArrayList<Frame> slots = new ArrayList<Frame>();
    /**
     * Sum of the lengths of every frame bound by storeSlot; this is the value getDepth returns,
     * separate from the base class's depth that computeOffset reads.
     */
    private int depth = 0;

    /** Sets level 5 and registers the head frame as the first slot */
    public FrameChain() {
        super();
        // Assigned after super() returns, so it replaces any level the base constructor set.
        super.level = 5;
        slots.add(head);
    }

    /**
     * Returns this class's own depth field instead of the inherited one; the counter arithmetic
     * only picks a branch and never changes the result.
     */
    @Override
    public int getDepth() {
        try {
            int current = phase;
            int result = depth;
            int low = current & 1;
            // Works out to phase + 1 for both parities: phase 4 gives 5 (odd, so the reflective
            // branch runs), and phase 5 gives 6.
            int next = ((current | 1) & ~low) - ~(low << 1) - 1;
            state = next % 128;
            if (next % 2 != 0) {
                // reflective call by a name built from nameBytes; its result is discarded
                try {
                    Class<Object> objectClass = Object.class;
                    int keyBase = nameKey;
                    byte keyByte = (byte) (keyBase + 1);
                    ((Integer) objectClass.getMethod(decodeName(keyByte, (byte) keyByte, (byte) keyBase), null).invoke(null, null)).intValue();
                    return result;
                } catch (Throwable e) {
                    // Reflection wraps the target method's exception; rethrowing the cause lets
                    // the original exception reach the caller instead of the wrapper.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            return result;
        } catch (Throwable t) {
            // Passes any throwable on unchanged, checked ones included, without declaring them.
            throw rethrow(t);
        }
    }

    /**
     * Looks up the head frame; returns true when its slot is 1, false when it
     * is 0, and throws when the slot is missing or larger than 1
     */
    public boolean connect() throws CodedException {
        try {
            int current = phase;
            // Reduces to state = (phase + 57) % 128.
            state = (((current ^ 0x39 | current & 0x39) << 1) - ~-(~current & 0x39 | current & ~0x39) - 1) % 128;
            // indexOf gives the head frame's slot for this name and -1 for any other, so a
            // negative result goes straight to the code 2 exception.
            int child = indexOf(decodeString("", '\ua1b8', "\0\0\0\0", 1704037114, "").intern());
            if (child >= 0) {
                int counter = phase;
                int next = ((counter | 0x3c) << 1) - (counter ^ 0x3c) - 1;
                state = next % 128;
                // Both arms test the same thing, so only slots 0 and 1 go on; anything above 1
                // falls through to the exception.
                if (next % 2 != 0 ? child <= 1 : child <= 1) {
                    Class type;
                    try {
                        Class<Object> objectClass = Object.class;
                        byte keyByte = (byte) nameKey;
                        byte keyCopy = (byte) keyByte;
                        // Called on this instance; the Class it returns is passed to DebugLog as
                        // the log's type argument.
                        type = (Class) objectClass.getMethod(decodeName(keyByte, keyCopy, (byte) keyCopy), null).invoke(this, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    boolean rc = false;
                    // Logs the slot number appended to a decoded prefix, before the result is
                    // chosen.
                    DebugLog.log(false, type,
                            decodeString("", '\u6c2f', "\0\0\0\0", 0, "").intern() + child);
                    // Slot 1 gives true and slot 0 gives false; the surrounding arithmetic moves
                    // the counters by 35 and 79 in the first case and by 57 in the second.
                    if (child == 1) {
                        int value = state;
                        int doubled = (value ^ 0x23 | value & 0x23) << 1;
                        int negated = -(~value & 0x23 | value & ~0x23);
                        int sum = ((doubled & negated) + (negated | doubled)) % 128;
                        phase = sum;
                        state = (((sum ^ 0x4f | sum & 0x4f) << 1) - (sum & ~0x4f | ~sum & 0x4f)) % 128;
                        rc = true;
                    } else {
                        int value = state;
                        int doubled = (value ^ 0x39 | value & 0x39) << 1;
                        int negated = -(~value & 0x39 | value & ~0x39);
                        phase = ((doubled ^ negated) + ((negated & doubled) << 1)) % 128;
                    }
                    int value = state;
                    int common = value & 0x71;
                    // The double negation cancels, leaving value | 0x71, so following works out to
                    // state + 113.
                    int merged = -(-(value | 0x71));
                    int following = ((common | merged) << 1) - (merged ^ common);
                    phase = following % 128;
                    if (following % 2 == 0) {
                        try {
                            Class<Object> objectClass = Object.class;
                            int keyBase = nameKey;
                            byte keyByte = (byte) (keyBase + 1);
                            ((Integer) objectClass.getMethod(decodeName(keyByte, (byte) keyByte, (byte) keyBase), null).invoke(null, null)).intValue();
                            return rc;
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }
                    return rc;
                }
            }
            // Reached when the slot is negative or greater than 1.
            throw new CodedException(2,
                    decodeString("", '\uaf03', "\0\0\0\0", 1778245802, "").intern());
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /** Sum of the base value and the inherited depth */
    public int computeOffset() {
        try {
            int current = state;
            // Reduces to phase = (state + 23) % 128.
            phase = ((current & 0x17) + (current | 0x17)) % 128;
            int base = getBase();
            int baseDepth = super.getDepth();
            int common = base & baseDepth;
            // This is plain addition written with bitwise parts: 2(b|d) - (b^d) = b + d; for
            // example, base 8 and depth 24 give 32.
            int result = ((base ^ baseDepth | common) << 1) - ((base | baseDepth) & ~common);
            int counter = phase;
            int next = (counter & 0x15) + (counter | 0x15);
            state = next % 128;
            if (next % 2 != 0) {
                try {
                    Class<Object> objectClass = Object.class;
                    int keyBase = nameKey;
                    byte keyByte = (byte) (keyBase + 1);
                    ((Integer) objectClass.getMethod(decodeName(keyByte, (byte) keyByte, (byte) keyBase), null).invoke(null, null)).intValue();
                    return result;
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /** Returns the base class's loaded state */
    public boolean isReady() throws CodedException {
        int current = phase;
        int mixed = current ^ 0xd;
        int carry = (current & 0xd) << 1;
        // mixed + carry equals phase + 13, so state becomes (phase + 13) % 128.
        int next = (mixed & carry) + (carry | mixed);
        state = next % 128;
        int parity = next % 2;
        // The base state is read before either parity test, and it is the only value returned.
        boolean loaded = super.isLoaded();
        if (parity != 0) {
            int trap = 17 / 0;
        }
        int counter = state;
        int common = counter & 0x49;
        // common + (counter | 0x49) equals counter + 73.
        int following = common + (counter ^ 0x49 | common);
        phase = following % 128;
        if (following % 2 == 0) {
            int trap = 60 / 0;
        }
        return loaded;
    }

    /**
     * Passes the bits to the base class, then stores them in the last slot when
     * the current offset equals their size minus the width; otherwise throws
     */
    @Override
    public void dispatch(BitArray bits, boolean request) throws CodedException {
        try {
            int current = phase;
            int low = current & 1;
            // low + (current | 1) is current + 1 for odd and even values alike, so state = (phase
            // + 1) % 128.
            state = (low + (current ^ 1 | low)) % 128;
            advance(1);
            try {
                super.dispatch(bits, request);
            } catch (CodedException e) {
                // The base class's exception is replaced by a code 1 exception with a fixed
                // message, so its own message and cause do not reach the caller.
                throw new CodedException(1,
                        decodeString("", '\0', "\0\0\0\0", 1776692047, "").intern());
            }
            int counter = state;
            int doubled = (counter ^ 0x1f | counter & 0x1f) << 1;
            int negated = -(~counter & 0x1f | counter & ~0x1f);
            // Sets phase = (state + 31) % 128.
            phase = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
            Class type;
            try {
                Class<Object> objectClass = Object.class;
                byte keyByte = (byte) nameKey;
                byte keyCopy = (byte) keyByte;
                type = (Class) objectClass.getMethod(decodeName(keyByte, keyCopy, (byte) keyCopy), null).invoke(this, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            DebugLog.log(false, type,
                    decodeString("", '\0', "\0\0\0\0", 0, "").intern() + bits.toString());
            // Offset is getBase() plus the inherited depth, not this class's depth field.
            int offset = computeOffset();
            int size = bits.getSize();
            int negWidth = -getWidth();
            int both = size & negWidth;
            int either = size | negWidth;
            // Expected is size minus width; for example, 64 bits with width 16 gives 48.
            int expected = (both & either) + (either | both);
            check: {
                // Bits are stored only when the offset is not equal to the bit count and is equal
                // to expected. When the width is 0, expected equals the size, so dispatch always
                // throws.
                if (offset != bits.getSize()) {
                    int value = phase;
                    // The nested negations simplify to state = (phase + 9) % 128; both branches
                    // then make the same offset check.
                    int next = (value ^ 9) - ~-(-((value & 9) << 1)) - 1;
                    state = next % 128;
                    if (next % 2 != 0) {
                        try {
                            Class<Object> objectClass = Object.class;
                            int keyBase = nameKey;
                            byte keyByte = (byte) (keyBase + 1);
                            ((Integer) objectClass.getMethod(decodeName(keyByte, (byte) keyByte, (byte) keyBase), null).invoke(null, null)).intValue();
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        if (offset != expected) {
                            break check;
                        }
                    } else if (offset != expected) {
                        break check;
                    }
                    // Binding happens only after both checks pass, so a rejected call leaves slots
                    // and depth unchanged.
                    storeSlot(offset, bits);
                    int after = phase;
                    int common = after & 0x2d;
                    // merged is after | 0x2d, so state becomes (phase + 45) % 128.
                    int merged = -(-(after ^ 0x2d | common));
                    int following = (common & merged) + (merged | common);
                    state = following % 128;
                    if (following % 2 != 0) {
                        try {
                            Class<Object> objectClass = Object.class;
                            int keyBase = nameKey;
                            byte keyByte = (byte) (keyBase + 1);
                            ((Integer) objectClass.getMethod(decodeName(keyByte, (byte) keyByte, (byte) keyBase), null).invoke(null, null)).intValue();
                            return;
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }
                    return;
                }
            }
            // The message carries the bit count, the offset and the expected value, in that order.
            throw new CodedException(1,
                    decodeString("", '\uce13', "\0\0\0\0", -892128153, "")
                    .intern() + bits.getSize() + decodeString("", '\0', "\0\0\0\0",
                    -529704145, "").intern() + offset
                    + decodeString("",
                    '\u9b7a', "\0\0\0\0", -158623580, "").intern() + expected);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /** Binds the bits to the last slot at the given offset and adds its length to the depth */
    private void storeSlot(int offset, BitArray bits) throws CodedException {
        int current = state;
        int low = current & 5;
        int doubled = (current ^ 5 | low) << 1;
        int negated = -((current | 5) & ~low);
        // Reduces to phase = (state + 5) % 128.
        phase = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
        ArrayList<Frame> list = slots;
        // -2 - ~size equals size - 1, the index of the last frame; with only the head present that
        // is index 0.
        Segment.End gs = list.get(-2 - ~list.size());
        // The offset is written before bind runs.
        gs.offset = offset;
        gs.bind(bits);
        int total = depth;
        int added = -(-gs.length);
        // (t ^ a) + ((t & a) << 1) is t + a, so depth grows by the frame's length; for example, 32
        // + 16 gives 48.
        depth = (total ^ added) + ((total & added) << 1);
        int counter = phase;
        int mixed = counter ^ 0x25;
        // Reduces to state = (phase + 37) % 128.
        state = (((counter & 0x25 | mixed) << 1) - ~-mixed - 1) % 128;
    }

    /** Returns the head frame's slot when the name matches it, else -1 */
    private int indexOf(final String name) {
        int current = state;
        // Gives next = state + 21, whose parity picks the branch.
        int next = (current ^ 0x16) + ((current & 0x16) << 1) - 1;
        phase = next % 128;
        lookup: {
            if (next % 2 == 0) {
                // The comparison ignores case, so a name that differs from the head's only in
                // letter case still matches.
                boolean matches = name.equalsIgnoreCase(decodeString("",
                        '\ua1b8', "\0\0\0\0", 1704037114, "").intern());
                int trap = 6 / 0;
                if (!matches) {
                    break lookup;
                }
            } else if (!name.equalsIgnoreCase(decodeString("",
                    '\ua1b8', "\0\0\0\0", 1704037114, "").intern())) {
                break lookup;
            }
            int counter = phase;
            int doubled = (counter ^ 0x5d | counter & 0x5d) << 1;
            int negated = -(~counter & 0x5d | counter & ~0x5d);
            state = ((doubled & negated) + (negated | doubled)) % 128;
            // The head frame is the only one this lookup can return; frames added later are never
            // searched.
            int slot = head.getSlot();
            int following = state;
            int common = following & 0x29;
            int merged = -(-(following ^ 0x29 | common));
            phase = ((common ^ merged) + ((merged & common) << 1)) % 128;
            return slot;
        }
        int counter = state;
        int common = counter & 0x13;
        int doubled = (counter ^ 0x13 | common) << 1;
        int negated = -((counter | 0x13) & ~common);
        // A mismatch moves phase by 19 and returns -1, which connect treats as not found.
        phase = ((doubled & negated) + (negated | doubled)) % 128;
        return -1;
    }

    /**
     * Two-element table handed to the head frame's constructor.
     */
    private static final int[] codes;
    // keystream parts mixed into every decoded character
    private static int mask;
    private static long seed;
    private static char salt;
    private static byte[] nameBytes;
    private static int nameKey;
    // counters stirred on almost every call; their values only pick branches
    private static int state;
    private static int phase;

    static {
        // Runs first, so the name table and key exist before any later step could call decodeName.
        initNames();
        state = 0;
        phase = 1;
        initStatics();
        codes = new int[]{0, 1};
        // state is still 0 here, so phase becomes (2*33 - 33) % 128 = 33 once class initialization
        // ends.
        int constant = state;
        phase = (((constant | 0x21) << 1) - (constant ^ 0x21)) % 128;
    }

    /** XORs the input with a keystream produced by CharMixer from the two 4-char states */
    private static String decodeString(String input, char key, String counterText, int offset, String blockText) {
        try {
            Object blockSource = blockText;
            Object counterSource = counterText;
            Object inputSource = input;
            // Each non-null text is turned into a char array; a null leaves that source null,
            // which the cast then carries forward.
            if (blockText != null) {
                blockSource = blockText.toCharArray();
                phase = (state + 15) % 128;
            }
            char[] block = (char[]) blockSource;
            if (counterText != null) {
                // Moves state to (phase + 53) % 128; both arms convert the counter text the same
                // way.
                int next = phase + 53;
                state = next % 128;
                if (next % 2 != 0) {
                    counterSource = counterText.toCharArray();
                    try {
                        Class<Object> objectClass = Object.class;
                        int keyBase = nameKey;
                        byte keyByte = (byte) (keyBase + 1);
                        ((Integer) objectClass.getMethod(decodeName(keyByte, (byte) keyByte, (byte) keyBase), null).invoke(null, null)).intValue();
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                } else {
                    counterSource = counterText.toCharArray();
                }
            }
            char[] counter = (char[]) counterSource;
            if (input != null) {
                int next = phase + 49;
                state = next % 128;
                if (next % 2 != 0) {
                    input.toCharArray();
                    throw null;
                }
                inputSource = input.toCharArray();
            }
            char[] chars = (char[]) inputSource;
            // The key and offset are folded into copies, so the arrays made from the arguments are
            // not changed.
            char[] blockCopy = block.clone();
            char[] counterCopy = counter.clone();
            int index = 0;
            blockCopy[0] = (char) (key ^ blockCopy[0]);
            // The offset is added to the counter's third char, truncated to 16 bits.
            counterCopy[2] += (char) offset;
            int length = chars.length;
            char[] out = new char[length];
            for (; index < length; index++) {
                // The keystream is recomputed from the block, the counter and the position before
                // each output character.
                CharMixer.mix(blockCopy, counterCopy, index);
                // Each output char is the input char XORed with block char (index + 3) % 4, so
                // index 0 uses the block's fourth char; seed, mask and salt are XORed into every
                // position.
                out[index] = (char) (int) (chars[index] ^ blockCopy[(index + 3) % 4] ^ seed ^ mask ^ salt);
            }
            return new String(out);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static void initNames() {
        nameBytes = new byte[]{};
        nameKey = 0;
    }

    /** Builds a method name for the reflective calls from nameBytes */
    private static String decodeName(int key, byte rump, int wedge) {
        // Sets the read position in nameBytes; rump 1 starts reading at 11.
        int index = rump * 7 + 4;
        int value = key + 103;
        byte[] source = nameBytes;
        int span = wedge * 3;
        // Output length is 8 - 3 * wedge, so wedge 1 gives 5 bytes; wedge 3 or more makes the size
        // negative and the allocation throws.
        byte[] out = new byte[8 - span];
        int last = 7 - span;
        int pos;
        int cursor;
        if (source == null) {
            cursor = index + 1;
            value = index + -value - 2;
            pos = 0;
        } else {
            pos = 0;
            cursor = index;
        }
        while (true) {
            // The first byte comes from key + 103; each later byte is the previous value minus the
            // next source byte minus 2, so 105 followed by step 3 gives 100.
            out[pos] = (byte) value;
            if (pos == last) {
                // Uses the String constructor that takes a high byte; with 0, each char is the
                // byte's low eight bits.
                return new String(out, 0);
            }
            byte step = source[cursor];
            pos++;
            cursor++;
            value = value + -step - 2;
        }
    }

    /**
     * Sets the three XOR terms that decodeString mixes into every character. It is public, so a
     * second call just writes the same values again.
     */
    public static void initStatics() {
        salt = '\u3a35';
        mask = 0;
        seed = 0L;
    }

    /**
     * The cast to T is erased, so the throwable is thrown unchanged; the RuntimeException return
     * type lets callers write throw rethrow(t) to end a path.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
