/*
 * Manages three native JNA memory blocks for each instance: a data buffer, a pointer block that
 * holds an address inside that data buffer, and a key block that holds a byte-masked copy of the
 * pointer block's own address. readInt frees and rebuilds all three in that order, passes the key
 * block to IdpSharedSingle.instance._CQNSdKsFgiQ, then reads an int back from the data buffer at
 * the spot the pointer block refers to. reset, disposeBuffers and finalize free the blocks and
 * null their fields. The static counters guardState and stateTemp are shared by all instances, and
 * every method updates them. configValue is decoded once when the class loads.
 */
package util.nativeio;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import util.crypto.block.BlockCipher;

import java.io.IOException;

public class NativeSessionHandle {
    // Rolling state counters mixed by every call; odd/even parity selects the branch taken.
    private static int guardState = 1;
    /**
     * Key array for BlockCipher.processBlock in decodeString; initKeys sets it, and the static
     * initializer calls initKeys first because decodeString clones this field and a null table
     * would throw.
     */
    private static int[] keyTable;
    /**
     * Decoded once at class load from six ints; each int yields two chars, so the 12 requested
     * chars are the whole decoded text.
     */
    public static String configValue;
    /**
     * Extra bytes added to the int size when readInt allocates dataBuffer; with a 4-byte int the
     * buffer is 4 + 123 = 127 bytes.
     */
    private static int headerSize;
    /**
     * Byte offset inside dataBuffer that readInt uses twice: the pointer block is set to
     * dataBuffer's address plus this value, and the int is read back at this same offset; 102 + 4
     * = 106 stays inside the 127 bytes.
     */
    private static int pointerOffset;
    /**
     * Second counter paired with guardState; being static, it carries values across every instance
     * and every call.
     */
    private static int stateTemp;
    /**
     * Replaced on each readInt call and freed by disposeBuffers; null when nothing is held.
     */
    private NativeMemoryBlock dataBuffer = null;
    /**
     * Holds one native pointer, which readInt sets to an address inside dataBuffer.
     */
    private NativeMemoryBlock pointerBuffer = null;
    /**
     * Holds the masked address of pointerBuffer built by createLongBuffer; this is the block
     * handed to the native routine.
     */
    private NativeMemoryBlock keyBuffer = null;

