/*
 * Keeps a set of JNA native memory blocks that are filled from Java, linked to one another through
 * stored pointers, and passed to a native routine that yields an int. Each of allocate,
 * allocateBytes and allocateInts builds three blocks: a data block with a fixed number of extra
 * bytes, a pointer-sized block that points into the data block at a fixed offset, and a long block
 * holding that pointer block's value scrambled by a fixed XOR mask or a rolling byte key. readInt
 * needs all three groups in place, builds a fourth group for its result, calls the native binding
 * and reads the int back. writeBytes/readBytes and writeInts/readInts copy arrays in and out at
 * the offsets the pointers target, and the release methods dispose the groups, all twelve blocks
 * at once through resetAll. Two static counters, shared by every instance, are moved by fixed
 * steps modulo 128 throughout, and their parity selects branches.
 */
package util.core.natives.buffer;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import util.crypto.block.CharMixer;
import util.memory.IdpSharedBinding29;

import java.io.IOException;

/**
 * A block field is either null or holds a live block owned by this instance. Every allocator
 * disposes the old block before it replaces it, and every release nulls the field in a finally
 * block, so a block is disposed at most once through its field.
 */
public class NativeBuffer {
    // Key parts mixed into every decoded character
    private static long keyLong;
    private static int keyInt;
    // Opaque counters that steer the control flow
    private static int flowState = 1;
    /**
     * Set only by initConstants, which the static initializer runs before its first decode call,
     * so the key parts are in place when decode XORs them into its output.
     */
    private static char keyChar;
    /**
     * Assigned once during class initialization from a decode call, and not read anywhere in this
     * class.
     */
    public static String title;
    /**
     * Extra bytes added to the inputBlock size in allocate.
     */
    private static int headerSize;
    /**
     * Offset into inputBlock that allocate writes into outputBlock as a pointer.
     */
    private static int lengthOffset;
    /**
     * Extra bytes added to the byteBlock size in allocateBytes.
     */
    private static int dataOffset;
    /**
     * Offset into byteBlock where byteBlockAux points, and where writeBytes writes and readBytes
     * reads.
     */
    private static int countOffset;
    /**
     * Extra bytes added to the intBlock size in allocateInts.
     */
    private static int sizeOffset;
    /**
     * Offset into intBlock where intBlockAux points, and where writeInts writes and readInts
     * reads.
     */
    private static int valueOffset;
    /**
     * Extra bytes added to the 4-byte int size of valueBlock in readInt.
     */
    private static int flagOffset;
    /**
     * Offset into valueBlock where rawBlock points, and from which readInt returns its int.
     */
    private static int addressOffset;
    /**
     * The second shared counter. Most steps derive one counter from the other, so the two advance
     * in turn.
     */
    private static int flowIndex;
    private int capacity = 0;
    /**
     * Built by allocate: the data area, the block that points into it, and the masked copy of that
     * pointer block's value. Released by releaseInputs.
     */
    private NativeBlock inputBlock = null;
    private NativeBlock outputBlock = null;
    private NativeBlock scratchBlock = null;
    /**
     * Number of bytes that readBytes copies out. Set by allocateBytes and not cleared by
     * releaseBytes.
     */
    private int byteLength = 0;
    /**
     * Built by allocateBytes: the data area, its pointer block, and the packed copy of that
     * block's value. Released by releaseBytes.
     */
    private NativeBlock byteBlock = null;
    private NativeBlock byteBlockAux = null;
    private NativeBlock auxBlock = null;
    /**
     * Number of ints that readInts copies out. Set by allocateInts and not cleared by
     * releaseIntBlocks.
     */
    private int intCount = 0;
    /**
     * Built by allocateInts: the int area, its pointer block, and the masked copy of that block's
     * value. Released by releaseIntBlocks.
     */
    private NativeBlock intBlock = null;
    private NativeBlock intBlockAux = null;
    private NativeBlock tableBlock = null;
    /**
     * Rebuilt by every successful readInt: the result area, its pointer block, and the packed copy
     * of that block's value. Released by releaseAll.
     */
    private NativeBlock valueBlock = null;
    private NativeBlock rawBlock = null;
    private NativeBlock checkBlock = null;

