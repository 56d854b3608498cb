/*
 * Copies byte arrays into native memory blocks allocated through JNA, passes masked addresses of
 * those blocks to a native routine, and returns the int it yields. `write` copies data into
 * `readBuffer` at offset `pointerBase`. Before that, `setCapacity` sizes that block, stores a
 * pointer into it in `writeBuffer`, and keeps `writeBuffer`'s address XOR-masked in
 * `scratchBuffer`. `writeAt` does the same for `dataBuffer`, `pointerBuffer` and `lengthBuffer`
 * through `allocate`, and `lengthBuffer` gets the per-byte keyed scrambling of `newIntBuffer`.
 * `readInt` needs both chains in place; it builds a third chain (`intBuffer`, `longBuffer`,
 * `tempBuffer`), calls the native method with the three masked holders and reads the int at
 * `intBuffer` plus `longOffset`. Blocks are replaced on each call and freed in groups of three by
 * the release methods. The static counters `state` and `phase` are shared by every instance.
 */
package util.nativeio;

import com.sun.jna.Memory;
import com.sun.jna.Native;

import java.io.IOException;

/**
 * Each block field is null until the method that builds it runs, and is null again after the
 * release method for its group frees it; nothing is shared between instances except the static
 * fields.
 */
public class NativeBuffer {
    /**
     * Holds the last capacity given to setCapacity.
     */
    private int position = 0;

    /**
     * Block of capacity + byteSize bytes; write stores its payload at offset pointerBase and read
     * copies from that same offset.
     */
    private NativeMemory readBuffer = null;
    /**
     * Eight-byte holder whose content is a pointer to readBuffer + pointerBase, written by
     * setCapacity.
     */
    private NativeMemory writeBuffer = null;
    /**
     * Holds writeBuffer's address XORed with 0x579e54d7 by newLongBuffer; readInt passes it as the
     * second argument of the native call.
     */
    private NativeMemory scratchBuffer = null;
    /**
     * Length given to the last allocate call.
     */
    private int length = 0;
    /**
     * Block of length + intOffset bytes; writeAt stores its payload at offset pointerOffset and
     * readAt copies from there.
     */
    private NativeMemory dataBuffer = null;
    /**
     * Eight-byte holder with a pointer to dataBuffer + pointerOffset, written by allocate.
     */
    private NativeMemory pointerBuffer = null;
    /**
     * Holds pointerBuffer's address scrambled byte by byte by newIntBuffer; readInt requires it to
     * be non-null and passes it as the third native argument.
     */
    private NativeMemory lengthBuffer = null;
    /**
     * Block of 4 + shortOffset bytes built by readInt, which reads its result at offset
     * longOffset.
     */
    private NativeMemory intBuffer = null;
    /**
     * Eight-byte holder with a pointer to intBuffer + longOffset.
     */
    private NativeMemory longBuffer = null;
    /**
     * Holds longBuffer's address scrambled by newPointerBuffer; readInt passes it as the first
     * native argument.
     */
    private NativeMemory tempBuffer = null;

    /**
     * Filled by initTables; decodeString reads string entries from it.
     */
    private static byte[] tableBytes;
    /**
     * Read only when tableBytes is null; because initTables sets tableBytes, decodeString takes
     * the byte-table branches.
     */
    private static short[] tableShorts;
    /**
     * Added to decodeString's tableIndex argument to form the length, and to a length entry read
     * from the table.
     */
    private static int tableOffset;
    /**
     * Added to each offset argument of decodeString to turn it into an index into tableBytes.
     */
    private static int tableBase;
    /**
     * Added to decodeString's xorKeyBase argument to form the first character of each result.
     */
    private static int xorKey;
    // Rolling counters; their parity decides which of the paired branches below runs.
    private static int state;
    /**
     * Second rolling counter; each method derives it from state or derives state from it, reducing
     * with % 128.
     */
    private static int phase;
    /**
     * Set once by the static block from decodeString.
     */
    public static String decodedName;
    /**
     * Offset, 66, of the payload inside readBuffer and of the address stored in writeBuffer.
     */
    private static int pointerBase;
    /**
     * Extra bytes, 85, added to the capacity when sizing readBuffer, which leaves 19 bytes after a
     * payload placed at offset 66.
     */
    private static int byteSize;
    /**
     * Extra bytes, 151, added to the length when sizing dataBuffer, which leaves 51 bytes after a
     * payload placed at offset 100.
     */
    private static int intOffset;
    /**
     * Offset, 100, of the payload inside dataBuffer and of the address stored in pointerBuffer.
     */
    private static int pointerOffset;
    /**
     * Extra bytes, 143, added to the 4-byte int size when sizing intBuffer, giving 147 bytes.
     */
    private static int shortOffset;
    /**
     * Offset, 96, inside intBuffer; the pointer in longBuffer aims there and readInt reads its
     * result there, and 96 + 4 fits inside the 147-byte block.
     */
    private static int longOffset;


    /**
     * The first character is xorKeyBase + xorKey, and each later character is the previous one
     * plus (entry + shortOffsetDelta) XOR xorKeyByte. The length is tableOffset + tableIndex
     * unless that sum is -1, in which case it is read from the table. Every call shown passes -27,
     * and 26 + -27 = -1, so those calls take their length from the table.
     */
    private static String decodeString(int offset, short shortOffsetDelta, int xorKeyBase, byte xorKeyByte, int tableIndex) {
        StringBuilder result = new StringBuilder();
        int length = tableOffset + tableIndex;
        // A sum of -1 marks a length stored in the table rather than passed in as an argument.
        boolean useUnsignedShortMode = length == -1;

        if (useUnsignedShortMode) {
            if (tableBytes != null) {
                // The sum is cast back to byte, so it wraps into -128..127; a result of zero or
                // below skips the loop below and the method returns an empty string.
                length = (byte)(tableBytes[tableBase + offset] + tableOffset);
                state = (phase + 91) % 128;
            } else {
                length = (short)(tableShorts[tableBase + offset] + tableOffset);
            }
        }

        if (length > 0) {
            // For a stored length L the start index is the length slot plus L - 1, so the loop
            // reads the L - 1 slots just after the length slot, from the farthest back to the
            // nearest.
            int index = offset + length - 2 + tableBase + (useUnsignedShortMode ? 1 : 0);

            // The first character consumes no table entry; each loop pass appends one more, so the
            // result has exactly length characters.
            char current = (char)(xorKeyBase + xorKey);
            result.append(current);

            for (int i = 1; i < length; i++) {
                byte[] tableBytes = NativeBuffer.tableBytes;
                int nextIndex;
                if (tableBytes != null) {
                    nextIndex = index - 1;
                    // The byte cast binds before the XOR, so the entry plus delta wraps into a
                    // byte first; the compound add then truncates to char, wrapping modulo 65536.
                    current += (byte)(tableBytes[index] + shortOffsetDelta) ^ xorKeyByte;
                    phase = (state + 71) % 128;
                } else {
                    nextIndex = index - 1;
                    current += (short)(tableShorts[index] + shortOffsetDelta) ^ xorKeyByte;
                }
                index = nextIndex;
                result.append(current);
            }
        }

        return result.toString();
    }