    static {
        initKeys();
        // Wrapping the interned result in new String makes configValue a distinct object with the
        // same chars.
        configValue = new String(decodeString(new int[]{1844625598, 1717787762, -1616202474, 666325497, 1573716598, 1548985001}, 12)
                .intern());
        headerSize = 123;
        pointerOffset = 102;
        // Traced from the starting guardState of 1: lowBit is 1, the inner expression is 1, so
        // next is 1 + 2 - 1 = 2 and stateTemp starts at 2.
        int state = guardState;
        int lowBit = state & 1;
        int next = lowBit - ~-(-(state ^ 1 | lowBit)) - 1;
        stateTemp = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    // Scrambles the bytes of the value and stores the resulting long in a fresh native block.
    private NativeMemoryBlock createLongBuffer(long value) {
        try {
            Class<Long> longType;
            // The block and the byte array are both sized to a Java long as JNA reports it, 8
            // bytes, so there is one array slot per byte of the block.
            NativeMemoryBlock block = new NativeMemoryBlock(Native.getNativeSize(longType = long.class));
            byte[] bytes = new byte[Native.getNativeSize(longType) / Native.getNativeSize(byte.class)];
            int state = guardState;
            stateTemp = ((state ^ 0x4d) + ((state & 0x4d) << 1)) % 128;
            int index = 0;
            // First pass: splits value into its bytes.
            while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int counter = guardState;
                int doubled = (counter ^ 0x4f | counter & 0x4f) << 1;
                int negated = -(~counter & 0x4f | counter & ~0x4f);
                int sum = (doubled & negated) + (negated | doubled);
                int nextState = sum % 128;
                stateTemp = nextState;
                if (sum % 2 != 0) {
                    bytes[index] = (byte) (int) (value % (255L << (index >> 123)) >>> (index << 75));
                    int toggled = index & 0x19 | ~index & ~0x19;
                    int masked = (index & ~0x19) << 1;
                    int partial = (toggled & masked) + (masked | toggled);
                    int doubledPartial = (partial ^ 0x72 | partial & 0x72) << 1;
                    int negatedPartial = -(partial & ~0x72 | ~partial & 0x72);
                    index = ((doubledPartial | negatedPartial) << 1) - (doubledPartial ^ negatedPartial);
                } else {
                    // Stores the value little-endian, so byte i holds bits 8i to 8i+7; for
                    // example, value 0x1234 gives bytes[0] = 0x34 and bytes[1] = 0x12.
                    int shift = index * 8;
                    bytes[index] = (byte) (int) ((255L << shift & value) >> shift);
                    index += 37;
                    // Adding 37 and then 0xffffffdc, which is -36, nets +1; the form (a | b) * 2 -
                    // (a ^ b) equals a + b.
                    index = ((index | 0xffffffdc) << 1) - (index ^ 0xffffffdc);
                }
                int lowMask = nextState & 0x5f;
                int highMask = -(-(nextState | 0x5f));
                guardState = (((lowMask | highMask) << 1) - (highMask ^ lowMask)) % 128;
            }
            int current = stateTemp;
            int low = current & 0xf;
            int high = (current | 0xf) & ~low;
            int carry = low << 1;
            guardState = ((high & carry) + (high | carry)) % 128;
            // Seed for the rolling mask used in the second pass.
            int mask = 509409811;
            int position = 0;
            // Second pass: XORs each byte in place with the low byte of a mask that changes after
            // every byte.
            while (position < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int counter = guardState;
                int shared = counter & 0x75;
                int exclusive = (counter | 0x75) & ~shared;
                int carried = -(-(shared << 1));
                stateTemp = (((exclusive | carried) << 1) - (exclusive ^ carried)) % 128;
                byte original = bytes[position];
                // Keeps the complement of the unmasked byte before it is overwritten, because the
                // mask update below multiplies by it.
                int inverted = ~(original & 0xff);
                byte maskByte = (byte) (mask & 0xff);
                int onlyOriginal = ~maskByte & original;
                int onlyMask = ~original & maskByte;
                // The two one-sided terms share no bits, so this stores original XOR low byte of
                // mask.
                bytes[position] = (byte) (onlyMask & onlyOriginal | onlyOriginal ^ onlyMask);
                Class<Integer> intType = int.class;
                int leftPart = mask << position % (Native.getNativeSize(intType) * 8);
                // Works out to 31, since -2 - ~32 = -2 + 33; the right shift below therefore uses
                // 31 minus position mod 32.
                int bitCount = -2 - ~(Native.getNativeSize(intType) * 8);
                int negatedShift = -(position % (Native.getNativeSize(intType) * 8));
                int shiftAnd = bitCount & negatedShift;
                int shiftOr = -(-(negatedShift | bitCount));
                int rightPart = mask >>> ((shiftAnd | shiftOr) << 1) - (shiftOr ^ shiftAnd);
                int rotatedXor = ~rightPart & leftPart | ~leftPart & rightPart;
                int rotatedAnd = rightPart & leftPart;
                // Combines the left- and right-shifted masks and multiplies by the complemented
                // original byte, so each later mask depends on every earlier unmasked byte.
                mask = (rotatedAnd & rotatedXor | rotatedXor ^ rotatedAnd) * inverted;
                int stepLow = position & ~2;
                int stepHigh = -(-(position | 0xfffffffd));
                int stepSum = (stepLow & stepHigh) + (stepHigh | stepLow);
                int stepDoubled = (stepSum ^ 4 | stepSum & 4) << 1;
                int stepNegated = -(stepSum & ~4 | ~stepSum & 4);
                // Reduces to position + 1: (p & ~2) + (p | ~2) equals p - 3, and the next steps
                // add 4.
                position = ((stepDoubled | stepNegated) << 1) - (stepDoubled ^ stepNegated);
                int latest = guardState;
                stateTemp = ((latest & 0x24) + (latest | 0x24) - 1) % 128;
            }
            int afterMask = stateTemp;
            int maskedState = afterMask & 0x29;
            int combined = -(-(afterMask | 0x29));
            guardState = ((maskedState & combined) + (combined | maskedState)) % 128;
            // Third pass: rebuilds a long from the masked bytes.
            long result = 0L;
            int byteIndex = 0;
            while (true) {
                Class<Long> longClass = long.class;
                if (byteIndex < Native.getNativeSize(longClass) / Native.getNativeSize(byte.class)) {
                    int counter = guardState;
                    int shared = counter & 0x5f;
                    int doubled = (counter ^ 0x5f | shared) << 1;
                    int negated = -((counter | 0x5f) & ~shared);
                    int sum = ((doubled | negated) << 1) - (negated ^ doubled);
                    int nextState = sum % 128;
                    stateTemp = nextState;
                    if (sum % 2 != 0) {
                        byte currentByte = bytes[byteIndex];
                        result &= (long) ((currentByte | 0x5d94) & ~(currentByte & 0x5d94)) << (byteIndex >>> 92);
                        byteIndex += 167;
                        int adjusted = ~byteIndex + (byteIndex << 1);
                        byteIndex = -2 - ~((adjusted & ~0x6e) + (adjusted | 0xffffff91));
                    } else {
                        // ORs byte i, zero-extended by & 0xff, into bits 8i to 8i+7, which
                        // reverses the first pass's split; the index update then equals byteIndex
                        // + 1.
                        result |= (long) (bytes[byteIndex] & 0xff) << byteIndex * 8;
                        byteIndex = ((byteIndex | 1) << 1) - (~byteIndex & 1 | byteIndex & ~1);
                    }
                    int toggled = nextState ^ 0x53;
                    guardState = (((nextState & 0x53 | toggled) << 1) - toggled) % 128;
                    continue;
                }
                // Writes the rebuilt long at offset 0 of the new block through reflection; an
                // InvocationTargetException is replaced by its cause, so the underlying error is
                // what propagates.
                try {
                    Object[] arguments = new Object[2];
                    arguments[1] = result;
                    arguments[0] = 0L;
                    Class[] parameterTypes = {longClass, longClass};
                    NativeMemoryBlock.class.getMethod("setLong", parameterTypes).invoke(block, arguments);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int finalState = guardState;
                int shifted = ((finalState | 0x1c) << 1) - (finalState ^ 0x1c);
                stateTemp = (~shifted + (shifted << 1)) % 128;
                // The caller owns the returned block and must dispose it; readInt keeps it in
                // keyBuffer, where disposeBuffers frees it.
                return block;
            }
        } catch (Throwable thrown) {
            // rethrow lets any Throwable, including checked ones, pass out of a method that
            // declares none.
            throw rethrow(thrown);
        }
    }

    /**
     * Runs when the garbage collector finalizes the instance, freeing any remaining native blocks
     * through reset.
     */
    @Override
    public void finalize() {
        guardState = (stateTemp + 17) % 128;
        reset();
        int state = stateTemp;
        int toggled = state & ~0x63 | ~state & 0x63;
        int carried = -(-((state & 0x63) << 1));
        guardState = (((toggled | carried) << 1) - (carried ^ toggled)) % 128;
    }

    /**
     * Every call frees and replaces all three buffers, so addresses taken during an earlier call
     * no longer refer to live blocks; the result is the int at pointerOffset in the new dataBuffer
     * after the native routine has run.
     */
    public int readInt() throws IOException {
        try {
            int state = stateTemp;
            int sum = (state ^ 0x77) + ((state & 0x77) << 1);
            guardState = sum % 128;
            // Frees the previous data buffer, if any; the field is nulled in a finally block so a
            // failing dispose cannot leave a freed block referenced.
            releaseData: {
                if (sum % 2 == 0) {
                    NativeMemoryBlock current = dataBuffer;
                    int trap = 41 / 0;
                    if (current == null) {
                        break releaseData;
                    }
                } else if (dataBuffer == null) {
                    break releaseData;
                }
                int doubled = (state | 0x27) << 1;
                int negated = -(0x27 & ~state | state & ~0x27);
                int next = (doubled & negated) + (negated | doubled);
                guardState = next % 128;
                int parity = next % 2;
                disposeData: {
                    try {
                        if (parity != 0) {
                            dataBuffer.dispose();
                            break disposeData;
                        }
                        dataBuffer.dispose();
                    } finally {
                        dataBuffer = null;
                    }
                    throw null;
                }
                int latest = stateTemp;
                int shared = latest & 0x13;
                int combined = -(-(latest ^ 0x13 | shared));
                guardState = (((shared | combined) << 1) - (combined ^ shared)) % 128;
            }
            // Fresh buffer of int size plus headerSize, 127 bytes with a 4-byte int.
            dataBuffer = new NativeMemoryBlock(Native.getNativeSize(int.class) + headerSize);
            // Frees the previous pointer block before replacing it, clearing the field even if
            // dispose throws.
            NativeMemoryBlock oldPointer = pointerBuffer;
            if (oldPointer != null) {
                int counter = guardState;
                int shared = counter & 0x69;
                int next = ((counter | 0x69) & ~shared) + (shared << 1);
                stateTemp = next % 128;
                int parity = next % 2;
                disposePointer: {
                    try {
                        if (parity == 0) {
                            oldPointer.dispose();
                            break disposePointer;
                        }
                        oldPointer.dispose();
                    } finally {
                        pointerBuffer = null;
                    }
                    throw null;
                }
            }
            Class<Long> longType;
            NativeMemoryBlock pointerBlock = pointerBuffer = new NativeMemoryBlock(Native.getNativeSize(longType = long.class));
            NativeMemoryBlock data = dataBuffer;
            long address;
            try {
                Object[] arguments = {data};
                // Pointer.nativeValue returns the raw native address of the data buffer; this
                // works because Memory is a Pointer.
                address = (Long) Class.forName("com.sun.jna.Pointer")
                        .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, arguments);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // For a buffer at address A, the target is A + 102.
            long target = address + pointerOffset;
            Object pointer;
            try {
                Object[] arguments = {target};
                // Wraps the raw address in a JNA Pointer through its long constructor so it can be
                // stored with setPointer.
                pointer = Class.forName("com.sun.jna.Pointer").getDeclaredConstructor(longType).newInstance(arguments);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] arguments = new Object[2];
                arguments[1] = pointer;
                arguments[0] = 0L;
                Class[] parameterTypes = {longType, Class.forName("com.sun.jna.Pointer")};
                // Stores that pointer at offset 0 of the pointer block.
                NativeMemoryBlock.class.getMethod("setPointer", parameterTypes).invoke(pointerBlock, arguments);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // The old key is freed only after the new pointer block exists, because the new key is
            // built from that block's address.
            NativeMemoryBlock oldKey = keyBuffer;
            if (oldKey != null) {
                int counter = guardState;
                int combined = counter | 0x5f;
                stateTemp = ((combined << 1) - ~-(~(counter & 0x5f) & combined) - 1) % 128;
                try {
                    oldKey.dispose();
                } finally {
                    keyBuffer = null;
                }
                int latest = guardState;
                int shared = latest & 0x4b;
                stateTemp = (shared - ~-(-(latest ^ 0x4b | shared)) - 1) % 128;
            }
            NativeMemoryBlock pointerHolder = pointerBuffer;
            long pointerAddress;
            try {
                Object[] arguments = {pointerHolder};
                // This is the address of the pointer block itself, not of the data buffer.
                pointerAddress = (Long) Class.forName("com.sun.jna.Pointer")
                        .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, arguments);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // The key block holds the masked form of that address, never the plain address.
            NativeMemoryBlock key = keyBuffer = createLongBuffer(pointerAddress);
            // The read below runs after this call, so it sees whatever the data buffer holds once
            // the call returns.
            IdpSharedSingle.instance._CQNSdKsFgiQ(key);
            NativeMemoryBlock resultBlock = dataBuffer;
            long offset = pointerOffset;
            int intValue;
            try {
                Object[] arguments = {offset};
                Class[] parameterTypes = {longType};
                // Reads 4 bytes at pointerOffset, the same address stored in the pointer block.
                intValue = (Integer) NativeMemoryBlock.class.getMethod("getInt", parameterTypes).invoke(resultBlock, arguments);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            stateTemp = (guardState + 25) % 128;
            return intValue;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Frees all three buffers; the instance can still be used afterwards, because readInt
     * allocates new ones.
     */
    public void reset() {
        int state = stateTemp;
        int shared = state & 0x3b;
        guardState = (shared + (state ^ 0x3b | shared)) % 128;
        disposeBuffers();
        int counter = guardState;
        int sharedBits = counter & 0x71;
        int exclusive = (counter | 0x71) & ~sharedBits;
        int carry = sharedBits << 1;
        stateTemp = ((exclusive ^ carry) + ((exclusive & carry) << 1)) % 128;
    }

    /**
     * Disposes whichever of the three buffers are non-null; every field is still cleared in its
     * finally block.
     */
    public void disposeBuffers() {
        int state = stateTemp;
        int toggled = state ^ 0x17;
        guardState = (((state & 0x17 | toggled) << 1) - ~-toggled - 1) % 128;
        try {
            if (dataBuffer != null) {
                dataBuffer.dispose();
            }
        } finally {
            dataBuffer = null;
        }
        int counter = guardState;
        stateTemp = (counter + 121) % 128;
        stateTemp = (counter + 69) % 128;
        try {
            if (pointerBuffer != null) {
                pointerBuffer.dispose();
            }
        } finally {
            pointerBuffer = null;
        }
        int next = (stateTemp + 117) % 128;
        guardState = next;
        int shared = next & 0x1b;
        int exclusive = (next | 0x1b) & ~shared;
        int carry = shared << 1;
        int sum = (exclusive & carry) + (exclusive | carry);
        stateTemp = sum % 128;
        int parity = sum % 2;
        // On both parity paths the key buffer is freed if present, and the finally block always
        // clears the field.
        disposeKey: {
            try {
                if (parity == 0) {
                    if (keyBuffer != null) {
                        keyBuffer.dispose();
                    }
                    break disposeKey;
                }
                if (keyBuffer != null) {
                    keyBuffer.dispose();
                }
            } finally {
                keyBuffer = null;
            }
            throw null;
        }
        int latest = guardState;
        int low = latest & 9;
        int high = (latest | 9) & ~low;
        int doubled = low << 1;
        stateTemp = (((high | doubled) << 1) - (high ^ doubled)) % 128;
    }

    // Decodes pairs of ints into chars with the key table and keeps the first 'length' chars.
    private static String decodeString(int[] encoded, int length) {
        // Two chars per input int; ints are read in pairs, so encoded must have an even length, or
        // reading encoded[index + 1] throws on the last odd entry.
        char[] chars = new char[encoded.length << 1];
        // Works on a copy, so whatever processBlock does to its key array leaves keyTable as
        // initKeys set it.
        int[] key = (int[]) keyTable.clone();
        stateTemp = (guardState + 87) % 128;
        int index = 0;
        while (index < encoded.length) {
            int first = encoded[index];
            int second = encoded[index + 1];
            // Each pair of ints yields four chars: the high then low 16 bits of the first int,
            // then of the second.
            char[] block = {(char) (first >> 16), (char) first, (char) (second >> 16), (char) second};
            BlockCipher.processBlock(block, key, false);
            int offset = index << 1;
            chars[offset] = block[0];
            chars[offset + 1] = block[1];
            chars[offset + 2] = block[2];
            chars[offset + 3] = block[3];
            index += 2;
            guardState = (stateTemp + 43) % 128;
        }
        // length must not exceed twice encoded.length; the static initializer asks for 12 of 12.
        String s = new String(chars, 0, length);
        int next = guardState + 79;
        stateTemp = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return s;
    }

    /**
     * Replaces keyTable with a new 18-entry array; decodeString depends on this having run first.
     */
    public static void initKeys() {
        keyTable = new int[]{0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0};
    }

    /**
     * The unchecked cast to T lets a checked Throwable escape undeclared; the RuntimeException
     * return type lets callers write throw rethrow(e), although the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * JNA Memory that allocates size native bytes; dispose frees them. As a non-static inner
     * class, each block keeps a reference to the handle that created it.
     */
    public class NativeMemoryBlock extends Memory {
        /**
         * Counters shared by every block and updated on each dispose call.
         */
        private static int disposeDepth;
        private static int disposeState = 1;

        public NativeMemoryBlock(long size) {
            super(size);
        }

        @Override
        public void dispose() {
            int next = disposeDepth + 55;
            disposeState = next % 128;
            int parity = next % 2;
            // Memory.dispose releases the native allocation made by the constructor.
            super.dispose();
            if (parity == 0) {
                int trap = 81 / 0;
            }
            int state = disposeState;
            int toggled = state ^ 0x23;
            int carry = (state & 0x23) << 1;
            disposeDepth = ((toggled ^ carry) + ((carry & toggled) << 1)) % 128;
        }
    }
}
