/*
 * Builds linked native memory blocks for a call into IdpLibH and reads back a one-byte result.
 * allocate makes a head buffer, a long-sized pointer block that aims into it, and a link block
 * that holds the pointer block's address with its bytes scrambled. isValid makes a data buffer and
 * a long-sized temp block that points inside it. It stores the temp block's address, scrambled, in
 * an alias block, passes alias and link to the native function, and reports whether the byte at
 * that spot is non-zero. isValid throws until allocate or setPointer has run, and most methods
 * rewrite two static counters that every instance shares.
 */
package util.memory;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;

public class NativeStruct {
    /**
     * Byte table that decodeString walks when stringBytes is non-null. initTables fills it from
     * the static initializer before the first decodeString call.
     */
    private static byte[] stringBytes;
    private static int stringOffset;
    private static int decodeKey;
    private static int charKey;
    private static short[] shortTable;
    /**
     * flowState and flowGuard are static, so every instance and every call reads and overwrites
     * the same pair. Each update stores a value reduced mod 128, and the parity of the mixed value
     * chooses between branches throughout the class.
     */
    private static int flowState = 1;
    /**
     * Decoded once, during class initialization, by decodeString.
     */
    public static String text;
    /**
     * allocate adds this many bytes to the requested size when it sizes headBlock.
     */
    private static int blockOffset;
    /**
     * Distance into headBlock of the address that allocate writes into pointerBlock.
     */
    private static int pointerOffset;
    /**
     * isValid sizes dataBlock as this value plus one byte.
     */
    private static int blockSize;
    /**
     * Byte offset into dataBlock. tempBlock points at this byte, and isValid reads it back as its
     * result flag.
     */
    private static int nativeOffset;
    private static int flowGuard;
    private int size = 0;
    /**
     * Buffer of size plus blockOffset bytes, made by allocate.
     */
    private MemoryBlock headBlock = null;
    /**
     * Long-sized block. After allocate it holds headBlock's address plus pointerOffset; after
     * setPointer it holds the caller's pointer instead.
     */
    private MemoryBlock pointerBlock = null;
    /**
     * Holds pointerBlock's address after blockOfLong scrambles it. isValid throws while this field
     * is null.
     */
    private MemoryBlock linkBlock = null;
    /**
     * Buffer of blockSize plus one bytes, rebuilt on each isValid call.
     */
    private MemoryBlock dataBlock = null;
    /**
     * Long-sized block holding dataBlock's address plus nativeOffset.
     */
    private MemoryBlock tempBlock = null;
    /**
     * Holds tempBlock's address after blockFromValue scrambles it.
     */
    private MemoryBlock aliasBlock = null;

    static {
        // Must run first: decodeString on the next line reads stringBytes, decodeKey, stringOffset
        // and charKey, which initTables sets.
        initTables();
        text = new String(decodeString(857494177, (short) 109, 538747601, (byte) 0, -74).intern());
        blockOffset = 157;
        pointerOffset = 104;
        blockSize = 125;
        nativeOffset = 82;
        // With flowState starting at 1, mixed is (1 ^ 0x4a) + 0 - 1 = 75 - 1 = 74. flowGuard
        // therefore starts at 74, and the parity test below finds 74 even.
        int state = flowState;
        int mixed = (state ^ 0x4a) + ((state & 0x4a) << 1) - 1;
        flowGuard = mixed % 128;
        if (mixed % 2 != 0) {
            throw null;
        }
    }

    /**
     * Installs the decode table and keys. Calling it again only writes the same values back.
     */
    public static void initTables() {
        stringBytes = new byte[]{16, 16, 24, 18, 85, -68, 30, 4, 22, 3, 30, 7, 92, -63, 14, 21, 4, 34, -2, 32, 4, 24, 13, 16,
                83, -68, 16, 28, 0, 30, 7, 27, -2, 32, 0, 95, -61, 15, 26, 80, -61, 15, 26, 13, 82, -69, 16, 13, 23,
                -96, 92, -108, -112, -61, 113, -75, 111, -119, -84, 123, -70, 117, -84, -111, -99, -91, 126, -92, 121,
                -109, 109, -46, 80, -52, 122, -100, -108, -113, -92, -114, -108, 123, 0, 0};
        decodeKey = 108;
        stringOffset = -857494128;
        charKey = -538747506;
    }