    // Allocates a long-sized block holding the given value masked with a fixed constant.
    private NativeMemory newLongBuffer(long value) {
        try {
            Class<Long> longType;
            // Native.getNativeSize(long.class) is 8, so the block holds one Java long at offset 0.
            NativeMemory memory = new NativeMemory(Native.getNativeSize(longType = long.class));
            // The constant is a positive value below 2^31, so only the low four bytes change:
            // 0x1000 becomes 0x579e44d7, and a second XOR with the same constant restores 0x1000.
            long encodedValue = value ^ 0x579e54d7L;
            try {
                // Arguments for setLong(offset, value) reached by reflection: args[0] is offset 0
                // and args[1] is the masked value.
                Object[] args = new Object[2];
                args[1] = encodedValue;
                args[0] = 0L;
                Class[] types = {longType, longType};
                NativeMemory.class.getMethod("setLong", types).invoke(memory, args);
            } catch (Throwable e) {
                // Method.invoke wraps whatever setLong throws in an InvocationTargetException;
                // rethrowing its cause brings back the original exception, and reflection errors
                // with no cause are rethrown unchanged.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int current = state;
            int flipped = current & ~0x75 | ~current & 0x75;
            int carry = (current & 0x75) << 1;
            int next = ((flipped | carry) << 1) - (carry ^ flipped);
            phase = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return memory;
        } catch (Throwable throwable) {
            // Rethrows the Throwable as it is, checked or not; the throw keyword lets the compiler
            // treat the catch block as ending the method.
            throw sneakyThrow(throwable);
        }
    }

    // Splits the address into bytes, scrambles them with a rolling key and stores the result.
    private NativeMemory newPointerBuffer(long address) {
        try {
            Class<Long> longType;
            NativeMemory memory = new NativeMemory(Native.getNativeSize(longType = long.class));
            // One slot per byte of a long: 8 / 1 = 8.
            byte[] bytes = new byte[Native.getNativeSize(longType) / Native.getNativeSize(byte.class)];
            state = (phase + 67) % 128;
            int index = 0;
            while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int splitState = state;
                int splitPhase = ((splitState & 0x31) + (splitState | 0x31)) % 128;
                phase = splitPhase;
                int shift = index * 8;
                // Little-endian split: slot i gets bits 8i to 8i+7, so 0x7f001234 gives slot 0 =
                // 0x34 and slot 1 = 0x12. The byte cast keeps only those 8 bits even when the
                // arithmetic shift for slot 7 brings in sign bits.
                bytes[index] = (byte) (int) ((255L << shift & address) >> shift);
                // Adds 0x49, and the next line adds ~0x47 (-72), so the index grows by 73 - 72 = 1
                // per pass.
                int raised = ((index | 0x49) << 1) - (index ^ 0x49);
                index = (raised & ~0x47) + (raised | 0xffffffb8);
                int doubled = (splitPhase ^ 0x57 | splitPhase & 0x57) << 1;
                int negated = -(~splitPhase & 0x57 | splitPhase & ~0x57);
                state = ((doubled ^ negated) + ((doubled & negated) << 1)) % 128;
            }
            int splitDone = phase;
            int flipped = splitDone & ~0x33 | ~splitDone & 0x33;
            int carry = (splitDone & 0x33) << 1;
            state = ((flipped & carry) + (carry | flipped)) % 128;
            // Starting key; its low byte is 146 (0x92), which masks slot 0.
            int key = 1033047442;
            int k = 0;
            while (k < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int keyPhase = phase;
                int keyCommon = keyPhase & 7;
                int keyUnion = -(-(keyPhase ^ 7 | keyCommon));
                state = (((keyCommon | keyUnion) << 1) - (keyUnion ^ keyCommon)) % 128;
                byte original = bytes[k];
                // Taken from the unmasked byte, so each next key depends on the address bytes
                // themselves rather than on the masked output.
                int inverted = ~(original & 0xff);
                byte keyByte = (byte) (key & 0xff);
                // (a | b) & ~(a & b) equals a ^ b, so each slot is XORed with the key's current
                // low byte; for example 0x34 ^ 0x92 = 0xa6.
                bytes[k] = (byte) ((original | keyByte) & ~(original & keyByte));
                Class<Integer> intType = int.class;
                int leftPart = key << k % (Native.getNativeSize(intType) * 8);
                int intBits = Native.getNativeSize(intType) * 8;
                int notBits = ~intBits;
                int twiceBits = intBits << 1;
                // Works out to -33 + 64 = 31.
                int rightBase = (notBits ^ twiceBits) + ((twiceBits & notBits) << 1);
                int negShift = -(k % (Native.getNativeSize(intType) * 8));
                int overlap = rightBase & negShift;
                // The shift amount reduces to overlap + (negShift | rightBase), which equals
                // rightBase + negShift = 31 - k % 32; for k = 0 the right part is key >>> 31.
                int rightPart = key >>> overlap - ~-(-(negShift ^ rightBase | overlap)) - 1;
                int both = leftPart & rightPart;
                // either equals leftPart ^ rightPart, so either & both is 0 and either ^ both is
                // leftPart | rightPart.
                int either = (rightPart | leftPart) & ~both;
                // The next key is (key << k | key >>> (31 - k)) times the inverted original byte,
                // with the product wrapping in int arithmetic.
                key = (either & both | either ^ both) * inverted;
                // stepped is k + ~0x49 = k - 74, and the following lines add 0x4b (75), so k grows
                // by one per pass.
                int stepped = (k & ~0x49) - ~-(-(k | 0xffffffb6)) - 1;
                int stepCommon = stepped & 0x4b;
                int stepUnion = -(-(stepped ^ 0x4b | stepCommon));
                k = ((stepCommon & stepUnion) << 1) + (stepCommon ^ stepUnion);
                phase = (state + 91) % 128;
            }
            int keyDone = phase;
            int doneCommon = keyDone & 0x6f;
            int doneUnion = keyDone ^ 0x6f | doneCommon;
            state = ((doneCommon & doneUnion) + (doneUnion | doneCommon)) % 128;
            long result = 0L;
            int byteIndex = 0;
            while (true) {
                Class<Long> longClass = long.class;
                if (byteIndex < Native.getNativeSize(longClass) / Native.getNativeSize(byte.class)) {
                    int joinState = state;
                    // Reassembles the masked slots in the same little-endian order; & 0xff keeps a
                    // negative byte from setting the high bits of the long.
                    result |= (long) (bytes[byteIndex] & 0xff) << byteIndex * 8;
                    // ((b & 1) << 1) + (b ^ 1) equals b + 1.
                    byteIndex = ((byteIndex & 1) << 1) + (byteIndex ^ 1);
                    int joinCommon = joinState & 0x61;
                    int joinRest = (joinState | 0x61) & ~joinCommon;
                    int joinCarry = -(-(joinCommon << 1));
                    phase = (((joinRest | joinCarry) << 1) - (joinRest ^ joinCarry)) % 128;
                    continue;
                }
                try {
                    // Stores the masked address at offset 0 of the new 8-byte block, which is then
                    // returned to the caller, who owns it.
                    Object[] args = new Object[2];
                    args[1] = result;
                    args[0] = 0L;
                    Class[] types = {longClass, longClass};
                    NativeMemory.class.getMethod("setLong", types).invoke(memory, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                state = (phase + 69) % 128;
                return memory;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Same byte scrambling as newPointerBuffer, with another starting key and key schedule.
    private NativeMemory newIntBuffer(long address) {
        try {
            Class<Long> longType;
            NativeMemory memory = new NativeMemory(Native.getNativeSize(longType = long.class));
            byte[] data = new byte[Native.getNativeSize(longType) / Native.getNativeSize(byte.class)];
            int entryState = state;
            phase = ((entryState ^ 0x6d) + ((entryState & 0x6d) << 1)) % 128;
            int i = 0;
            while (i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int splitState = state;
                int splitCommon = splitState & 0x39;
                int splitUnion = -(-(splitState | 0x39));
                int splitPhase = ((splitCommon & splitUnion) + (splitUnion | splitCommon)) % 128;
                phase = splitPhase;
                int shift = i * 8;
                // The same little-endian split as newPointerBuffer.
                data[i] = (byte) (int) ((255L << shift & address) >> shift);
                i++;
                int stepCommon = splitPhase & 0x3d;
                int stepUnion = splitPhase | 0x3d;
                state = (((stepCommon | stepUnion) << 1) - (stepCommon ^ stepUnion)) % 128;
            }
            int splitDone = state;
            phase = ((splitDone & 0x45) + (splitDone | 0x45)) % 128;
            // A different starting key; its low byte is 103 (0x67), which masks slot 0.
            int key = 1875572839;
            int j = 0;
            while (j < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int keyPhase = phase;
                int keyCommon = keyPhase & 0x41;
                int keyDoubled = (keyPhase ^ 0x41 | keyCommon) << 1;
                int keyNegated = -((keyPhase | 0x41) & ~keyCommon);
                state = ((keyDoubled & keyNegated) + (keyNegated | keyDoubled)) % 128;
                byte original = data[j];
                byte keyByte = (byte) (key & 0xff);
                int shared = original & keyByte;
                // With shared = original & keyByte, (original ^ keyByte | shared) & ~shared is
                // again original ^ keyByte.
                data[j] = (byte) ((original ^ keyByte | shared) & ~shared);
                Class<Integer> intType = int.class;
                int leftPart = key << j % (Native.getNativeSize(intType) * 8);
                int intBits = Native.getNativeSize(intType) * 8;
                int allOnesDoubled = (~intBits | intBits) << 1;
                int bitsPlusOne = -~intBits;
                // allOnesDoubled is -2 and bitsPlusOne is 33, so the shift is -2 + 33 - j % 32 =
                // 31 - j % 32; the shift operator binds more loosely than the subtractions.
                int rightPart = key >>> ((allOnesDoubled | bitsPlusOne) << 1) - (bitsPlusOne ^ allOnesDoubled) - j % (Native.getNativeSize(intType) * 8);
                // (r & l | l ^ r) is l | r; as in newPointerBuffer, the unmasked byte feeds the
                // next key.
                key = (rightPart & leftPart | leftPart ^ rightPart) * ~(original & 0xff);
                // Adding 2 and then computing 2j + ~j (which is j - 1) gives a net step of one.
                j += 2;
                j = (j << 1) + ~j;
                int loopPhase = phase;
                state = ((loopPhase & 0x2d) + (loopPhase | 0x2d)) % 128;
            }
            state = (-2 - ~(phase + 38)) % 128;
            long value = 0L;
            int byteIndex = 0;
            while (true) {
                Class<Long> longClass = long.class;
                if (byteIndex < Native.getNativeSize(longClass) / Native.getNativeSize(byte.class)) {
                    int joinPhase = phase;
                    // Rejoins the masked bytes little-endian, masking each with 0xff so sign bits
                    // do not spread.
                    value |= (long) (data[byteIndex] & 0xff) << byteIndex * 8;
                    // raised is byteIndex + 32, and the final line yields raised + ~0x1e = raised
                    // - 31, so byteIndex grows by one.
                    int raised = (byteIndex & 0x20) + (byteIndex | 0x20);
                    int masked = raised & ~0x1e;
                    int doubled = (raised ^ 0xffffffe1 | masked) << 1;
                    int negated = -((raised | 0xffffffe1) & ~masked);
                    byteIndex = ((doubled | negated) << 1) - (doubled ^ negated);
                    state = (joinPhase + 105) % 128;
                    continue;
                }
                try {
                    Object[] args = new Object[2];
                    args[1] = value;
                    args[0] = 0L;
                    Class[] types = {longClass, longClass};
                    NativeMemory.class.getMethod("setLong", types).invoke(memory, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int exitState = state;
                int exitSum = (exitState & 9) + (exitState | 9);
                phase = exitSum % 128;
                if (exitSum % 2 != 0) {
                    throw null;
                }
                return memory;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Rebuilds the readBuffer chain for a payload of capacity bytes: readBuffer, then writeBuffer
     * pointing into it, then scratchBuffer holding writeBuffer's masked address. The order matters
     * because each step reads the address of the block built just before it, so scratchBuffer
     * always describes the current writeBuffer.
     */
    public void setCapacity(int capacity) {
        try {
            int entryPhase = phase;
            int entrySum = ((entryPhase ^ 7 | entryPhase & 7) << 1) - ~-(~entryPhase & 7 | entryPhase & ~7) - 1;
            int entryState = entrySum % 128;
            state = entryState;
            released: {
                if (entrySum % 2 == 0) {
                    this.position = capacity;
                    NativeMemory previous = this.readBuffer;
                    int trap = 92 / 0;
                    if (previous == null) {
                        break released;
                    }
                } else {
                    this.position = capacity;
                    if (this.readBuffer == null) {
                        break released;
                    }
                }
                int disposeSum = ((entryState | 0x5a) << 1) - (entryState ^ 0x5a) - 1;
                phase = disposeSum % 128;
                int disposeParity = disposeSum % 2;
                disposedOdd: {
                    // The finally block clears the field even if dispose throws, so no reference
                    // to freed memory stays behind.
                    try {
                        if (disposeParity != 0) {
                            this.readBuffer.dispose();
                            break disposedOdd;
                        }
                        this.readBuffer.dispose();
                    } finally {
                        this.readBuffer = null;
                    }
                    break released;
                }
                int fault = 35 / 0;
            }
            int scaled;
            int padding;
            // Reduces to 2(s | p) - (s ^ p), which equals s + p, giving capacity + byteSize bytes:
            // capacity 10 gives 95 bytes, and an empty payload still gets 85.
            this.readBuffer = new NativeMemory((((scaled = Native.getNativeSize(byte.class) * capacity) | (padding = -(-byteSize))) << 1) - ~-(padding & ~scaled | ~padding & scaled)
                    - 1);
            NativeMemory oldWrite = this.writeBuffer;
            // The old holder is freed before the replacement is allocated; the replacement is made
            // even on the first call, when no holder existed.
            if (oldWrite != null) {
                int writePhase = phase;
                state = ((writePhase & ~0x77 | ~writePhase & 0x77) - ~-(-((writePhase & 0x77) << 1)) - 1) % 128;
                try {
                    oldWrite.dispose();
                } finally {
                    this.writeBuffer = null;
                }
                int writeDone = phase;
                int writeCommon = writeDone & 0x21;
                state = (((writeDone | 0x21) & ~writeCommon) - ~-(-(writeCommon << 1)) - 1) % 128;
            }
            Class<Long> longType;
            // Assigns the field and keeps a local alias for the setPointer call below.
            NativeMemory pointerHolder = this.writeBuffer = new NativeMemory(Native.getNativeSize(longType = long.class));
            NativeMemory source = this.readBuffer;
            long sourceAddress;
            try {
                Object[] args = {source};
                // Pointer.nativeValue returns the raw address of the readBuffer allocated above.
                sourceAddress = (Long) Class.forName("com.sun.jna.Pointer")
                        .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Adding pointerBase makes the stored pointer aim at the payload, 66 bytes into
            // readBuffer, not at the start of the block.
            long pointer = sourceAddress + pointerBase;
            Object target;
            try {
                Object[] args = {pointer};
                // Builds a JNA Pointer for that raw address through its long constructor, via
                // reflection.
                target = Class.forName("com.sun.jna.Pointer").getDeclaredConstructor(longType).newInstance(args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = new Object[2];
                args[1] = target;
                args[0] = 0L;
                Class[] types = {longType, Class.forName("com.sun.jna.Pointer")};
                // Writes the pointer at offset 0 of writeBuffer, which is the only content of that
                // block.
                NativeMemory.class.getMethod("setPointer", types).invoke(pointerHolder, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // scratchBuffer has to be rebuilt because it holds writeBuffer's address, which
            // changed when writeBuffer was reallocated above.
            NativeMemory oldScratch = this.scratchBuffer;
            if (oldScratch != null) {
                int scratchState = state;
                int scratchCommon = scratchState & 0x6b;
                int scratchDoubled = (scratchState ^ 0x6b | scratchCommon) << 1;
                int scratchNegated = -((scratchState | 0x6b) & ~scratchCommon);
                phase = ((scratchDoubled ^ scratchNegated) + ((scratchNegated & scratchDoubled) << 1)) % 128;
                try {
                    oldScratch.dispose();
                } finally {
                    this.scratchBuffer = null;
                }
                int scratchDone = phase;
                int doneCommon = scratchDone & 0x63;
                int doneUnion = scratchDone | 0x63;
                state = ((doneCommon & doneUnion) + (doneUnion | doneCommon)) % 128;
            }
            NativeMemory holder = this.writeBuffer;
            long holderAddress;
            try {
                Object[] args = {holder};
                holderAddress = (Long) Class.forName("com.sun.jna.Pointer")
                        .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // newLongBuffer returns a new block holding the XOR-masked holder address; readInt
            // later hands this block to the native call.
            this.scratchBuffer = newLongBuffer(holderAddress);
            phase = (state + 39) % 128;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Rebuilds the dataBuffer chain for length bytes in the same order as setCapacity: dataBuffer,
     * then pointerBuffer aimed at dataBuffer + pointerOffset, then lengthBuffer holding
     * pointerBuffer's address scrambled by newIntBuffer.
     */
    public void allocate(int length) {
        try {
            int entryPhase = phase;
            int entryState = ((entryPhase & 0x7c) + (entryPhase | 0x7c) - 1) % 128;
            state = entryState;
            this.length = length;
            NativeMemory oldData = this.dataBuffer;
            if (oldData != null) {
                int doubled = (entryState ^ 0xd | entryState & 0xd) << 1;
                int negated = -(~entryState & 0xd | entryState & ~0xd);
                int disposeSum = ((doubled | negated) << 1) - (negated ^ doubled);
                phase = disposeSum % 128;
                int disposeParity = disposeSum % 2;
                disposed: {
                    // Clears dataBuffer in the finally block so that a dispose that throws cannot
                    // leave the freed block referenced.
                    try {
                        if (disposeParity == 0) {
                            oldData.dispose();
                            break disposed;
                        }
                        oldData.dispose();
                    } finally {
                        this.dataBuffer = null;
                    }
                    throw null;
                }
                int dataState = state;
                phase = ((dataState & ~0x3f | ~dataState & 0x3f) - ~((dataState & 0x3f) << 1) - 1) % 128;
            }
            int scaled;
            int padding;
            int common;
            int union;
            // common is scaled & padding and union is scaled | padding; (common ^ union) + ((union
            // & common) << 1) is common + union, which equals scaled + padding. So the size is
            // length + 151, and length 10 gives 161 bytes.
            this.dataBuffer = new NativeMemory(((common = (scaled = Native.getNativeSize(byte.class) * length) & (padding = -(-intOffset)))
                    ^ (union = -(-(padding ^ scaled | common)))) + ((union & common) << 1));
            NativeMemory oldPointer = this.pointerBuffer;
            if (oldPointer != null) {
                int pointerPhase = phase;
                int pointerUnion = pointerPhase | 0x5f;
                int pointerDoubled = pointerUnion << 1;
                int pointerNegated = -(~(pointerPhase & 0x5f) & pointerUnion);
                state = ((pointerDoubled ^ pointerNegated) + ((pointerNegated & pointerDoubled) << 1)) % 128;
                try {
                    oldPointer.dispose();
                } finally {
                    this.pointerBuffer = null;
                }
                int pointerState = state;
                int stateDoubled = (pointerState | 0x4f) << 1;
                int stateNegated = -(~pointerState & 0x4f | pointerState & ~0x4f);
                phase = (((stateDoubled | stateNegated) << 1) - (stateNegated ^ stateDoubled)) % 128;
            }
            Class<Long> longType;
            NativeMemory pointerHolder = this.pointerBuffer = new NativeMemory(Native.getNativeSize(longType = long.class));
            NativeMemory source = this.dataBuffer;
            long sourceAddress;
            try {
                Object[] args = {source};
                sourceAddress = (Long) Class.forName("com.sun.jna.Pointer")
                        .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // The pointer aims 100 bytes into dataBuffer, where writeAt places its payload.
            long pointer = sourceAddress + pointerOffset;
            Object target;
            try {
                Object[] args = {pointer};
                target = Class.forName("com.sun.jna.Pointer").getDeclaredConstructor(longType).newInstance(args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = new Object[2];
                args[1] = target;
                args[0] = 0L;
                Class[] types = {longType, Class.forName("com.sun.jna.Pointer")};
                NativeMemory.class.getMethod("setPointer", types).invoke(pointerHolder, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // lengthBuffer depends on pointerBuffer's new address, so it is replaced only after
            // pointerBuffer.
            NativeMemory oldLength = this.lengthBuffer;
            if (oldLength != null) {
                int lengthState = state;
                phase = (((lengthState | 0x68) << 1) - (lengthState ^ 0x68) - 1) % 128;
                try {
                    oldLength.dispose();
                } finally {
                    this.lengthBuffer = null;
                }
                state = (phase + 67) % 128;
            }
            NativeMemory holder = this.pointerBuffer;
            long holderAddress;
            try {
                Object[] args = {holder};
                holderAddress = (Long) Class.forName("com.sun.jna.Pointer")
                        .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Unlike scratchBuffer, this holder gets newIntBuffer's per-byte keyed scrambling
            // rather than a single XOR.
            this.lengthBuffer = newIntBuffer(holderAddress);
            int exitState = state;
            int exitSum = (exitState & ~3 | ~exitState & 3) + ((exitState & 3) << 1);
            phase = exitSum % 128;
            if (exitSum % 2 != 0) {
                throw null;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Resizes the dataBuffer chain to data.length and copies all of data into dataBuffer at offset
     * pointerOffset; both parity branches do the same work. data must be non-null, since its
     * length is read before any copy.
     */
    public void writeAt(byte[] data) throws IOException {
        try {
            int entryState = state;
            int common = entryState & 0x1b;
            int union = entryState ^ 0x1b | common;
            int entrySum = (common ^ union) + ((union & common) << 1);
            phase = entrySum % 128;
            int parity = entrySum % 2;
            Class byteArrayType = byte[].class;
            if (parity != 0) {
                // allocate runs first so that dataBuffer is always sized for this array; a longer
                // array on a later call gets a new, larger block rather than the old one.
                this.allocate(data.length);
                NativeMemory target = this.dataBuffer;
                // -(-pointerOffset) is pointerOffset, 100.
                long offset = -(-pointerOffset);
                int length = data.length;
                try {
                    // Arguments for Memory.write(offset, array, index, count), looked up with
                    // parameter types long, byte[], int, int; index 0 and count data.length copy
                    // the whole array.
                    Object[] args = new Object[4];
                    args[3] = length;
                    args[2] = 0;
                    args[1] = data;
                    args[0] = offset;
                    Class[] types = new Class[4];
                    types[0] = long.class;
                    types[1] = byteArrayType;
                    types[3] = types[2] = int.class;
                    NativeMemory.class.getMethod("write", types).invoke(target, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            } else {
                this.allocate(data.length);
                NativeMemory target = this.dataBuffer;
                // Four negations cancel, leaving pointerOffset.
                long offset = -(-(-(-pointerOffset)));
                int length = data.length;
                try {
                    Object[] args = new Object[4];
                    args[3] = length;
                    args[2] = 0;
                    args[1] = data;
                    args[0] = offset;
                    Class[] types = new Class[4];
                    types[0] = long.class;
                    types[1] = byteArrayType;
                    types[3] = types[2] = int.class;
                    NativeMemory.class.getMethod("write", types).invoke(target, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Fills data in place with data.length bytes read from dataBuffer at offset pointerOffset; the
     * block is not resized here, so the array length is not matched to the last allocate. Throws
     * IOException when no dataBuffer exists.
     */
    public void readAt(byte[] data) throws IOException {
        try {
            int entryPhase = phase;
            int common = entryPhase & 0x67;
            int entrySum = ((entryPhase ^ 0x67 | common) << 1) - ((entryPhase | 0x67) & ~common);
            state = entrySum % 128;
            if (entrySum % 2 == 0) {
                throw null;
            }
            NativeMemory source = this.dataBuffer;
            if (source == null) {
                // The message text comes from decodeString, like the other error messages; intern
                // returns the pooled copy.
                throw new IOException(decodeString(1938857501, (short) 0, -2070608677, (byte) -55, -27).intern());
            }
            int base = pointerOffset;
            // (base << 1) - base is base, so the read starts at offset 100, where writeAt put the
            // payload.
            long offset = (base << 1) - base;
            int length = data.length;
            try {
                Object[] args = new Object[4];
                args[3] = length;
                args[2] = 0;
                args[1] = data;
                args[0] = offset;
                Class[] types = new Class[4];
                types[0] = long.class;
                types[1] = byte[].class;
                types[3] = types[2] = int.class;
                NativeMemory.class.getMethod("read", types).invoke(source, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int exitState = state;
            phase = (((exitState | 0x47) << 1) - (exitState ^ 0x47)) % 128;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Sizes the readBuffer chain for data.length through setCapacity, then copies all of data into
     * readBuffer at offset pointerBase. This also refreshes scratchBuffer, one of the two holders
     * readInt requires.
     */
    public void write(byte[] data) throws IOException {
        try {
            int entryPhase = phase;
            int doubled = (entryPhase | 0x61) << 1;
            int negated = -(~entryPhase & 0x61 | entryPhase & ~0x61);
            state = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
            this.setCapacity(data.length);
            NativeMemory target = this.readBuffer;
            int base = pointerBase;
            // Equals pointerBase, 66.
            long offset = (base << 1) - base;
            int length = data.length;
            try {
                Object[] args = new Object[4];
                args[3] = length;
                args[2] = 0;
                args[1] = data;
                args[0] = offset;
                Class[] types = new Class[4];
                types[0] = long.class;
                types[1] = byte[].class;
                types[3] = types[2] = int.class;
                NativeMemory.class.getMethod("write", types).invoke(target, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int exitState = state;
            int exitSum = ((exitState | 0x4a) << 1) - (exitState ^ 0x4a);
            phase = (~exitSum + (exitSum << 1)) % 128;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Fills data in place from readBuffer at offset pointerBase, reading data.length bytes. Throws
     * IOException when readBuffer is null, as before the first write or after releaseReadBuffers.
     */
    public void read(byte[] data) throws IOException {
        try {
            int entryPhase = phase;
            int entrySum = ((entryPhase | 0x4c) << 1) - (entryPhase ^ 0x4c) - 1;
            state = entrySum % 128;
            if (entrySum % 2 == 0) {
                throw null;
            }
            NativeMemory source = this.readBuffer;
            if (source == null) {
                throw new IOException(decodeString(1938857460, (short) 0, -2070608677, (byte) -39, -27).intern());
            }
            int base = pointerBase;
            // 2b - (b - 1) - 1 reduces to b, so the offset is 66.
            long offset = (base << 1) - ~-base - 1;
            int length = data.length;
            try {
                Object[] args = new Object[4];
                args[3] = length;
                args[2] = 0;
                args[1] = data;
                args[0] = offset;
                Class[] types = new Class[4];
                types[0] = long.class;
                types[1] = byte[].class;
                types[3] = types[2] = int.class;
                NativeMemory.class.getMethod("read", types).invoke(source, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            phase = (state + 31) % 128;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Hands the prepared buffers to the native library and reads back its int result.
    public int readInt() throws IOException {
        try {
            int entrySum = phase + 51;
            int entryState = entrySum % 128;
            state = entryState;
            // The native call is reached only when both scratchBuffer and lengthBuffer are set,
            // which needs write and writeAt to have run since the last release. The IOException at
            // the end covers a missing holder.
            ready: {
                if (entrySum % 2 == 0) {
                    NativeMemory scratch = this.scratchBuffer;
                    int trap = 35 / 0;
                    if (scratch == null) {
                        break ready;
                    }
                } else if (this.scratchBuffer == null) {
                    break ready;
                }
                // lengthBuffer is the second precondition; scratchBuffer was checked above.
                if (this.lengthBuffer != null) {
                    int checkedState = ((phase = ((entryState ^ 0x67) - ~((entryState & 0x67) << 1) - 1) % 128) + 7) % 128;
                    state = checkedState;
                    NativeMemory oldInt = this.intBuffer;
                    if (oldInt != null) {
                        phase = (((checkedState | 0x34) << 1) - (checkedState ^ 0x34) - 1) % 128;
                        try {
                            oldInt.dispose();
                        } finally {
                            this.intBuffer = null;
                        }
                        int intPhase = phase;
                        int intCommon = intPhase & 0x17;
                        int intUnion = intPhase ^ 0x17 | intCommon;
                        state = (((intCommon | intUnion) << 1) - (intUnion ^ intCommon)) % 128;
                    }
                    int nativeSize;
                    int padding;
                    int common;
                    // Reduces to (n & p) + (n | p) = n + p, which is 4 + 143 = 147 bytes.
                    this.intBuffer = new NativeMemory((common = (nativeSize = Native.getNativeSize(int.class)) & (padding = -(-shortOffset)))
                            + (nativeSize ^ padding | common));
                    NativeMemory oldLong = this.longBuffer;
                    if (oldLong != null) {
                        int longState = state;
                        int longCommon = longState & 0x3b;
                        int longUnion = -(-(longState ^ 0x3b | longCommon));
                        phase = (((longCommon | longUnion) << 1) - (longUnion ^ longCommon)) % 128;
                        try {
                            oldLong.dispose();
                        } finally {
                            this.longBuffer = null;
                        }
                        int longPhase = phase;
                        int phaseCommon = longPhase & 0xf;
                        int phaseUnion = longPhase ^ 0xf | phaseCommon;
                        state = ((phaseCommon ^ phaseUnion) + ((phaseUnion & phaseCommon) << 1)) % 128;
                    }
                    Class<Long> longType;
                    // longBuffer receives a pointer to intBuffer + longOffset, 96 bytes in.
                    NativeMemory pointerHolder = this.longBuffer = new NativeMemory(Native.getNativeSize(longType = long.class));
                    NativeMemory source = this.intBuffer;
                    long sourceAddress;
                    try {
                        Object[] args = {source};
                        sourceAddress = (Long) Class.forName("com.sun.jna.Pointer")
                                .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    long pointer = sourceAddress + longOffset;
                    Object target;
                    try {
                        Object[] args = {pointer};
                        target = Class.forName("com.sun.jna.Pointer").getDeclaredConstructor(longType).newInstance(args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    try {
                        Object[] args = new Object[2];
                        args[1] = target;
                        args[0] = 0L;
                        Class[] types = {longType, Class.forName("com.sun.jna.Pointer")};
                        NativeMemory.class.getMethod("setPointer", types).invoke(pointerHolder, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // tempBuffer encodes longBuffer's address, so it is replaced only after
                    // longBuffer has been rebuilt.
                    NativeMemory oldTemp = this.tempBuffer;
                    if (oldTemp != null) {
                        int tempPhase = phase;
                        int tempFlipped = tempPhase & ~0x41 | ~tempPhase & 0x41;
                        int tempCarry = (tempPhase & 0x41) << 1;
                        state = (((tempFlipped | tempCarry) << 1) - (tempCarry ^ tempFlipped)) % 128;
                        try {
                            oldTemp.dispose();
                        } finally {
                            this.tempBuffer = null;
                        }
                        int tempState = state;
                        int tempCommon = tempState & 0x15;
                        phase = (tempCommon + (tempState ^ 0x15 | tempCommon)) % 128;
                    }
                    NativeMemory holder = this.longBuffer;
                    long holderAddress;
                    try {
                        Object[] args = {holder};
                        holderAddress = (Long) Class.forName("com.sun.jna.Pointer")
                                .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // Scrambles longBuffer's address with newPointerBuffer and keeps the block in
                    // tempBuffer so it can be freed later.
                    NativeMemory keyed = this.tempBuffer = newPointerBuffer(holderAddress);
                    // The native method receives tempBuffer, scratchBuffer and lengthBuffer in
                    // that order. Each holds a masked address of a pointer block, and those blocks
                    // lead to intBuffer + 96, readBuffer + 66 and dataBuffer + 100 respectively.
                    SharedCall3C.INSTANCE._24ksh12t63KSkoYpzB5cnh(keyed, this.scratchBuffer, this.lengthBuffer);
                    NativeMemory resultSource = this.intBuffer;
                    // The result is read at offset 96 of intBuffer, the spot the pointer in
                    // longBuffer addresses; getInt is called by reflection and its Integer is
                    // unboxed.
                    long resultOffset = longOffset;
                    int resultValue;
                    try {
                        Object[] args = {resultOffset};
                        Class[] types = {longType};
                        resultValue = (Integer) NativeMemory.class.getMethod("getInt", types).invoke(resultSource, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    int exitState = state;
                    phase = ((exitState & ~0x75 | ~exitState & 0x75) + ((exitState & 0x75) << 1)) % 128;
                    return resultValue;
                }
            }
            // Reached only when one of the two required holders is missing.
            throw new IOException(decodeString(1938857541, (short) 0, -2070608677, (byte) -24, -27).intern());
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Frees readBuffer, writeBuffer and scratchBuffer in that order, skipping nulls; each field is
     * set to null in a finally block, so it is cleared even if dispose throws. Afterwards read
     * throws IOException and readInt fails until write runs again.
     */
    public void releaseReadBuffers() {
        int entryState = state;
        int common = entryState & 0x2b;
        int entrySum = common - ~-(-(entryState ^ 0x2b | common)) - 1;
        phase = entrySum % 128;
        int readParity = entrySum % 2;
        readReleased: {
            readOdd: {
                try {
                    if (readParity != 0) {
                        if (this.readBuffer != null) this.readBuffer.dispose();
                        break readOdd;
                    }
                    if (this.readBuffer != null) this.readBuffer.dispose();
                } finally {
                    this.readBuffer = null;
                }
                break readReleased;
            }
            int trap = 14 / 0;
        }
        int writeState = state;
        int writeCommon = writeState & 0x35;
        int writeUnion = writeState ^ 0x35 | writeCommon;
        int writeSum = (writeCommon ^ writeUnion) + ((writeUnion & writeCommon) << 1);
        phase = writeSum % 128;
        int writeParity = writeSum % 2;
        writeReleased: {
            try {
                if (writeParity == 0) {
                    if (this.writeBuffer != null) this.writeBuffer.dispose();
                    break writeReleased;
                }
                if (this.writeBuffer != null) this.writeBuffer.dispose();
            } finally {
                this.writeBuffer = null;
            }
            throw null;
        }
        int scratchState = state;
        int scratchSum = (scratchState & ~0x3b | ~scratchState & 0x3b) - ~-(-((scratchState & 0x3b) << 1)) - 1;
        phase = scratchSum % 128;
        int scratchParity = scratchSum % 2;
        scratchReleased: {
            scratchOdd: {
                try {
                    if (scratchParity != 0) {
                        if (this.scratchBuffer != null) this.scratchBuffer.dispose();
                        break scratchOdd;
                    }
                    if (this.scratchBuffer != null) this.scratchBuffer.dispose();
                } finally {
                    this.scratchBuffer = null;
                }
                break scratchReleased;
            }
            int trap = 50 / 0;
        }
        int exitState = state;
        int exitCommon = exitState & 9;
        phase = (((exitState | 9) & ~exitCommon) - ~-(-(exitCommon << 1)) - 1) % 128;
    }

    /**
     * Frees dataBuffer, pointerBuffer and lengthBuffer the same way; afterwards readAt throws
     * IOException and readInt fails until writeAt rebuilds the chain.
     */
    public void releaseDataBuffers() {
        int entryPhase = phase;
        int entrySum = ((entryPhase | 0x1c) << 1) - (entryPhase ^ 0x1c) - 1;
        state = entrySum % 128;
        int dataParity = entrySum % 2;
        dataReleased: {
            dataEven: {
                try {
                    if (dataParity == 0) {
                        if (this.dataBuffer != null) this.dataBuffer.dispose();
                        break dataEven;
                    }
                    if (this.dataBuffer != null) this.dataBuffer.dispose();
                } finally {
                    this.dataBuffer = null;
                }
                break dataReleased;
            }
            int trap = 15 / 0;
        }
        int pointerState = state;
        int pointerCommon = pointerState & 0x1b;
        int pointerSum = pointerCommon + (pointerState ^ 0x1b | pointerCommon);
        phase = pointerSum % 128;
        int pointerParity = pointerSum % 2;
        pointerReleased: {
            pointerOdd: {
                try {
                    if (pointerParity != 0) {
                        if (this.pointerBuffer != null) this.pointerBuffer.dispose();
                        break pointerOdd;
                    }
                    if (this.pointerBuffer != null) this.pointerBuffer.dispose();
                } finally {
                    this.pointerBuffer = null;
                }
                break pointerReleased;
            }
            int trap = 13 / 0;
        }
        phase = (state + 11) % 128;
        try {
            // lengthBuffer has the same null check and finally block as the others, without a
            // parity branch.
            if (this.lengthBuffer != null) this.lengthBuffer.dispose();
        } finally {
            this.lengthBuffer = null;
        }
        int exitState = state;
        int exitCommon = exitState & 1;
        int exitPhase = (((exitState ^ 1 | exitCommon) << 1) - ((exitState | 1) & ~exitCommon)) % 128;
        phase = exitPhase;
        int phaseCommon = exitPhase & 0x73;
        int phaseUnion = exitPhase ^ 0x73 | phaseCommon;
        state = ((phaseCommon ^ phaseUnion) + ((phaseCommon & phaseUnion) << 1)) % 128;
    }

    /**
     * Frees intBuffer, longBuffer and tempBuffer, the blocks readInt builds; readInt allocates
     * fresh ones on its next call, so this returns their memory before then.
     */
    public void releaseIntBuffers() {
        int entryPhase = phase;
        int doubled = (entryPhase ^ 0x69 | entryPhase & 0x69) << 1;
        int negated = -(~entryPhase & 0x69 | entryPhase & ~0x69);
        int entrySum = ((doubled | negated) << 1) - (negated ^ doubled);
        state = entrySum % 128;
        int intParity = entrySum % 2;
        intReleased: {
            try {
                if (intParity != 0) {
                    if (this.intBuffer != null) this.intBuffer.dispose();
                    break intReleased;
                }
                if (this.intBuffer != null) this.intBuffer.dispose();
            } finally {
                this.intBuffer = null;
            }
            throw null;
        }
        int longPhase = phase;
        int longCommon = longPhase & 0x55;
        int longUnion = longPhase ^ 0x55 | longCommon;
        int longSum = (longCommon ^ longUnion) + ((longUnion & longCommon) << 1);
        state = longSum % 128;
        int longParity = longSum % 2;
        longReleased: {
            longEven: {
                try {
                    if (longParity == 0) {
                        if (this.longBuffer != null) this.longBuffer.dispose();
                        break longEven;
                    }
                    if (this.longBuffer != null) this.longBuffer.dispose();
                } finally {
                    this.longBuffer = null;
                }
                break longReleased;
            }
            int trap = 97 / 0;
        }
        state = (phase + 19) % 128;
        try {
            if (this.tempBuffer != null) this.tempBuffer.dispose();
        } finally {
            this.tempBuffer = null;
        }
        int exitState = state;
        int exitCommon = exitState & 0x2b;
        int exitUnion = exitState ^ 0x2b | exitCommon;
        phase = (((exitCommon | exitUnion) << 1) - (exitCommon ^ exitUnion)) % 128;
        int exitSum = exitState + 113;
        phase = exitSum % 128;
        if (exitSum % 2 != 0) {
            int trap = 40 / 0;
        }
    }

    /**
     * Runs the three release methods in a fixed order: the read chain, then the data chain, then
     * the result chain. Each checks for null before dispose, so fields that are already null are
     * skipped.
     */
    public void releaseAll() {
        int entryPhase = phase;
        int common = entryPhase & 0xd;
        int rest = (entryPhase | 0xd) & ~common;
        int carry = common << 1;
        int entrySum = (rest & carry) + (rest | carry);
        state = entrySum % 128;
        int parity = entrySum % 2;
        this.releaseReadBuffers();
        this.releaseDataBuffers();
        this.releaseIntBuffers();
        if (parity == 0) {
            throw null;
        }
        int exitPhase = phase;
        int flipped = exitPhase & ~0xb | ~exitPhase & 0xb;
        int exitCarry = (exitPhase & 0xb) << 1;
        state = (((flipped | exitCarry) << 1) - (exitCarry ^ flipped)) % 128;
    }

    /**
     * Invoked by the garbage collector before it reclaims the object; delegates to releaseAll so
     * native blocks the instance still holds are freed.
     */
    @Override
    public void finalize() {
        int entryPhase = phase;
        int doubled = (entryPhase ^ 0x47 | entryPhase & 0x47) << 1;
        int negated = -(~entryPhase & 0x47 | entryPhase & ~0x47);
        int entrySum = ((doubled | negated) << 1) - (negated ^ doubled);
        state = entrySum % 128;
        int parity = entrySum % 2;
        this.releaseAll();
        if (parity == 0) {
            throw null;
        }
        int exitState = state;
        int flipped = exitState & ~0x17 | ~exitState & 0x17;
        int carry = -(-((exitState & 0x17) << 1));
        int exitSum = (flipped ^ carry) + ((carry & flipped) << 1);
        phase = exitSum % 128;
        if (exitSum % 2 != 0) {
            throw null;
        }
    }

    /**
     * Casting to a type variable erases to a plain throw, so checked exceptions escape methods
     * that do not declare them. It never returns normally; the RuntimeException return type only
     * lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw  (T)throwable;
    }

    static {
        // The counter starts at 1 before any method steps it.
        state = 1;
        // Must precede decodeString, which reads tableBytes, tableOffset, tableBase and xorKey;
        // with tableBytes still null it would index the unset tableShorts.
        initTables();
        // new String makes a distinct copy of the interned result.
        decodedName = new String(decodeString(1938857591, (short)0, -2070608691, (byte)21, -27).intern());
        // Layout constants read by the instance methods when sizing blocks and placing payloads
        // and pointers.
        byteSize = 85;
        pointerBase = 66;
        intOffset = 151;
        pointerOffset = 100;
        shortOffset = 143;
        longOffset = 96;
        int current = phase;
        int next = ((current | 0x6c) << 1) - (current ^ 0x6c) - 1;
        state = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    /**
     * Public and static, so calling it again resets the table and the three decodeString
     * parameters to these same values.
     */
    public static void initTables() {
        tableBytes = new byte[]{15, -40, -40, -48, -38, -97, 98, 50, -56, -49, 56, -44, 38, -39, 40, -22, 4, 40, 34, -18, 56, 52, -54, 36, -36, 50, 38, -1, 2, -42, 43, -118, 109, -39, -46,         39, -102, 117, -40, 39, -47, 14, -56, -56, -64, -54, -113, 114, 34, -40, -33, 40, -60, 54, -55, 56, -6, 20, 56, 50, -2, 6, -51, 54, -40, 34, 54, -17, 18, -58, 59, -102, 125, -55, -62, 55, -118, 101, -56, 55, -63, 24, -23, -23, -31, -21, -82, 69, -25, 29, -17, 28, -25, 16, -91, 90, 23, -18, 29, -5, 7, -7, 29, -31, 22, -23, -84, 69, -23, -27, 25, -25, 16, -28, 7, -7, 25, -72, 92, -24, -29, -87, 92, -24, -29, 22, -85, 68, -23, 22, -32, -3, -17, 30, 59, -26, -35, 31, 2, -1, 17, 13, 29, 13, -24, -41, 87, 20, -36, -32, 29, 34, 23, -58};
        // tableOffset adjusts lengths, tableBase is added to each offset argument to index
        // tableBytes, and xorKey offsets the first character.
        tableOffset = 26;
        tableBase = -1938857460;
        xorKey = 2070608786;
    }

    /**
     * JNA Memory subclass used for every block here; being an inner class, each instance is
     * created through, and tied to, the NativeBuffer that made it.
     */
    public class NativeMemory extends Memory {
        /**
         * Not read by the code in this class.
         */
        private static int decodeShift;
        /**
         * Step table for decodeName, set by the nested initTables.
         */
        private static byte[] keyBytes = null;
        /**
         * Overwritten by each dispose call with the step value it computes.
         */
        private static int alignment;
        /**
         * Read by dispose to choose its branch; the static block sets it to 1.
         */
        private static int mask;

        static {
            initTables();
            alignment = 0;
            mask = 1;
        }

        /**
         * Memory(size) allocates size bytes of native memory at construction.
         */
        public NativeMemory(long size) {
            super(size);
        }

        /**
         * Produces 8 - 2 * lengthSeed bytes. The first is 2 * valueSeed + 104, and each later byte
         * adds the next keyBytes entry plus 3, starting from index 4 - 3 * indexSeed.
         */
        private static String decodeName(byte lengthSeed, byte valueSeed, byte indexSeed) {
            byte[] table = keyBytes;
            int targetLength = 8 - lengthSeed * 2;
            int readIndex = 4 - indexSeed * 3;
            int fillValue = valueSeed * 2 + 104;
            byte[] decoded = new byte[targetLength];
            int writeIndex;
            if (table == null) {
                int previousIndex = readIndex;
                writeIndex = 0;
                readIndex++;
                fillValue = fillValue + previousIndex + 3;
            } else {
                writeIndex = 0;
            }
            while (true) {
                decoded[writeIndex] = (byte) fillValue;
                if (++writeIndex == targetLength) {
                    // new String(bytes, 0) uses each byte as the low 8 bits of a char with high
                    // byte 0, so no charset is involved.
                    return new String(decoded, 0);
                }
                byte step = table[readIndex];
                readIndex++;
                fillValue = fillValue + step + 3;
            }
        }

        /**
         * Frees the native block through Memory.dispose and records a step value in alignment; any
         * failure is rethrown unchecked through sneakyThrow.
         */
        @Override
        public void dispose() {
            try {
                int current = mask;
                // With mask at its initial 1, this gives (1 ^ 0x48) + 0 - 1 = 72.
                int next = (current ^ 0x48) + ((current & 0x48) << 1) - 1;
                alignment = next % 128;
                int parity = next % 2;
                super.dispose();
                if (parity != 0) {
                    try {
                        Class<Object> objectType = Object.class;
                        byte seed = (byte) 0;
                        byte sameSeed = (byte) seed;
                        ((Integer) objectType.getMethod(decodeName(seed, sameSeed, (byte) sameSeed), null).invoke(null, null)).intValue();
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        /**
         * Runs from NativeMemory's static block, so keyBytes is set before any instance can call
         * decodeName.
         */
        private static void initTables() {
            keyBytes = new byte[]{68, 88, -92, 23, -10, 15, -14, -40, 41, -14, -2};
            decodeShift = 92;
        }

        /**
         * Same rethrow helper as the outer class's, used by dispose.
         */
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            throw  (T)throwable;
        }
    }
}