    static {
        // Must come before decode, because decode XORs keyLong, keyInt and keyChar into every
        // output char.
        initConstants();
        title = new String(decode("",
                '\0', "\0\0\0\0", 447934127, "").intern());
        // The offsets are fixed for the whole class, so every instance lays out its blocks in the
        // same way.
        headerSize = 133;
        lengthOffset = 78;
        dataOffset = 113;
        countOffset = 84;
        sizeOffset = 129;
        valueOffset = 98;
        flagOffset = 123;
        addressOffset = 104;
        // flowState is still 1 here, so next is 32 and flowIndex becomes 32. Since 32 is even,
        // class initialization completes without the throw.
        int next = flowState + 31;
        flowIndex = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    /**
     * Allocates a block the native size of a long and stores the given value XORed with a fixed
     * mask at offset 0. allocateInts uses it to turn intBlockAux's value into tableBlock.
     */
    private NativeBlock newLongBlock(long packed) {
        try {
            Class<Long> longType;
            NativeBlock block = new NativeBlock(Native.getNativeSize(longType = long.class));
            // The block holds the masked value rather than the value itself, so XORing the same
            // constant again gives back the input.
            long stored = packed ^ 0x2a7e656fL;
            try {
                Object[] args = new Object[2];
                args[1] = stored;
                args[0] = 0L;
                Class[] types = {longType, longType};
                // The reflective setLong gets offset 0 as its first argument and the masked value
                // as its second, so the long fills the whole block.
                NativeBlock.class.getMethod("setLong", types).invoke(block, args);
            } catch (Throwable e) {
                // Reflection wraps an exception thrown inside the target in
                // InvocationTargetException, so the cause is thrown where there is one and the
                // caller sees the original exception.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int index = flowIndex;
            int low = index & 7;
            // These lines reduce to flowState = (flowIndex + 7) % 128. For example, flowIndex 32
            // gives flowState 39.
            int doubled = (index ^ 7 | low) << 1;
            int negated = -((index | 7) & ~low);
            flowState = ((doubled & negated) + (negated | doubled)) % 128;
            return block;
        } catch (Throwable thrown) {
            // Forwards any throwable unchanged, checked or not, even though this method declares
            // none.
            throw rethrow(thrown);
        }
    }

    // Decodes an obfuscated string constant
    private static String decode(String data, char seed, String key, int shift, String table) {
        Object tableRaw = table;
        Object keyRaw = key;
        Object dataRaw = data;
        // During the static initializer flowIndex is still 0, so next is 43. That is odd, and the
        // method continues.
        int next = flowIndex + 43;
        flowState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        // A null table or key falls back to the raw argument. The arrays are then cloned, so the
        // mixing below never writes into arrays it did not create itself.
        char[] tableChars = (char[]) (table != null ? table.toCharArray() : tableRaw);
        char[] keyChars = (char[]) (key != null ? key.toCharArray() : keyRaw);
        if (data != null) {
            dataRaw = data.toCharArray();
            // Only the data conversion moves flowState. A null data string leaves dataRaw null.
            flowState = (flowIndex + 119) % 128;
        }
        char[] dataChars = (char[]) dataRaw;
        char[] state = (char[]) tableChars.clone();
        char[] keyState = (char[]) keyChars.clone();
        int pos = 0;
        // The seed changes only the first state char, and the shift is added to the third key char
        // with char wraparound, so 0xFFFF plus 1 becomes 0.
        state[0] = (char) (seed ^ state[0]);
        keyState[2] += (char) shift;
        int length = dataChars.length;
        char[] out = new char[length];
        for (; pos < length; pos++) {
            // CharMixer.mix runs before each char is produced, so every output char depends on its
            // position and on all earlier mixing. The state index used next cycles 3, 0, 1, 2 for
            // positions 0, 1, 2, 3.
            CharMixer.mix(state, keyState, pos);
            // The XOR is computed as a long because keyLong is a long, and the cast to char keeps
            // only the low 16 bits.
            out[pos] = (char) (int) (dataChars[pos] ^ state[(pos + 3) % 4] ^ keyLong ^ keyInt ^ keyChar);
        }
        // The output has exactly as many chars as the data input, so empty data gives an empty
        // string.
        return new String(out);
    }

    /**
     * When the garbage collector finalizes an instance, resetAll disposes whatever blocks are
     * still held. This runs only if the owner has not already released them.
     */
    @Override
    public void finalize() {
        int state = flowState;
        // Reduces to state + 53. Adding (state & 0x36) << 1 to the XOR is the same as adding 0x36,
        // and 1 is then subtracted.
        int next = (state ^ 0x36) + ((state & 0x36) << 1) - 1;
        flowIndex = next % 128;
        int parity = next % 2;
        resetAll();
        if (parity != 0) {
            int unused = 41 / 0;
        }
        // Reduces to flowIndex = (flowState + 7) % 128, because (low ^ high) plus twice (low &
        // high) is low + high.
        int after = flowState;
        int low = after & 7;
        int high = -(-(after | 7));
        flowIndex = ((low ^ high) + ((high & low) << 1)) % 128;
    }

    /**
     * Disposes the three blocks that readInt builds: valueBlock, rawBlock and checkBlock. The
     * block groups of the other allocators are left alone.
     */
    public void releaseAll() {
        int state = flowState;
        flowIndex = ((state ^ 0x2f) + ((state & 0x2f) << 1)) % 128;
        // Each dispose sits in a try whose finally nulls the field, so the field is cleared even
        // if dispose throws, and a later release will not try it again.
        try {
            if (valueBlock != null) valueBlock.dispose();
        } finally {
            valueBlock = null;
        }
        // flowIndex becomes flowState + 21, and then sum is flowIndex + 107, because (a & b) + (a
        // | b) equals a + b. For example, flowState 10 gives flowIndex 31 and sum 138, so
        // flowState becomes 10.
        int index = (flowState + 21) % 128;
        flowIndex = index;
        int low = index & 0x6b;
        int high = index | 0x6b;
        int sum = (low & high) + (high | low);
        flowState = sum % 128;
        int parity = sum % 2;
        rawRelease: {
            try {
                if (parity != 0) {
                    if (rawBlock != null) rawBlock.dispose();
                    break rawRelease;
                }
                if (rawBlock != null) rawBlock.dispose();
            } finally {
                rawBlock = null;
            }
            throw null;
        }
        flowIndex = (flowState + 71) % 128;
        try {
            if (checkBlock != null) checkBlock.dispose();
        } finally {
            checkBlock = null;
        }
        // These expressions simplify to flowIndex = (last + 69) % 128 and then flowState =
        // flowIndex + 35, since -2 - ~x equals x - 1.
        int last = flowState;
        flowState = (-2 - ~((flowIndex = (((last | 0x46) << 1) - (last ^ 0x46) - 1) % 128) + 36)) % 128;
    }

    /**
     * Disposes all twelve blocks by calling the four release methods, one for each allocator's
     * group. capacity, byteLength and intCount keep their values.
     */
    public void resetAll() {
        int index = flowIndex;
        int low = index & 0x6f;
        int doubled = (index ^ 0x6f | low) << 1;
        int negated = -((index | 0x6f) & ~low);
        // sum is flowIndex + 111. It is computed before the releases, so the parity checked
        // afterwards is fixed by the counter value on entry.
        int sum = (doubled & negated) + (negated | doubled);
        flowState = sum % 128;
        int parity = sum % 2;
        // The four groups do not share blocks, so the call order matters only for how the counters
        // move.
        releaseInputs();
        releaseBytes();
        releaseIntBlocks();
        releaseAll();
        if (parity == 0) {
            int unused = 77 / 0;
        }
        int after = flowIndex;
        int mixed = after ^ 0x5b;
        int shifted = (after & 0x5b | mixed) << 1;
        int negMixed = -mixed;
        int total = (shifted & negMixed) + (shifted | negMixed);
        flowState = total % 128;
        if (total % 2 == 0) {
            throw null;
        }
    }

    /**
     * Rebuilds the input group: inputBlock with minCapacity bytes plus headerSize, outputBlock
     * holding a pointer into inputBlock at lengthOffset, and scratchBlock holding outputBlock's
     * value masked. Old blocks are disposed first.
     */
    public void allocate(int minCapacity) {
        try {
            int index = flowIndex;
            int shifted = index + 126;
            // ~x + 2x equals x - 1, so next is flowIndex + 125.
            int next = ~shifted + (shifted << 1);
            flowState = next % 128;
            if (next % 2 == 0) {
                capacity = minCapacity;
                throw null;
            }
            // capacity is written before any block is touched, so it holds the new size even if an
            // allocation below fails.
            capacity = minCapacity;
            NativeBlock oldInput = inputBlock;
            if (oldInput != null) {
                int low = index & 0x27;
                int merged = index ^ 0x27 | low;
                // Reduces to flowIndex + 0x27, because (low | merged) is index | 0x27 and (merged
                // ^ low) is index ^ 0x27.
                int sum = ((low | merged) << 1) - (merged ^ low);
                flowState = sum % 128;
                int parity = sum % 2;
                inputRelease: {
                    try {
                        if (parity != 0) {
                            oldInput.dispose();
                            break inputRelease;
                        }
                        oldInput.dispose();
                    } finally {
                        inputBlock = null;
                    }
                    throw null;
                }
            }
            // The arithmetic below works out to byteSize + headerSize. With minCapacity 8 and a
            // byte size of 1, inputBlock gets 8 + 133 = 141 bytes.
            int byteSize = Native.getNativeSize(byte.class) * minCapacity;
            int extra = headerSize;
            int mixed = byteSize ^ extra;
            int carry = (extra & byteSize | mixed) << 1;
            int negMixed = -mixed;
            inputBlock = new NativeBlock((carry ^ negMixed) + ((carry & negMixed) << 1));
            // outputBlock points into the old inputBlock, which has just been disposed, so it is
            // rebuilt as well.
            NativeBlock oldPointer = outputBlock;
            if (oldPointer != null) {
                int state = flowIndex;
                int doubled = (state | 1) << 1;
                int negated = -(~state & 1 | state & ~1);
                int sum = (doubled ^ negated) + ((negated & doubled) << 1);
                flowState = sum % 128;
                int parity = sum % 2;
                pointerRelease: {
                    try {
                        if (parity != 0) {
                            oldPointer.dispose();
                            break pointerRelease;
                        }
                        oldPointer.dispose();
                    } finally {
                        outputBlock = null;
                    }
                    throw null;
                }
            }
            Class<Long> longType = long.class;
            // A long is 8 bytes in JNA, so this block holds exactly one stored pointer at offset
            // 0.
            long pointerSize = Native.getNativeSize(longType);
            NativeBlock pointerBlock = outputBlock = new NativeBlock(pointerSize);
            NativeBlock source = inputBlock;
            long address;
            // The reflective nativeValue call produces the long that is used as inputBlock's base.
            try {
                Object[] args = {source};
                address = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // The pointer targets lengthOffset bytes into inputBlock, so with headerSize 133 and
            // lengthOffset 78 it lands inside the block even when minCapacity is 0.
            long target = address + lengthOffset;
            Object pointer;
            try {
                Object[] args = {target};
                // The long is wrapped through a constructor that takes one long, and the object it
                // creates is what setPointer stores.
                pointer = Class.forName("").getDeclaredConstructor(longType).newInstance(args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = new Object[2];
                args[1] = pointer;
                args[0] = 0L;
                Class[] types = {longType, Class.forName("")};
                // Writes that pointer at offset 0 of outputBlock.
                NativeBlock.class.getMethod("setPointer", types).invoke(pointerBlock, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // scratchBlock was derived from the old outputBlock, so it is disposed and replaced
            // together with it.
            NativeBlock oldScratch = scratchBlock;
            if (oldScratch != null) {
                int state = flowIndex;
                int low = state & 0x1b;
                int high = -(-(state | 0x1b));
                flowState = ((low & high) + (high | low)) % 128;
                try {
                    oldScratch.dispose();
                } finally {
                    scratchBlock = null;
                }
                int after = flowIndex;
                flowState = ((after ^ 0x3f) + ((after & 0x3f) << 1)) % 128;
            }
            NativeBlock pointerSource = outputBlock;
            long pointerAddress;
            // scratchBlock is built from outputBlock's own nativeValue, not from the pointer
            // stored inside it.
            try {
                Object[] args = {pointerSource};
                pointerAddress = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // newLongBlockAlt stores the value XORed with its own fixed constant.
            scratchBlock = newLongBlockAlt(pointerAddress);
            int current = flowState;
            // ((c | m) << 1) - (c ^ m) equals c + m, so flowIndex becomes flowState + 61.
            int tail = ((current | 0x3d) << 1) - (current ^ 0x3d);
            flowIndex = tail % 128;
            if (tail % 2 != 0) {
                int unused = 60 / 0;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Disposes the input group that allocate builds, in the order inputBlock, outputBlock,
     * scratchBlock. Blocks that are already null are skipped.
     */
    public void releaseInputs() {
        int state = flowState;
        int mixed = state & ~0x15 | ~state & 0x15;
        int carry = -(-((state & 0x15) << 1));
        // The expression reduces to flowIndex = (flowState + 0x15) % 128.
        flowIndex = (((mixed | carry) << 1) - (carry ^ mixed)) % 128;
        try {
            if (inputBlock != null) inputBlock.dispose();
        } finally {
            inputBlock = null;
        }
        int index = flowIndex;
        // Reduces to flowState = (flowIndex + 0x39) % 128, because ~-x is x - 1.
        flowState = (((index | 0x39) << 1) - ~-(~index & 0x39 | index & ~0x39) - 1) % 128;
        try {
            if (outputBlock != null) outputBlock.dispose();
        } finally {
            outputBlock = null;
        }
        int current = flowState;
        int next = ((current ^ 0x29) - ~((current & 0x29) << 1) - 1) % 128;
        flowIndex = next;
        int low = next & 0x7d;
        int high = (next | 0x7d) & ~low;
        int doubled = -(-(low << 1));
        // The low and high split of next against 0x7d recombines to next + 0x7d.
        int sum = ((high | doubled) << 1) - (doubled ^ high);
        flowState = sum % 128;
        int parity = sum % 2;
        scratchRelease: {
            try {
                if (parity != 0) {
                    if (scratchBlock != null) scratchBlock.dispose();
                    break scratchRelease;
                }
                if (scratchBlock != null) scratchBlock.dispose();
            } finally {
                scratchBlock = null;
            }
            throw null;
        }
        int last = flowState;
        int lastLow = last & 0x1b;
        int lastDoubled = (last ^ 0x1b | lastLow) << 1;
        int lastNegated = -((last | 0x1b) & ~lastLow);
        int total = ((lastDoubled | lastNegated) << 1) - (lastNegated ^ lastDoubled);
        flowIndex = total % 128;
        if (total % 2 != 0) {
            throw null;
        }
    }

    /**
     * Disposes the byte group that allocateBytes builds, in the order byteBlock, byteBlockAux,
     * auxBlock.
     */
    public void releaseBytes() {
        int state = flowState;
        flowIndex = (((state ^ 0x3d | state & 0x3d) << 1) - ~-(~state & 0x3d | state & ~0x3d) - 1) % 128;
        try {
            if (byteBlock != null) byteBlock.dispose();
        } finally {
            byteBlock = null;
        }
        // After this release, flowState is flowIndex + 107.
        flowState = (flowIndex + 107) % 128;
        try {
            if (byteBlockAux != null) byteBlockAux.dispose();
        } finally {
            byteBlockAux = null;
        }
        int index = flowIndex;
        flowState = ((index & ~0x79 | ~index & 0x79) - ~-(-((index & 0x79) << 1)) - 1) % 128;
        try {
            if (auxBlock != null) auxBlock.dispose();
        } finally {
            auxBlock = null;
        }
        int last = flowState;
        int low = last & 0x75;
        flowIndex = ((~low & (last | 0x75)) + (low << 1)) % 128;
        flowIndex = (last + 61) % 128;
    }

    /**
     * Runs the native routine over the prepared groups and returns the int it leaves in
     * valueBlock. allocate, allocateBytes and allocateInts must each have run since their last
     * release. Otherwise an IOException is thrown.
     */
    public int readInt() throws IOException {
        try {
            int state = flowState;
            int mixed = state & ~0x3b | ~state & 0x3b;
            int carry = (state & 0x3b) << 1;
            // sum is flowState + 0x3b. The sum of the XOR part and the doubled AND part equals the
            // plain sum.
            int sum = (mixed & carry) + (carry | mixed);
            int index = sum % 128;
            flowIndex = index;
            if (sum % 2 != 0) {
                throw null;
            }
            // scratchBlock, auxBlock and tableBlock come from the three allocators. If any of them
            // is null, control falls through to the IOException at the end.
            if (scratchBlock != null) {
                flowState = ((index & 0x55) - ~(index | 0x55) - 1) % 128;
                if (auxBlock != null) {
                    int doubled = (index ^ 0x57 | index & 0x57) << 1;
                    int negated = -(index & ~0x57 | ~index & 0x57);
                    int check = ((doubled | negated) << 1) - (doubled ^ negated);
                    flowState = check % 128;
                    if (check % 2 == 0) {
                        throw null;
                    }
                    if (tableBlock != null) {
                        int step = ((index & ~0x17 | ~index & 0x17) + ((index & 0x17) << 1)) % 128;
                        flowState = step;
                        int low = step & 0x67;
                        int high = (step | 0x67) & ~low;
                        int lowDoubled = -(-(low << 1));
                        int next = ((high ^ lowDoubled) + ((lowDoubled & high) << 1)) % 128;
                        flowIndex = next;
                        // The result group from an earlier call is disposed, so each call starts
                        // with a fresh valueBlock.
                        NativeBlock oldValue = valueBlock;
                        if (oldValue != null) {
                            flowState = (-2 - ~(((next | 2) << 1) - (next ^ 2))) % 128;
                            try {
                                oldValue.dispose();
                            } finally {
                                valueBlock = null;
                            }
                            int after = flowState;
                            flowIndex = (((after | 0x6b) << 1) - ~-(0x6b & ~after | after & ~0x6b) - 1) % 128;
                        }
                        // The size works out to 4 + flagOffset = 127 bytes. The int read at
                        // addressOffset 104 covers bytes 104 to 107 and fits inside it.
                        int nativeSize = Native.getNativeSize(int.class);
                        int extra = -(-flagOffset);
                        int sizeMixed = ~extra & nativeSize | ~nativeSize & extra;
                        int sizeCarry = (nativeSize & extra) << 1;
                        valueBlock = new NativeBlock((sizeMixed & sizeCarry) + (sizeCarry | sizeMixed));
                        NativeBlock oldRaw = rawBlock;
                        rawReleased: {
                            // rawBlock points into the previous valueBlock, which is gone by now,
                            // so it is rebuilt here.
                            if (oldRaw != null) {
                                int rawState = flowIndex;
                                int rawLow = rawState & 0x1d;
                                int rawSum = ((rawState | 0x1d) & ~rawLow) + (rawLow << 1);
                                flowState = rawSum % 128;
                                int rawParity = rawSum % 2;
                                rawRelease: {
                                    try {
                                        if (rawParity == 0) {
                                            oldRaw.dispose();
                                            break rawRelease;
                                        }
                                        oldRaw.dispose();
                                    } finally {
                                        rawBlock = null;
                                    }
                                    break rawReleased;
                                }
                                int unused = 76 / 0;
                            }
                        }
                        Class<Long> longType = long.class;
                        long pointerSize = Native.getNativeSize(longType);
                        // Like outputBlock in allocate, this block holds one pointer at offset 0.
                        NativeBlock pointerBlock = rawBlock = new NativeBlock(pointerSize);
                        NativeBlock source = valueBlock;
                        long address;
                        try {
                            Object[] args = {source};
                            address = (Long) Class.forName("")
                                    .getMethod("nativeValue", Class.forName("")).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        // rawBlock's pointer targets addressOffset in the new valueBlock, the same
                        // offset the result is read from below.
                        long target = address + addressOffset;
                        Object pointer;
                        try {
                            Object[] args = {target};
                            pointer = Class.forName("").getDeclaredConstructor(longType).newInstance(args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        try {
                            Object[] args = new Object[2];
                            args[1] = pointer;
                            args[0] = 0L;
                            Class[] types = {longType, Class.forName("")};
                            NativeBlock.class.getMethod("setPointer", types).invoke(pointerBlock, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        // checkBlock was derived from the old rawBlock, so it is replaced together
                        // with it.
                        NativeBlock oldCheck = checkBlock;
                        if (oldCheck != null) {
                            int checkState = flowIndex;
                            int checkLow = checkState & 1;
                            int checkDoubled = (checkState ^ 1 | checkLow) << 1;
                            int checkNegated = -((checkState | 1) & ~checkLow);
                            int checkSum = ((checkDoubled | checkNegated) << 1) - (checkNegated ^ checkDoubled);
                            flowState = checkSum % 128;
                            int checkParity = checkSum % 2;
                            checkRelease: {
                                try {
                                    if (checkParity != 0) {
                                        oldCheck.dispose();
                                        break checkRelease;
                                    }
                                    oldCheck.dispose();
                                } finally {
                                    checkBlock = null;
                                }
                                throw null;
                            }
                        }
                        NativeBlock pointerSource = rawBlock;
                        long pointerAddress;
                        try {
                            Object[] args = {pointerSource};
                            pointerAddress = (Long) Class.forName("")
                                    .getMethod("nativeValue", Class.forName("")).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        // newPackedBlock masks each byte of rawBlock's value with a rolling key
                        // before storing it, and the block it returns is the first argument to the
                        // native routine.
                        NativeBlock packed = checkBlock = newPackedBlock(pointerAddress);
                        // Hands the prepared blocks to the native routine
                        IdpSharedBinding29.INSTANCE._485a2wdgkUNB5912LEdAfj(packed, scratchBlock, auxBlock, tableBlock);
                        // The int is read from valueBlock at addressOffset, the spot rawBlock
                        // points to, so the result is whatever is stored there after the native
                        // call.
                        NativeBlock result = valueBlock;
                        long resultOffset = addressOffset;
                        int intValue;
                        try {
                            Object[] args = {resultOffset};
                            Class[] types = {longType};
                            intValue = (Integer) NativeBlock.class.getMethod("getInt", types).invoke(result, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        int last = flowState;
                        int lastLow = last & 7;
                        int lastHigh = (last | 7) & ~lastLow;
                        int lastDoubled = lastLow << 1;
                        int total = (lastHigh & lastDoubled) + (lastDoubled | lastHigh);
                        flowIndex = total % 128;
                        if (total % 2 != 0) {
                            int unused = 15 / 0;
                        }
                        // The result blocks stay allocated after the return and are disposed by
                        // the next readInt or by releaseAll.
                        return intValue;
                    }
                }
            }
            // The message comes from decode, and intern returns the canonical copy of that string.
            String message = decode("",
                    '\0', "\0\0\0\0", 0, "").intern();
            throw new IOException(message);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Copies intCount ints out of intBlock, starting at valueOffset. Throws IOException if
     * allocateInts or writeInts has not run since the last release.
     */
    public int[] readInts() throws IOException {
        try {
            int index = flowIndex;
            int doubled = (index ^ 0x6b | index & 0x6b) << 1;
            int negated = -(~index & 0x6b | index & ~0x6b);
            // Reduces to sum = flowIndex + 0x6b.
            int sum = ((doubled | negated) << 1) - (negated ^ doubled);
            flowState = sum % 128;
            if (sum % 2 == 0) {
                throw null;
            }
            NativeBlock block = intBlock;
            if (block == null) {
                throw new IOException(decode("",
                        '\0', "\0\0\0\0", 0, "").intern());
            }
            // intCount stays set after releaseIntBlocks, but the null check above stops the read
            // once intBlock is gone.
            int count = intCount;
            int[] values = new int[count];
            int base = -(-valueOffset);
            // (base << 1) - base is just base, so the read starts at valueOffset, where writeInts
            // puts its data.
            long offset = (base << 1) - base;
            try {
                Object[] args = new Object[4];
                args[3] = count;
                args[2] = 0;
                args[1] = values;
                args[0] = offset;
                Class[] types = new Class[4];
                types[0] = long.class;
                types[1] = int[].class;
                types[3] = types[2] = int.class;
                // JNA's read(offset, array, index, length) fills values from index 0 with count
                // ints taken from native memory.
                NativeBlock.class.getMethod("read", types).invoke(block, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int after = flowIndex;
            int next = (after ^ 0xd) + ((after & 0xd) << 1);
            flowState = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            return values;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Same as newLongBlock but with a different XOR constant. allocate uses it to make
     * scratchBlock from outputBlock's value.
     */
    private NativeBlock newLongBlockAlt(long packed) {
        try {
            Class<Long> longType;
            NativeBlock block = new NativeBlock(Native.getNativeSize(longType = long.class));
            long stored = packed ^ 0x2258e1c7L;
            try {
                Object[] args = new Object[2];
                args[1] = stored;
                args[0] = 0L;
                Class[] types = {longType, longType};
                NativeBlock.class.getMethod("setLong", types).invoke(block, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // flowIndex becomes flowState + 39.
            flowIndex = (flowState + 39) % 128;
            return block;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Rebuilds the int group sized for values and copies the array into intBlock at valueOffset. A
     * null array fails at values.length.
     */
    public void writeInts(int[] values) throws IOException {
        try {
            int index = flowIndex;
            // doubled is flowIndex + 0x50, and the next line stores doubled - 1.
            int doubled = ((index | 0x50) << 1) - (index ^ 0x50);
            flowState = (~doubled + (doubled << 1)) % 128;
            // allocateInts disposes the previous intBlock and tableBlock, so the earlier ints and
            // the masked value derived from them are replaced, not added to.
            allocateInts(values.length);
            NativeBlock block = intBlock;
            // -(-x) is x, so the write starts at valueOffset, the spot intBlockAux points to.
            long offset = -(-valueOffset);
            int length = values.length;
            try {
                Object[] args = new Object[4];
                args[3] = length;
                args[2] = 0;
                args[1] = values;
                args[0] = offset;
                Class[] types = new Class[4];
                types[0] = long.class;
                types[1] = int[].class;
                types[3] = types[2] = int.class;
                // JNA's write(offset, array, index, length) copies the whole array, starting at
                // its first element.
                NativeBlock.class.getMethod("write", types).invoke(block, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int after = flowState;
            int next = (after ^ 0x11) + ((after & 0x11) << 1);
            flowIndex = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Splits the value into bytes, masks them with a rolling key and packs them back
    private NativeBlock newPackedBlock(long value) {
        // The value is split into bytes, low byte first, each byte is XORed with a key byte that
        // changes after every step, and the bytes are joined back into a long stored at offset 0.
        try {
            Class<Long> longType;
            NativeBlock block = new NativeBlock(Native.getNativeSize(longType = long.class));
            // With 8-byte longs and 1-byte bytes this gives 8 slots.
            byte[] bytes = new byte[Native.getNativeSize(longType) / Native.getNativeSize(byte.class)];
            int index = flowIndex;
            int low = index & 0x5d;
            flowState = (low - ~-(-(index ^ 0x5d | low)) - 1) % 128;
            int pos = 0;
            while (pos < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                // flowIndex does not change inside this loop, so every pass takes the same branch.
                int loopState = flowIndex;
                int loopLow = loopState & 0x19;
                int loopHigh = (loopState | 0x19) & ~loopLow;
                int loopDoubled = -(-(loopLow << 1));
                int loopSum = (loopHigh ^ loopDoubled) + ((loopHigh & loopDoubled) << 1);
                flowState = loopSum % 128;
                if (loopSum % 2 == 0) {
                    int masked = pos & 0x4e;
                    int merged = -(-(pos ^ 0x4e | masked));
                    bytes[pos] = (byte) (int) ((255L >> (masked & merged) + (masked | merged)) * value >>> (pos << 40));
                    int cleared = pos & ~0x22;
                    int shifted = (pos ^ 0xffffffdd | cleared) << 1;
                    int negated = -((pos | 0xffffffdd) & ~cleared);
                    int stepped = (shifted ^ negated) + ((negated & shifted) << 1);
                    int toggled = stepped ^ 0x53;
                    int carried = (stepped & 0x53 | toggled) << 1;
                    int negToggled = -toggled;
                    pos = ((carried | negToggled) << 1) - (negToggled ^ carried);
                    continue;
                }
                // Takes byte number pos, counting from the low end. For value 0x1122334455667788,
                // pos 0 gives 0x88 and pos 7 gives 0x11. The cast to byte drops any sign extension
                // from the shift.
                int bitShift = pos * 8;
                bytes[pos] = (byte) (int) ((255L << bitShift & value) >> bitShift);
                int withOne = pos | 1;
                // Simplifies to pos + 1, because ~-x is x - 1 and (pos | 1) + (pos | 1) - (pos ^
                // 1) equals pos + 1.
                pos = (withOne << 1) - ~-(~(pos & 1) & withOne) - 1;
            }
            int afterFirst = flowIndex;
            flowState = ((afterFirst ^ 0x12) + ((afterFirst & 0x12) << 1) - 1) % 128;
            // Starting key for the rolling mask. Only its low 8 bits touch each byte.
            int mask = 2071254833;
            int slot = 0;
            while (slot < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int roundState = flowIndex;
                int roundLow = roundState & 0x5f;
                flowState = (((roundState | 0x5f) & ~roundLow) - ~(roundLow << 1) - 1) % 128;
                byte current = bytes[slot];
                // The complement is taken from the byte before masking, so the next key depends on
                // the original byte.
                int inverted = ~(current & 0xff);
                byte maskByte = (byte) (mask & 0xff);
                // ~a & b | ~b & a is a ^ b, so each byte is XORed with the low byte of mask.
                bytes[slot] = (byte) (~current & maskByte | ~maskByte & current);
                Class<Integer> intType = int.class;
                // The next mask ORs mask shifted left by slot with mask shifted right by 31 -
                // slot, then multiplies the result by inverted. Every later key byte therefore
                // depends on all earlier original bytes.
                int rotatedLeft = mask << slot % (Native.getNativeSize(intType) * 8);
                int maxBit = Native.getNativeSize(intType) * 8 - 1;
                int negShift = -(slot % (Native.getNativeSize(intType) * 8));
                int shiftLow = maxBit & negShift;
                int shiftHigh = (negShift | maxBit) & ~shiftLow;
                int shiftCarry = -(-(shiftLow << 1));
                // The shift count works out to 31 - slot % 32. For slot 0 that is mask >>> 31.
                int rotatedRight = mask >>> ((shiftHigh | shiftCarry) << 1) - (shiftHigh ^ shiftCarry);
                int rotMixed = ~rotatedRight & rotatedLeft | ~rotatedLeft & rotatedRight;
                int rotCommon = rotatedRight & rotatedLeft;
                // rotCommon and rotMixed share no bits, so this expression is just rotatedLeft |
                // rotatedRight.
                mask = (rotCommon & rotMixed | rotMixed ^ rotCommon) * inverted;
                int advanced = (slot & 0x70) + (slot | 0x70);
                // Adding 112, XORing with ~0x6e and adding twice the bits outside 0x6e works out
                // to slot + 1.
                slot = (advanced ^ 0xffffff91) + ((advanced & ~0x6e) << 1);
                int tailState = flowState;
                int tailDoubled = (tailState | 0x67) << 1;
                int tailNegated = -(tailState ^ 0x67);
                flowIndex = (((tailDoubled | tailNegated) << 1) - (tailNegated ^ tailDoubled)) % 128;
            }
            int afterSecond = flowIndex;
            flowState = ((afterSecond ^ 0x3b) + ((afterSecond & 0x3b) << 1)) % 128;
            long packed = 0L;
            int part = 0;
            while (true) {
                Class<Long> partType = long.class;
                if (part < Native.getNativeSize(partType) / Native.getNativeSize(byte.class)) {
                    int partState = flowState;
                    // Puts the bytes back in the same low-byte-first order, masking with 0xff so a
                    // negative byte adds no high bits.
                    packed |= (long) (bytes[part] & 0xff) << part * 8;
                    int partLow = part & 0x6a;
                    int partMerged = -(-(part ^ 0x6a | partLow));
                    // (partLow | partMerged) + ... works out to part + 106, so subtracting 105
                    // gives part + 1.
                    part = ((partLow | partMerged) << 1) - (partMerged ^ partLow) - 105;
                    flowIndex = ((partState ^ 0x35) - ~((partState & 0x35) << 1) - 1) % 128;
                    continue;
                }
                try {
                    Object[] args = new Object[2];
                    args[1] = packed;
                    args[0] = 0L;
                    Class[] types = {partType, partType};
                    // The masked long fills the whole block at offset 0.
                    NativeBlock.class.getMethod("setLong", types).invoke(block, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int endState = flowState;
                int endLow = endState & 0x17;
                int endDoubled = (endState ^ 0x17 | endLow) << 1;
                int endNegated = -((endState | 0x17) & ~endLow);
                flowIndex = ((endDoubled & endNegated) + (endNegated | endDoubled)) % 128;
                return block;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Rebuilds the input group through allocate with room for one native pointer, then stores the
     * given pointer at the start of outputBlock.
     */
    public void storePointer(Pointer pointer) {
        try {
            int index = flowIndex;
            int low = index & 0x69;
            // sum is flowIndex + 0x69.
            int sum = low + (index ^ 0x69 | low);
            flowState = sum % 128;
            if (sum % 2 == 0) {
                allocate(Native.POINTER_SIZE);
                NativeBlock block = outputBlock;
                try {
                    Object[] args = new Object[2];
                    args[1] = pointer;
                    args[0] = 1L;
                    Class[] types = {long.class, Class.forName("")};
                    NativeBlock.class.getMethod("setPointer", types).invoke(block, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            } else {
                // allocate writes a pointer into inputBlock at offset 0 of outputBlock, and this
                // call overwrites it with the caller's pointer. scratchBlock comes from
                // outputBlock's own value, not from its contents, so it still matches outputBlock.
                allocate(Native.POINTER_SIZE);
                NativeBlock block = outputBlock;
                try {
                    Object[] args = new Object[2];
                    args[1] = pointer;
                    args[0] = 0L;
                    Class[] types = {long.class, Class.forName("")};
                    NativeBlock.class.getMethod("setPointer", types).invoke(block, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Same packing as newPackedBlock, with another rolling key
    private NativeBlock newPackedBlockAlt(long value) {
        // Same split, mask and join as newPackedBlock, starting from a different key.
        // allocateBytes uses it to make auxBlock from byteBlockAux's value.
        try {
            Class<Long> longType;
            NativeBlock block = new NativeBlock(Native.getNativeSize(longType = long.class));
            byte[] bytes = new byte[Native.getNativeSize(longType) / Native.getNativeSize(byte.class)];
            int index = flowIndex;
            int low = index & 0x75;
            flowState = (((index ^ 0x75 | low) << 1) - ((index | 0x75) & ~low)) % 128;
            int pos = 0;
            while (pos < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int loopState = flowState;
                // loopSum is flowState + 0x39. flowState does not change in this loop, so every
                // pass takes the same branch.
                int loopSum = ((loopState ^ 0x39 | loopState & 0x39) << 1) - ~-(~loopState & 0x39 | loopState & ~0x39) - 1;
                flowIndex = loopSum % 128;
                if (loopSum % 2 != 0) {
                    bytes[pos] = (byte) (int) (value - (255L >> pos / 60) >>> (pos >>> 51));
                    int stepped = (pos ^ 0xfffffff0) + ((pos & ~0xf) << 1);
                    pos = ((stepped | 0x1a) << 1) - (stepped ^ 0x1a);
                    continue;
                }
                int bitShift = pos * 8;
                // Extracts byte pos from the low end: value 0x0102 gives bytes[0] = 0x02 and
                // bytes[1] = 0x01.
                bytes[pos] = (byte) (int) ((255L << bitShift & value) >> bitShift);
                // ((pos | 1) << 1) - (pos ^ 1) equals pos + 1.
                pos = ((pos | 1) << 1) - (pos ^ 1);
            }
            int afterFirst = flowState;
            int mixed = afterFirst & ~1 | ~afterFirst & 1;
            int carry = -(-((afterFirst & 1) << 1));
            flowIndex = ((mixed ^ carry) + ((carry & mixed) << 1)) % 128;
            // Starting key for this rolling mask. As before, only the low byte is applied to each
            // byte.
            int mask = 60447450;
            int slot = 0;
            while (slot < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int roundState = flowState;
                int roundLow = roundState & 0xb;
                int roundHigh = roundState | 0xb;
                flowIndex = ((roundLow & roundHigh) + (roundHigh | roundLow)) % 128;
                byte current = bytes[slot];
                int inverted = ~(current & 0xff);
                byte maskByte = (byte) (mask & 0xff);
                int common = current & maskByte;
                // Keeping the bits set in exactly one of the two operands makes this current ^
                // maskByte.
                bytes[slot] = (byte) ((current ^ maskByte | common) & ~common);
                Class<Integer> intType = int.class;
                int rotatedLeft = mask << slot % (Native.getNativeSize(intType) * 8);
                int bitCount = Native.getNativeSize(intType) * 8;
                int invBits = ~bitCount;
                int doubledBits = -(-(bitCount << 1));
                // ~32 + 64 is 31, the highest bit index of an int, so the right shift below is 31
                // - slot.
                int maxBit = (invBits ^ doubledBits) + ((doubledBits & invBits) << 1);
                int negShift = -(slot % (Native.getNativeSize(intType) * 8));
                int rotatedRight = mask >>> ((maxBit | negShift) << 1) - (negShift ^ maxBit);
                int rotMixed = ~rotatedRight & rotatedLeft | ~rotatedLeft & rotatedRight;
                int rotCommon = rotatedRight & rotatedLeft;
                mask = (rotCommon & rotMixed | rotMixed ^ rotCommon) * inverted;
                slot++;
                int tailState = flowState;
                flowIndex = (((tailState | 0x73) << 1) - (tailState ^ 0x73)) % 128;
            }
            int afterSecond = flowState;
            flowIndex = (((afterSecond | 0x21) << 1) - (afterSecond ^ 0x21)) % 128;
            long packed = 0L;
            int part = 0;
            while (true) {
                Class<Long> partType = long.class;
                if (part < Native.getNativeSize(partType) / Native.getNativeSize(byte.class)) {
                    int partState = flowIndex;
                    int partSum = (partState & 0x5f) + (partState | 0x5f);
                    int partNext = partSum % 128;
                    flowState = partNext;
                    if (partSum % 2 == 0) {
                        packed %= (long) (bytes[part] & 0x3606) << (part >> 29);
                        part += 71;
                    } else {
                        // Puts each masked byte back at bit 8 * part, with the 0xff mask dropping
                        // sign extension.
                        packed |= (long) (bytes[part] & 0xff) << part * 8;
                        int cleared = part & ~0x1c;
                        int merged = -(-(part ^ 0xffffffe3 | cleared));
                        int stepped = (cleared ^ merged) + ((merged & cleared) << 1);
                        int doubled = (stepped | 0x1e) << 1;
                        int negated = -(stepped ^ 0x1e);
                        // The steps above reduce to part + 1. For example, part 4 gives stepped
                        // -25, and adding 30 gives 5.
                        part = (doubled & negated) + (doubled | negated);
                    }
                    int tail = (partNext & 0x52) + (partNext | 0x52);
                    flowIndex = (~tail + (tail << 1)) % 128;
                    continue;
                }
                try {
                    Object[] args = new Object[2];
                    args[1] = packed;
                    args[0] = 0L;
                    Class[] types = {partType, partType};
                    NativeBlock.class.getMethod("setLong", types).invoke(block, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int endState = flowState;
                int endMixed = endState & ~0x3f | ~endState & 0x3f;
                int endCarry = (endState & 0x3f) << 1;
                flowIndex = ((endMixed ^ endCarry) + ((endCarry & endMixed) << 1)) % 128;
                return block;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Rebuilds the byte group: byteBlock with length bytes plus dataOffset, byteBlockAux pointing
     * into it at countOffset, and auxBlock holding byteBlockAux's value packed by
     * newPackedBlockAlt.
     */
    public void allocateBytes(int length) {
        try {
            int state = flowState;
            int mixed = state & ~0x73 | ~state & 0x73;
            int carry = -(-((state & 0x73) << 1));
            int index = ((mixed & carry) + (carry | mixed)) % 128;
            flowIndex = index;
            // byteLength is set before allocation, so readBytes copies exactly this many bytes.
            byteLength = length;
            NativeBlock oldBytes = byteBlock;
            if (oldBytes != null) {
                flowState = ((index & 0x1f) + (index | 0x1f)) % 128;
                try {
                    oldBytes.dispose();
                } finally {
                    byteBlock = null;
                }
                int after = flowIndex;
                int afterLow = after & 0x1f;
                flowState = (afterLow + (after ^ 0x1f | afterLow)) % 128;
            }
            int byteSize;
            int extra;
            int common;
            // (a & b) + (a | b) equals a + b, so the size is length + 113. A length of 16 gives
            // 129 bytes.
            byteBlock = new NativeBlock((common = (byteSize = Native.getNativeSize(byte.class) * length) & (extra = dataOffset)) + (extra ^ byteSize | common));
            NativeBlock oldAux = byteBlockAux;
            if (oldAux != null) {
                int auxNext = flowState + 47;
                flowIndex = auxNext % 128;
                int auxParity = auxNext % 2;
                auxRelease: {
                    try {
                        if (auxParity == 0) {
                            oldAux.dispose();
                            break auxRelease;
                        }
                        oldAux.dispose();
                    } finally {
                        byteBlockAux = null;
                    }
                    throw null;
                }
                int auxState = flowIndex;
                int auxLow = auxState & 0x43;
                flowState = (auxLow - ~(auxState ^ 0x43 | auxLow) - 1) % 128;
            }
            Class<Long> longType;
            // byteBlockAux holds one pointer at offset 0.
            NativeBlock pointerBlock = byteBlockAux = new NativeBlock(Native.getNativeSize(longType = long.class));
            NativeBlock source = byteBlock;
            long address;
            try {
                Object[] args = {source};
                address = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // The pointer targets countOffset, where writeBytes puts the data. With dataOffset 113
            // and countOffset 84 there are 29 extra bytes, so the data always fits.
            long target = address + countOffset;
            Object pointer;
            try {
                Object[] args = {target};
                pointer = Class.forName("").getDeclaredConstructor(longType).newInstance(args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = new Object[2];
                args[1] = pointer;
                args[0] = 0L;
                Class[] types = {longType, Class.forName("")};
                NativeBlock.class.getMethod("setPointer", types).invoke(pointerBlock, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            NativeBlock oldExtra = auxBlock;
            // auxBlock was derived from the old byteBlockAux, so it is replaced together with it.
            if (oldExtra != null) {
                int extraState = flowState;
                int extraDoubled = (extraState ^ 0x45 | extraState & 0x45) << 1;
                int extraNegated = -(0x45 & ~extraState | extraState & ~0x45);
                flowIndex = ((extraDoubled ^ extraNegated) + ((extraNegated & extraDoubled) << 1)) % 128;
                try {
                    oldExtra.dispose();
                } finally {
                    auxBlock = null;
                }
                int after = flowState;
                int afterMixed = after ^ 3;
                int afterCarry = (after & 3 | afterMixed) << 1;
                int afterNegated = -afterMixed;
                flowIndex = ((afterCarry & afterNegated) + (afterCarry | afterNegated)) % 128;
            }
            NativeBlock pointerSource = byteBlockAux;
            long pointerAddress;
            try {
                Object[] args = {pointerSource};
                pointerAddress = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // readInt passes auxBlock to the native routine, so writeBytes or allocateBytes must
            // run before it.
            auxBlock = newPackedBlockAlt(pointerAddress);
            int last = flowState;
            flowIndex = ((last & ~0x23 | ~last & 0x23) + ((last & 0x23) << 1)) % 128;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Copies byteLength bytes out of byteBlock, starting at countOffset. Throws IOException if
     * byteBlock is not allocated.
     */
    public byte[] readBytes() throws IOException {
        try {
            int index = flowIndex;
            flowState = ((index ^ 0x25) + ((index & 0x25) << 1)) % 128;
            NativeBlock block = byteBlock;
            if (block == null) {
                throw new IOException(decode("",
                        '\0', "\0\0\0\0", 0, "").intern());
            }
            int length = byteLength;
            byte[] bytes = new byte[length];
            int base = countOffset;
            int doubled = base << 1;
            int negated = -base;
            // doubled + negated is 2 * base - base, so the offset is countOffset, the same spot
            // writeBytes writes to.
            long offset = ((doubled | negated) << 1) - (negated ^ doubled);
            try {
                Object[] args = new Object[4];
                args[3] = length;
                args[2] = 0;
                args[1] = bytes;
                args[0] = offset;
                Class[] types = new Class[4];
                types[0] = long.class;
                types[1] = byte[].class;
                types[3] = types[2] = int.class;
                // JNA's read fills the whole array from index 0.
                NativeBlock.class.getMethod("read", types).invoke(block, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int after = flowIndex;
            int afterLow = after & 0x4b;
            int next = afterLow - ~-(-(after ^ 0x4b | afterLow)) - 1;
            flowState = next % 128;
            if (next % 2 == 0) {
                int unused = 25 / 0;
            }
            return bytes;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Disposes the int group that allocateInts builds, in the order intBlock, intBlockAux,
     * tableBlock.
     */
    public void releaseIntBlocks() {
        int index = flowIndex;
        // flowState becomes flowIndex + 0x4b.
        flowState = ((index & ~0x4b | ~index & 0x4b) + ((index & 0x4b) << 1)) % 128;
        try {
            if (intBlock != null) intBlock.dispose();
        } finally {
            intBlock = null;
        }
        int state = flowIndex;
        int low = state & 0x57;
        int doubled = (state ^ 0x57 | low) << 1;
        int negated = -((state | 0x57) & ~low);
        flowState = ((doubled ^ negated) + ((negated & doubled) << 1)) % 128;
        try {
            if (intBlockAux != null) intBlockAux.dispose();
        } finally {
            intBlockAux = null;
        }
        // Both branches dispose tableBlock and null it in the finally, so tableBlock is cleared
        // whichever branch runs.
        int next = flowState + 119;
        flowIndex = next % 128;
        int parity = next % 2;
        tableReleased: {
            tableRelease: {
                try {
                    if (parity != 0) {
                        if (tableBlock != null) tableBlock.dispose();
                        break tableRelease;
                    }
                    if (tableBlock != null) tableBlock.dispose();
                } finally {
                    tableBlock = null;
                }
                break tableReleased;
            }
            int unused = 41 / 0;
        }
        int after = flowIndex;
        int afterNext = ((after ^ 0x11) + ((after & 0x11) << 1)) % 128;
        flowState = afterNext;
        int afterLow = afterNext & 0x79;
        flowIndex = (afterLow + (afterNext ^ 0x79 | afterLow)) % 128;
    }

    /**
     * Rebuilds the byte group sized for bytes and copies the whole array into byteBlock at
     * countOffset. A null array fails at bytes.length.
     */
    public void writeBytes(byte[] bytes) throws IOException {
        try {
            int state = flowState;
            int doubled = (state ^ 0x7d | state & 0x7d) << 1;
            int negated = -(~state & 0x7d | state & ~0x7d);
            flowIndex = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
            // allocateBytes disposes the previous byteBlock and auxBlock, so the earlier bytes and
            // their packed pointer value are replaced.
            allocateBytes(bytes.length);
            NativeBlock block = byteBlock;
            // -1 - ~x equals x, so the offset is countOffset.
            long offset = -1 - ~-(-countOffset);
            int length = bytes.length;
            try {
                Object[] args = new Object[4];
                args[3] = length;
                args[2] = 0;
                args[1] = bytes;
                args[0] = offset;
                Class[] types = new Class[4];
                types[0] = long.class;
                types[1] = byte[].class;
                types[3] = types[2] = int.class;
                NativeBlock.class.getMethod("write", types).invoke(block, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int after = flowState;
            int afterLow = after & 0x69;
            int afterMerged = after ^ 0x69 | afterLow;
            int next = ((afterLow | afterMerged) << 1) - (afterMerged ^ afterLow);
            flowIndex = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Rebuilds the int group: intBlock with room for count ints plus sizeOffset, intBlockAux
     * pointing into it at valueOffset, and tableBlock holding intBlockAux's value XORed by
     * newLongBlock.
     */
    public void allocateInts(int count) {
        try {
            int index = flowIndex;
            flowState = (index + 49) % 128;
            // intCount is set first, so readInts reads back exactly count ints.
            intCount = count;
            NativeBlock oldInts = intBlock;
            if (oldInts != null) {
                flowState = (((index | 0x71) << 1) - (index ^ 0x71)) % 128;
                try {
                    oldInts.dispose();
                } finally {
                    intBlock = null;
                }
                int after = flowIndex;
                int afterLow = after & 0x67;
                flowState = (afterLow - ~(after ^ 0x67 | afterLow) - 1) % 128;
            }
            // With 4-byte ints, count 3 gives 12 + 129 = 141 bytes. The ints start at valueOffset
            // 98 and end at byte 110.
            intBlock = new NativeBlock(Native.getNativeSize(int.class) * count + sizeOffset);
            NativeBlock oldAux = intBlockAux;
            if (oldAux != null) {
                int auxState = flowIndex;
                int auxSum = (auxState ^ 0x6d) + ((auxState & 0x6d) << 1);
                flowState = auxSum % 128;
                int auxParity = auxSum % 2;
                auxRelease: {
                    try {
                        if (auxParity != 0) {
                            oldAux.dispose();
                            break auxRelease;
                        }
                        oldAux.dispose();
                    } finally {
                        intBlockAux = null;
                    }
                    throw null;
                }
            }
            Class<Long> longType;
            NativeBlock pointerBlock = intBlockAux = new NativeBlock(Native.getNativeSize(longType = long.class));
            NativeBlock source = intBlock;
            long address;
            try {
                Object[] args = {source};
                address = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // The pointer targets valueOffset, where writeInts writes and readInts reads.
            long target = address + valueOffset;
            Object pointer;
            try {
                Object[] args = {target};
                pointer = Class.forName("").getDeclaredConstructor(longType).newInstance(args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = new Object[2];
                args[1] = pointer;
                args[0] = 0L;
                Class[] types = {longType, Class.forName("")};
                NativeBlock.class.getMethod("setPointer", types).invoke(pointerBlock, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // tableBlock was derived from the old intBlockAux, so it is replaced together with it.
            NativeBlock oldTable = tableBlock;
            if (oldTable != null) {
                int tableState = flowIndex;
                flowState = ((tableState & 0x47) + (tableState | 0x47)) % 128;
                try {
                    oldTable.dispose();
                } finally {
                    tableBlock = null;
                }
                int after = flowState;
                flowIndex = ((after & ~0x67 | ~after & 0x67) + ((after & 0x67) << 1)) % 128;
            }
            NativeBlock pointerSource = intBlockAux;
            long pointerAddress;
            try {
                Object[] args = {pointerSource};
                pointerAddress = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // readInt requires tableBlock, so allocateInts or writeInts must run before it.
            tableBlock = newLongBlock(pointerAddress);
            int last = flowState;
            int lastLow = last & 0x5f;
            int lastDoubled = (last ^ 0x5f | lastLow) << 1;
            int lastNegated = -((last | 0x5f) & ~lastLow);
            // The expression reduces to flowIndex = (flowState + 0x5f) % 128.
            flowIndex = (((lastDoubled | lastNegated) << 1) - (lastNegated ^ lastDoubled)) % 128;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Sets the three key parts that decode XORs into each char. Being public, a call after class
     * initialization sets them to the same values again.
     */
    public static void initConstants() {
        keyChar = '\u947c';
        keyInt = 0;
        keyLong = 0L;
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because T is erased, the cast does no checking, and any throwable leaves here unchanged.
        // The return type lets callers write throw rethrow(x), so the compiler treats that call as
        // ending the method.
        throw (T) thrown;
    }

    /**
     * A JNA Memory block of a given size in native memory. As a non-static inner class, it can
     * only be created through a NativeBuffer instance.
     */
    public class NativeBlock extends Memory {
        private static int disposeIndex;
        /**
         * Set only here. dispose reads it and never writes it, so dispose always computes the same
         * parity.
         */
        private static int disposeState = 1;

        /**
         * Memory allocates size bytes of native memory here.
         */
        public NativeBlock(long size) {
            super(size);
        }

        /**
         * Frees the native memory through Memory.dispose. disposeState is 1, so next is 1 + 0x6c -
         * 1 = 108, which is even, and the method returns normally after the free.
         */
        @Override
        public void dispose() {
            int state = disposeState;
            int next = (state ^ 0x6c) + ((state & 0x6c) << 1) - 1;
            disposeIndex = next % 128;
            int parity = next % 2;
            super.dispose();
            if (parity != 0) {
                throw null;
            }
        }
    }
}