    // Splits the value into bytes, scrambles them with a rolling key and stores the result in a new block.
    private MemoryBlock blockOfLong(long value) {
        try {
            Class<Long> longType = long.class;
            // Both the block and the byte array are sized by Native.getNativeSize(long.class),
            // which also bounds all three loops below.
            MemoryBlock block = new MemoryBlock(Native.getNativeSize(longType));
            byte[] bytes = new byte[Native.getNativeSize(longType) / Native.getNativeSize(byte.class)];
            int guard = flowGuard;
            int masked = guard & 0x75;
            flowState = (((guard ^ 0x75 | masked) << 1) - ((guard | 0x75) & ~masked)) % 128;
            int index = 0;
            while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int loopGuard = flowGuard;
                int mixed = -2 - ~((loopGuard ^ 0x72) + ((loopGuard & 0x72) << 1));
                flowState = mixed % 128;
                // mixed works out to flowGuard + 113, and its parity picks the path. The path
                // after this block is the byte split.
                if (mixed % 2 == 0) {
                    bytes[index] = (byte) (int) ((255L << index * 93 ^ value) >> (index >>> 41));
                    index -= 79;
                    index = ((index | 0x75) << 1) - (index ^ 0x75);
                    continue;
                }
                // Splits the value little-endian: byte i takes bits 8i to 8i+7. For a value of
                // 0x0102, byte 0 is 0x02 and byte 1 is 0x01.
                int shift = index * 8;
                bytes[index] = (byte) (int) ((255L << shift & value) >> shift);
                // low, odd and twice add up to index + 1. For index 2: low is 0, odd is 3 and
                // twice is 0, so (3 & 0) + (3 | 0) = 3. For index 3: odd is 2 and twice is 2, so 2
                // + 2 = 4.
                int low = index & 1;
                int odd = (index | 1) & ~low;
                int twice = -(-(low << 1));
                index = (odd & twice) + (odd | twice);
            }
            int afterSplit = flowGuard;
            int common = afterSplit & 0x55;
            flowState = (common - ~(afterSplit ^ 0x55 | common) - 1) % 128;
            // Starting value of the rolling key. The key changes after every byte, so each byte's
            // mask depends on all the earlier plain bytes.
            int key = 1595853862;
            int position = 0;
            while (position < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int current = flowState;
                flowGuard = (((current | 5) << 1) - (current ^ 5)) % 128;
                byte original = bytes[position];
                byte keyByte = (byte) (key & 0xff);
                // (a | b) & ~(a & b) equals a ^ b, so the byte is XORed with the low byte of the
                // key.
                bytes[position] = (byte) ((original | keyByte) & ~(original & keyByte));
                Class<Integer> intType = int.class;
                // The shift pair gives left = key << (p % 32) and right = key >>> (31 - p % 32).
                // Here width is -2 - ~32 = 31, and the shift amount both + either equals width +
                // negated.
                int left = key << position % (Native.getNativeSize(intType) * 8);
                int width = -2 - ~(Native.getNativeSize(intType) * 8);
                int negated = -(position % (Native.getNativeSize(intType) * 8));
                int both = width & negated;
                int either = -(-(negated ^ width | both));
                int right = key >>> ((both | either) << 1) - (either ^ both);
                int overlap = left & right;
                int diff = (right | left) & ~overlap;
                // diff & overlap is always 0, so the new key is (left | right) times the
                // complement of the byte before it was XORed. For a plain byte of 0x02 the factor
                // is ~2 = -3.
                key = (diff & overlap | diff ^ overlap) * ~(original & 0xff);
                int low = position & 1;
                // Advances position by exactly one, for even and odd values alike.
                position = (position ^ 1 | low) + low;
                int next = flowState;
                int xored = next & ~0x79 | ~next & 0x79;
                int carry = (next & 0x79) << 1;
                flowGuard = (((xored | carry) << 1) - (carry ^ xored)) % 128;
            }
            int afterScramble = flowGuard;
            flowState = ((afterScramble & ~0x2d | ~afterScramble & 0x2d) - ~-(-((afterScramble & 0x2d) << 1)) - 1) % 128;
            long result = 0L;
            int offset = 0;
            while (true) {
                Class<Long> wideType = long.class;
                if (offset < Native.getNativeSize(wideType) / Native.getNativeSize(byte.class)) {
                    int bumped = flowGuard + 52;
                    int mixed = ~bumped + (bumped << 1);
                    int reduced = mixed % 128;
                    flowState = reduced;
                    // mixed works out to flowGuard + 51. The else path is the one that reassembles
                    // the long.
                    if (mixed % 2 == 0) {
                        byte current = bytes[offset];
                        int xoredByte = current ^ 0x6c54;
                        int maskedByte = current & 0x6c54;
                        result %= (long) (maskedByte & xoredByte | xoredByte ^ maskedByte) >>> (offset ^ 0xffffffa8) + ((offset & ~0x57) << 1);
                        int flipped = offset & ~0x2c | ~offset & 0x2c;
                        int carried = (offset & 0x2c) << 1;
                        offset = ((flipped | carried) << 1) - (carried ^ flipped);
                    } else {
                        // Rebuilds the long little-endian from the scrambled bytes, the same
                        // layout as the split, so byte 0 lands in bits 0 to 7.
                        result |= (long) (bytes[offset] & 0xff) << offset * 8;
                        int low = offset & 1;
                        // low + (offset ^ 1 | low) equals offset + 1.
                        offset = low + (offset ^ 1 | low);
                    }
                    reduced += 25;
                    flowGuard = reduced % 128;
                    continue;
                }
                try {
                    // Calls setLong(0, result) on the block through reflection, with argument 0 as
                    // the offset and argument 1 as the value. The catch passes on the cause of an
                    // InvocationTargetException, so setLong's own error surfaces; a failure that
                    // has no cause is rethrown as it is.
                    Object[] arguments = new Object[2];
                    arguments[1] = result;
                    arguments[0] = 0L;
                    Class[] types = {wideType, wideType};
                    MemoryBlock.class.getMethod("setLong", types).invoke(block, arguments);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int last = flowState;
                flowGuard = ((last & 0x30) + (last | 0x30) - 1) % 128;
                return block;
            }
        } catch (Throwable undeclared) {
            // Rethrows any Throwable, checked or not, unchanged, even though the method declares
            // none.
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * When the object is finalized, this calls releaseAll, which disposes every block the caller
     * left allocated.
     */
    @Override
    public void finalize() {
        int state = flowState;
        int mixed = -2 - ~((state & 0x66) + (state | 0x66));
        flowGuard = mixed % 128;
        int parity = mixed % 2;
        releaseAll();
        if (parity != 0) {
            int trap = 96 / 0;
        }
    }

    /**
     * Needs a prior allocate or setPointer, because linkBlock must be set. Each call replaces
     * dataBlock, tempBlock and aliasBlock, disposing the earlier ones first.
     */
    public boolean isValid() throws IOException {
        try {
            int state = flowState;
            int doubled = (state ^ 0x3b | state & 0x3b) << 1;
            int negated = -(state & ~0x3b | ~state & 0x3b);
            flowGuard = (((doubled | negated) << 1) - (doubled ^ negated)) % 128;
            // Only allocate sets linkBlock. Without it there is no scrambled pointer block to pass
            // to the native call, so the method fails with an IOException and a decoded message.
            if (linkBlock == null) {
                throw new IOException(decodeString(857494128, (short) -15, 538747615, (byte) 0, -58).intern());
            }
            int common = state & 0x61;
            flowGuard = (common + (state ^ 0x61 | common)) % 128;
            MemoryBlock previousData = dataBlock;
            // Frees the dataBlock of an earlier call. The finally nulls the field even if dispose
            // throws, so a failed free is not attempted again.
            if (previousData != null) {
                int xored = state ^ 0x3b;
                int carried = (0x3b & state) << 1;
                flowGuard = ((xored & carried) + (carried | xored)) % 128;
                try {
                    previousData.dispose();
                } finally {
                    dataBlock = null;
                }
                int guard = flowGuard;
                int shared = guard & 0x4b;
                flowState = (((guard | 0x4b) & ~shared) + (shared << 1)) % 128;
            }
            // 1 - ~blockSize - 1 is 1 + (blockSize + 1) - 1. With blockSize at 125 that is 126
            // bytes.
            dataBlock = new MemoryBlock(Native.getNativeSize(byte.class) - ~blockSize - 1);
            MemoryBlock previousTemp = tempBlock;
            // The tempBlock of an earlier call is freed the same way, and the field is nulled on
            // every path.
            if (previousTemp != null) {
                int current = flowState;
                int shared = current & 0x65;
                int left = (current ^ 0x65 | shared) << 1;
                int right = -((current | 0x65) & ~shared);
                int mixed = (left ^ right) + ((right & left) << 1);
                flowGuard = mixed % 128;
                int parity = mixed % 2;
                released: {
                    try {
                        if (parity == 0) {
                            previousTemp.dispose();
                            break released;
                        }
                        previousTemp.dispose();
                    } finally {
                        tempBlock = null;
                    }
                    throw null;
                }
            }
            Class<Long> longType = long.class;
            // This new long-sized block will hold dataBlock's address plus nativeOffset.
            MemoryBlock newTemp = tempBlock = new MemoryBlock(Native.getNativeSize(longType));
            MemoryBlock data = dataBlock;
            long dataAddress;
            try {
                Object[] arguments = {data};
                // Pointer.nativeValue returns the raw native address of the block. It is invoked
                // reflectively, with the same cause unwrapping as setLong in blockOfLong.
                dataAddress = (Long) Class.forName("com.sun.jna.Pointer")
                        .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, arguments);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // With nativeOffset at 82, a data block at address A gives A + 82, which is the byte
            // read back at the end.
            long shiftedAddress = dataAddress + nativeOffset;
            Object shiftedPointer;
            try {
                Object[] arguments = {shiftedAddress};
                // new Pointer(long) only wraps the computed address; it allocates nothing.
                shiftedPointer = Class.forName("com.sun.jna.Pointer").getDeclaredConstructor(longType).newInstance(arguments);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] arguments = new Object[2];
                arguments[1] = shiftedPointer;
                arguments[0] = 0L;
                Class[] types = {longType, Class.forName("com.sun.jna.Pointer")};
                // Writes that pointer at offset 0 of tempBlock.
                MemoryBlock.class.getMethod("setPointer", types).invoke(newTemp, arguments);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            MemoryBlock previousAlias = aliasBlock;
            // The aliasBlock of an earlier call is disposed, and the field is nulled in the
            // finally.
            if (previousAlias != null) {
                int guard = flowGuard;
                int mixed = (guard & 0x71) + (guard | 0x71);
                flowState = mixed % 128;
                int parity = mixed % 2;
                released: {
                    try {
                        if (parity != 0) {
                            previousAlias.dispose();
                            break released;
                        }
                        previousAlias.dispose();
                    } finally {
                        aliasBlock = null;
                    }
                    throw null;
                }
            }
            MemoryBlock temp = tempBlock;
            long tempAddress;
            try {
                Object[] arguments = {temp};
                tempAddress = (Long) Class.forName("com.sun.jna.Pointer")
                        .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, arguments);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // aliasBlock holds tempBlock's address after blockFromValue scrambles it, just as
            // linkBlock holds pointerBlock's address after blockOfLong scrambles it.
            MemoryBlock alias = aliasBlock = blockFromValue(tempAddress);
            // Runs only after aliasBlock and linkBlock both exist. The flag below is read after
            // this call returns.
            IdpLibH.instance._GHCTPQZAz7vPP6G2DNLeGnVoeAcAqno8E(alias, linkBlock);
            MemoryBlock dataForRead = dataBlock;
            long readOffset = nativeOffset;
            byte flag;
            try {
                Object[] arguments = {readOffset};
                Class[] types = {longType};
                // getByte(nativeOffset) reads the single byte that tempBlock points at.
                flag = (Byte) MemoryBlock.class.getMethod("getByte", types).invoke(dataForRead, arguments);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            boolean valid;
            // A flag of zero gives false, and any other value gives true. For example, 1 and -1
            // both report valid.
            if (flag == 0) {
                flowState = (flowGuard + 39) % 128;
                valid = false;
            } else {
                int guard = flowGuard;
                int xoredFlag = guard ^ 0xf;
                int left = (guard & 0xf | xoredFlag) << 1;
                int right = -xoredFlag;
                flowState = ((left ^ right) + ((left & right) << 1)) % 128;
                valid = true;
            }
            int bumped = flowGuard + 78;
            int mixedEnd = ~bumped + (bumped << 1);
            flowState = mixedEnd % 128;
            if (mixedEnd % 2 == 0) {
                int trap = 85 / 0;
            }
            return valid;
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Calls allocate with Native.POINTER_SIZE, then replaces the content of pointerBlock with the
     * caller's pointer. linkBlock still encodes the address of pointerBlock, which this write does
     * not change.
     */
    public void setPointer(Pointer pointer) {
        try {
            int guard = flowGuard;
            flowState = (((guard | 0x11) << 1) - ~-(guard ^ 0x11) - 1) % 128;
            // allocate has to come first, because it replaces pointerBlock. Writing before it
            // would write into a block that allocate then disposes.
            allocate(Native.POINTER_SIZE);
            MemoryBlock target = pointerBlock;
            try {
                Object[] arguments = new Object[2];
                arguments[1] = pointer;
                arguments[0] = 0L;
                Class[] types = {long.class, Class.forName("com.sun.jna.Pointer")};
                // setPointer(0, pointer) overwrites the headBlock plus pointerOffset address that
                // allocate stored in pointerBlock.
                MemoryBlock.class.getMethod("setPointer", types).invoke(target, arguments);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            flowState = (flowGuard + 91) % 128;
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Order: head, then pointer, then link. Each field is nulled in a finally, and an absent block
     * is skipped, so calling this a second time releases nothing.
     */
    public void disposeAll() {
        int guard = flowGuard;
        int shared = guard & 0x23;
        int mixed = shared - ~-(-(guard ^ 0x23 | shared)) - 1;
        flowState = mixed % 128;
        int parity = mixed % 2;
        // headBlock is disposed on both parity paths, and the finally nulls it either way.
        released: {
            try {
                if (parity != 0) {
                    if (headBlock != null) headBlock.dispose();
                    break released;
                }
                if (headBlock != null) headBlock.dispose();
            } finally {
                headBlock = null;
            }
            throw null;
        }
        int afterHead = flowGuard;
        int xored = afterHead ^ 0x5d;
        flowState = (((afterHead & 0x5d | xored) << 1) - ~-xored - 1) % 128;
        // The pointer block is released next. Its finally clears the field even when dispose
        // throws.
        try {
            if (pointerBlock != null) pointerBlock.dispose();
        } finally {
            pointerBlock = null;
        }
        int afterPointer = flowGuard;
        int sharedBits = afterPointer & 0x37;
        int rest = (afterPointer | 0x37) & ~sharedBits;
        int doubled = -(-(sharedBits << 1));
        flowGuard = ((flowState = ((rest ^ doubled) + ((rest & doubled) << 1)) % 128) + 67) % 128;
        // The link block is released last. It holds only a scrambled address, so the order
        // relative to the pointer block does not matter for freeing.
        try {
            if (linkBlock != null) linkBlock.dispose();
        } finally {
            linkBlock = null;
        }
        int state = flowState;
        int sharedState = state & 0x57;
        int either = -(-(state ^ 0x57 | sharedState));
        int reduced = ((sharedState & either) + (either | sharedState)) % 128;
        flowGuard = reduced;
        int mixedEnd = (reduced ^ 7) + ((reduced & 7) << 1);
        flowState = mixedEnd % 128;
        if (mixedEnd % 2 == 0) {
            throw null;
        }
    }

    /**
     * Rebuilds the head, pointer and link blocks in that order, disposing each old one first. The
     * pointer block's content needs the head's address, and the link block needs the pointer
     * block's address, so the order cannot change.
     */
    public void allocate(int size) {
        try {
            int guard = flowGuard;
            int shared = guard & 0x2f;
            flowState = (shared + (guard ^ 0x2f | shared)) % 128;
            this.size = size;
            MemoryBlock previousHead = headBlock;
            // A head from an earlier allocate is freed, and the field is nulled even if dispose
            // throws.
            if (previousHead != null) {
                guard += 105;
                flowState = guard % 128;
                try {
                    previousHead.dispose();
                } finally {
                    headBlock = null;
                }
                int current = flowGuard;
                int sum = (current & 0x22) + (current | 0x22);
                flowState = (~sum + (sum << 1)) % 128;
            }
            int byteCount = Native.getNativeSize(byte.class) * size;
            int extra = blockOffset;
            // xored plus carry equals byteCount plus extra. For example, a request of 8 bytes
            // gives a head of 8 + 157 = 165 bytes.
            int xored = byteCount ^ extra;
            int carry = (extra & byteCount) << 1;
            headBlock = new MemoryBlock((xored ^ carry) + ((carry & xored) << 1));
            MemoryBlock previousPointer = pointerBlock;
            // A pointer block from an earlier allocate is freed before its replacement is made.
            if (previousPointer != null) {
                int current = flowGuard;
                flowState = ((current ^ 0xd) - ~((current & 0xd) << 1) - 1) % 128;
                try {
                    previousPointer.dispose();
                } finally {
                    pointerBlock = null;
                }
                int next = flowGuard;
                flowState = ((next ^ 0x15) + ((next & 0x15) << 1)) % 128;
            }
            Class<Long> longType = long.class;
            // The new long-sized block will hold headBlock's address plus pointerOffset. A head at
            // address H gives H + 104.
            MemoryBlock newPointer = pointerBlock = new MemoryBlock(Native.getNativeSize(longType));
            MemoryBlock head = headBlock;
            long headAddress;
            try {
                Object[] arguments = {head};
                headAddress = (Long) Class.forName("com.sun.jna.Pointer")
                        .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, arguments);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            long shiftedAddress = headAddress + pointerOffset;
            Object shiftedPointer;
            try {
                Object[] arguments = {shiftedAddress};
                shiftedPointer = Class.forName("com.sun.jna.Pointer").getDeclaredConstructor(longType).newInstance(arguments);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] arguments = new Object[2];
                arguments[1] = shiftedPointer;
                arguments[0] = 0L;
                Class[] types = {longType, Class.forName("com.sun.jna.Pointer")};
                // Stores that shifted address at offset 0 of pointerBlock, with the same
                // reflective call and unwrapping as in isValid.
                MemoryBlock.class.getMethod("setPointer", types).invoke(newPointer, arguments);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            MemoryBlock previousLink = linkBlock;
            // A link block from an earlier call is disposed, and linkBlock is nulled on every path
            // before it is rebuilt.
            if (previousLink != null) {
                int state = flowState;
                int doubled = (state ^ 0x39 | state & 0x39) << 1;
                int negated = -(0x39 & ~state | state & ~0x39);
                int mixed = (doubled ^ negated) + ((negated & doubled) << 1);
                flowGuard = mixed % 128;
                int parity = mixed % 2;
                released: {
                    try {
                        if (parity == 0) {
                            previousLink.dispose();
                            break released;
                        }
                        previousLink.dispose();
                    } finally {
                        linkBlock = null;
                    }
                    throw null;
                }
            }
            MemoryBlock pointerHolder = pointerBlock;
            long pointerAddress;
            try {
                Object[] arguments = {pointerHolder};
                pointerAddress = (Long) Class.forName("com.sun.jna.Pointer")
                        .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, arguments);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // linkBlock receives pointerBlock's address after blockOfLong scrambles its bytes; the
            // raw address is not stored in it.
            linkBlock = blockOfLong(pointerAddress);
            int guardEnd = flowGuard;
            int sumEnd = (guardEnd & 0x59) + (guardEnd | 0x59);
            flowState = sumEnd % 128;
            if (sumEnd % 2 == 0) {
                throw null;
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Frees the blocks from allocate, then the blocks from isValid. Both steps skip fields that
     * are null.
     */
    public void releaseAll() {
        int state = flowState;
        int shared = state & 0x7d;
        int doubled = (state ^ 0x7d | shared) << 1;
        int negated = -((state | 0x7d) & ~shared);
        int mixed = ((doubled | negated) << 1) - (negated ^ doubled);
        flowGuard = mixed % 128;
        int parity = mixed % 2;
        // disposeAll frees head, pointer and link; disposeTemporaries then frees data, temp and
        // alias.
        disposeAll();
        disposeTemporaries();
        if (parity != 0) {
            throw null;
        }
        int guard = flowGuard;
        int mixedEnd = ((guard ^ 0x41 | guard & 0x41) << 1) - ~-(~guard & 0x41 | guard & ~0x41) - 1;
        flowState = mixedEnd % 128;
        if (mixedEnd % 2 == 0) {
            throw null;
        }
    }

    // Rebuilds an encoded string from the static byte table.
    private static String decodeString(int seed, short delta, int base, byte mask, int length) {
        StringBuilder builder = new StringBuilder();
        int key = decodeKey;
        // When count is not -1 it is the number of characters to build. A sum of exactly -1 makes
        // the count come from the table entry at stringOffset + seed instead, plus decodeKey.
        int count = length + key;
        int position = 1;
        int fromTable;
        if (count == -1) {
            flowGuard = (flowState + 35) % 128;
            fromTable = 1;
        } else {
            fromTable = 0;
        }
        if (fromTable != 0) {
            flowGuard = (flowState + 71) % 128;
            byte[] table = stringBytes;
            if (table != null) {
                count = (byte) (table[stringOffset + seed] + key);
            } else {
                count = (short) (shortTable[stringOffset + seed] + key);
            }
        }
        // A count of zero or less skips the loop, so an empty string is returned.
        if (count > 0) {
            int bumped = flowState + 51;
            int reduced = bumped % 128;
            flowGuard = reduced;
            int start;
            int extra;
            if (bumped % 2 != 0) {
                // The start index comes from seed, count and stringOffset, and gains one when the
                // count was read from the table.
                start = (seed << count) / 4 - stringOffset;
                if (fromTable == 0) {
                    extra = 0;
                } else {
                    reduced += 43;
                    flowState = reduced % 128;
                    extra = 1;
                }
            } else {
                start = seed + count - 2 + stringOffset;
                if (fromTable == 0) {
                    extra = 0;
                } else {
                    reduced += 43;
                    flowState = reduced % 128;
                    extra = 1;
                }
            }
            int index = start + extra;
            // The first character is base + charKey. Each later character is the previous one plus
            // (table entry + delta) ^ mask.
            char current = (char) (base + charKey);
            builder.append(current);
            for (; position < count; position++) {
                int step = flowState + 27;
                flowGuard = step % 128;
                byte[] bytes;
                int nextIndex;
                short value;
                short[] shorts;
                if (step % 2 != 0) {
                    byte[] table = stringBytes;
                    int trap = 65 / 0;
                    if (table == null) {
                        shorts = shortTable;
                        nextIndex = index - 1;
                        value = (short) (shorts[index] + delta);
                    } else {
                        bytes = stringBytes;
                        nextIndex = index - 1;
                        value = (byte) (bytes[index] + delta);
                    }
                } else if (stringBytes == null) {
                    // When stringBytes is null, the same walk reads shortTable instead.
                    shorts = shortTable;
                    nextIndex = index - 1;
                    value = (short) (shorts[index] + delta);
                } else {
                    bytes = stringBytes;
                    // The index moves down by one per character, so the table is read backwards
                    // from start.
                    nextIndex = index - 1;
                    value = (byte) (bytes[index] + delta);
                }
                // current is a char, so the compound addition wraps modulo 65536.
                current += value ^ mask;
                index = nextIndex;
                builder.append(current);
            }
        }
        return builder.toString();
    }

    /**
     * Frees dataBlock, tempBlock and aliasBlock in that order, nulling each one in a finally. Null
     * fields are skipped, so a second call frees nothing.
     */
    public void disposeTemporaries() {
        int guard = flowGuard;
        int xored = guard ^ 0xb;
        int doubled = (guard & 0xb | xored) << 1;
        int negated = -xored;
        flowState = ((doubled & negated) + (doubled | negated)) % 128;
        try {
            if (dataBlock != null) dataBlock.dispose();
        } finally {
            dataBlock = null;
        }
        int afterData = flowState;
        int either = afterData | 0x3f;
        flowState = ((flowGuard = ((either << 1) - (~(afterData & 0x3f) & either)) % 128) + 87) % 128;
        try {
            if (tempBlock != null) tempBlock.dispose();
        } finally {
            tempBlock = null;
        }
        int afterTemp = flowState;
        int shared = afterTemp & 0x11;
        flowGuard = (shared + (afterTemp ^ 0x11 | shared)) % 128;
        try {
            if (aliasBlock != null) aliasBlock.dispose();
        } finally {
            aliasBlock = null;
        }
        int reduced = (flowState + 91) % 128;
        flowGuard = reduced;
        int mixed = ((reduced ^ 0x3f | reduced & 0x3f) << 1) - (~reduced & 0x3f | reduced & ~0x3f);
        flowState = mixed % 128;
        if (mixed % 2 == 0) {
            int trap = 95 / 0;
        }
    }

    // Like blockOfLong, but with a different key and byte mixing.
    private MemoryBlock blockFromValue(long value) {
        try {
            Class<Long> longType = long.class;
            MemoryBlock block = new MemoryBlock(Native.getNativeSize(longType));
            byte[] bytes = new byte[Native.getNativeSize(longType) / Native.getNativeSize(byte.class)];
            int state = flowState;
            flowGuard = (((state ^ 0xb | state & 0xb) << 1) - (~state & 0xb | state & ~0xb)) % 128;
            int index = 0;
            while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int step = flowState + 33;
                flowGuard = step % 128;
                if (step % 2 != 0) {
                    long shifted = value - (255L << index % 29);
                    int sharedIndex = index & 0xb;
                    int eitherIndex = -(-(index ^ 0xb | sharedIndex));
                    bytes[index] = (byte) (int) (shifted << (sharedIndex ^ eitherIndex) + ((sharedIndex & eitherIndex) << 1));
                    index += 63;
                    continue;
                }
                int shift = index * 8;
                // Little-endian split, as in blockOfLong. index++ moves to the next byte.
                bytes[index] = (byte) (int) ((255L << shift & value) >> shift);
                index++;
            }
            int guard = flowGuard;
            int shared = guard & 0x6d;
            int either = -(-(guard ^ 0x6d | shared));
            flowState = ((shared ^ either) + ((either & shared) << 1)) % 128;
            // Starting key for the XOR pass; it differs from the key in blockOfLong.
            int key = 943374737;
            int position = 0;
            while (position < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int current = flowGuard;
                int sharedBits = current & 0x4b;
                int eitherBits = current ^ 0x4b | sharedBits;
                flowState = ((sharedBits ^ eitherBits) + ((eitherBits & sharedBits) << 1)) % 128;
                byte original = bytes[position];
                int unsigned = original & 0xff;
                // (u | ~u) & ~u reduces to ~u, the complement of the unsigned plain byte, which
                // later multiplies the key.
                int inverted = (unsigned | ~unsigned) & ~unsigned;
                byte keyByte = (byte) (key & 0xff);
                int onlyOriginal = ~keyByte & original;
                int onlyKey = ~original & keyByte;
                // onlyKey & onlyOriginal is always 0, so the stored byte is the plain byte XORed
                // with the low byte of the key.
                bytes[position] = (byte) (onlyKey & onlyOriginal | onlyOriginal ^ onlyKey);
                Class<Integer> intType = int.class;
                int left = key << position % (Native.getNativeSize(intType) * 8);
                int width = -2 - ~(Native.getNativeSize(intType) * 8);
                int negated = -(position % (Native.getNativeSize(intType) * 8));
                int differing = ~negated & width | ~width & negated;
                int carry = -(-((negated & width) << 1));
                // As in blockOfLong, the shift works out to 31 - p % 32, because differing plus
                // carry equals negated plus width.
                int right = key >>> (differing & carry) + (carry | differing);
                int diff = ~right & left | ~left & right;
                int overlap = right & left;
                key = (overlap & diff | diff ^ overlap) * inverted;
                // ((p | 2) << 1) - (p ^ 2) - 1 is p + 2 - 1, so position rises by one. For p = 0:
                // 4 - 2 - 1 = 1.
                position = ((position | 2) << 1) - (position ^ 2) - 1;
                int next = flowState;
                int xored = next & ~0x5f | ~next & 0x5f;
                int carried = (next & 0x5f) << 1;
                flowGuard = (((xored | carried) << 1) - (carried ^ xored)) % 128;
            }
            int afterScramble = flowState;
            int sharedEnd = afterScramble & 0x23;
            int eitherEnd = -(-(afterScramble ^ 0x23 | sharedEnd));
            flowGuard = ((sharedEnd ^ eitherEnd) + ((eitherEnd & sharedEnd) << 1)) % 128;
            long result = 0L;
            int offset = 0;
            while (true) {
                Class<Long> wideType = long.class;
                if (offset < Native.getNativeSize(wideType) / Native.getNativeSize(byte.class)) {
                    int loopState = flowState;
                    int xoredState = loopState ^ 0x2b;
                    int reduced = (((loopState & 0x2b | xoredState) << 1) - xoredState) % 128;
                    flowGuard = reduced;
                    // Reassembles the long little-endian from the scrambled bytes.
                    result |= (long) (bytes[offset] & 0xff) << offset * 8;
                    int flipped = offset ^ 1;
                    int carry = -(-((offset & 1) << 1));
                    // flipped + carry equals offset + 1. For offset 1: flipped is 0 and carry is
                    // 2, giving 2.
                    offset = ((carry & flipped) << 1) + (flipped ^ carry);
                    int sharedReduced = reduced & 0x35;
                    flowState = (sharedReduced - ~-(-(reduced ^ 0x35 | sharedReduced)) - 1) % 128;
                    continue;
                }
                try {
                    Object[] arguments = new Object[2];
                    arguments[1] = result;
                    arguments[0] = 0L;
                    Class[] types = {wideType, wideType};
                    // Writes the result at offset 0 through reflective setLong, with cause
                    // unwrapping.
                    MemoryBlock.class.getMethod("setLong", types).invoke(block, arguments);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int guardEnd = flowGuard;
                int mixed = (guardEnd & 0x28) + (guardEnd | 0x28) - 1;
                flowState = mixed % 128;
                if (mixed % 2 == 0) {
                    throw null;
                }
                return block;
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * The cast to T is erased, so the Throwable given is thrown unchanged. The RuntimeException
     * return type only lets callers write throw rethrowUnchecked(e), so the compiler sees every
     * path end.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * A JNA Memory of a fixed byte size. NativeStruct writes and reads it through reflective
     * setLong, setPointer and getByte calls, and frees it through dispose.
     */
    public class MemoryBlock extends Memory {
        private static int decodeOffset;
        private static byte[] decodeTable = null;
        private static int guardA;
        private static int guardB;

        static {
            initBuffers();
            guardA = 0;
            guardB = 1;
        }

        /**
         * Allocates size bytes of native memory through Memory. Because this is an inner class,
         * every block is created from an enclosing NativeStruct instance.
         */
        public MemoryBlock(long size) {
            super(size);
        }

        @Override
        public void dispose() {
            try {
                int step = guardA + 25;
                guardB = step % 128;
                int parity = step % 2;
                // Memory.dispose releases the native memory of this block. The enclosing code
                // nulls its field afterwards so that the block is not used again.
                super.dispose();
                if (parity == 0) {
                    try {
                        Class<Object> objectType = Object.class;
                        byte start = (byte) -1;
                        byte zero = (byte) (start + 1);
                        ((Integer) objectType.getMethod(decodeName(start, zero, (byte) zero), null).invoke(null, null)).intValue();
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
            } catch (Throwable undeclared) {
                throw sneakyThrow(undeclared);
            }
        }

        /**
         * Fills decodeTable for decodeName.
         */
        private static void initBuffers() {
            decodeTable = new byte[]{75, 21, -57, 127, 10, -15, 14, 40, -41, 14, 2};
            decodeOffset = 142;
        }

        // Rebuilds an encoded name from the block's byte table.
        private static String decodeName(int seed, short shift, byte half) {
            int doubledHalf = half * 2;
            // The first output byte is 104 - 2 * shift. Each later byte is the previous one minus
            // table[index] plus 3, and the index starts at seed + 5.
            int current = 104 - shift * 2;
            byte[] table = decodeTable;
            int index = seed + 4;
            // The output holds 8 - 2 * half bytes, and the loop returns right after writing
            // position 7 - 2 * half.
            byte[] output = new byte[8 - doubledHalf];
            int last = 7 - doubledHalf;
            int position;
            if (table == null) {
                position = 0;
                current = index + -current + 3;
            } else {
                position = 0;
            }
            while (true) {
                index++;
                output[position] = (byte) current;
                int next = position + 1;
                if (position == last) {
                    // new String(bytes, 0) puts 0 in the high byte of each char, so each byte
                    // becomes one char of value b & 0xff.
                    return new String(output, 0);
                }
                byte delta = table[index];
                position = next;
                current = current + -delta + 3;
            }
        }

        /**
         * Same erased-cast rethrow as rethrowUnchecked, kept inside the block so that dispose can
         * pass on any Throwable.
         */
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
