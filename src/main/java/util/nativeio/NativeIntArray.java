package util.nativeio;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;

import util.crypto.block.BlockCipher;

/**
 * <p>
 * Wrapper around native memory chunks, see JNA.
 * </p>
 */
public class NativeIntArray {

    /**
     * <p>
     * Key table used to decode strings.
     * </p>
     */
    private static int[] mixTable;

    /**
     * <p>
     * Internal control flow counter.
     * </p>
     */
    private static int flowStateA = 1;

    /**
     * Set once in the static initializer and interned, so every use shares one String instance.
     */
    public static String decodedText;

    /**
     * <p>
     * Extra bytes allocated for the data block.
     * </p>
     */
    private static int sizeBias;

    /**
     * <p>
     * Offset of the array data within the data block.
     * </p>
     */
    private static int pointerOffset;

    /**
     * <p>
     * Extra bytes allocated for the index block.
     * </p>
     */
    private static int intOffset;

    /**
     * <p>
     * Offset to the int value within the index block.
     * </p>
     */
    private static int fieldOffset;

    /**
     * <p>
     * Internal control flow counter.
     * </p>
     */
    private static int flowStateB;

    /**
     * <p>
     * Wrapper around a native piece of memory.
     * </p>
     */
    public class NativeBlock extends Memory {

        /**
         * Static members in an inner class need Java 16 or later; the counter is shared by every
         * block of every array.
         */
        private static int disposeStateA = 1;

        private static int disposeStateB;

        /**
         * <p>
         * Allocate a Memory block.
         * </p>
         */
        public NativeBlock(final long size) {
            super(size);
        }

        /**
         * <p>
         * Deallocate the memory.
         * </p>
         */
        @Override
        public void dispose() {
            disposeStateA = (disposeStateB + 0x57) % 128;
            super.dispose();
            final int state = disposeStateA + 0x75;
            disposeStateB = state % 128;
            if (state % 2 != 0) {
                throw null;
            }
        }
    }

    /**
     * <p>
     * Length of the array.
     * </p>
     */
    private int length = 0;

    /**
     * <p>
     * Block holding the array data.
     * </p>
     */
    private NativeBlock dataBlock = null;

    /**
     * <p>
     * Block holding a pointer into the data block.
     * </p>
     */
    private NativeBlock pointerBlock = null;

    /**
     * <p>
     * Block holding the encoded address of the pointer block.
     * </p>
     */
    private NativeBlock arrayBlock = null;

    /**
     * <p>
     * Block receiving the int read by {@link #readInt()}.
     * </p>
     */
    private NativeBlock indexBlock = null;

    private NativeBlock handleBlock = null;

    private NativeBlock mirrorBlock = null;

    static {
        // Must run before decodeString, which clones mixTable; with the table still null the clone
        // throws a NullPointerException.
        initKeyTable();
        decodedText = new String(
                decodeString(
                        new int[] { 1561385902, 1132819963, 1055654715, 998918148,
                                734725459, -379846140, -1071078530, -1149481311,
                                -1442920002, -2005849858, 656734148, -800730614,
                                -1010851451, -1141608087, 302760369, 837512683,
                                120053605, 856230201 }, 34).intern());
        // The offsets must fit their blocks: data at 100 leaves 39 spare bytes after 4*size ints,
        // and the int at 76 ends at byte 80 of a 129-byte index block.
        NativeIntArray.sizeBias = 139;
        NativeIntArray.pointerOffset = 100;
        NativeIntArray.intOffset = 125;
        NativeIntArray.fieldOffset = 76;
        final int state = flowStateA + 0x43;
        flowStateB = state % 128;
        if (state % 2 != 0) {
            throw null;
        }
    }

    /**
     * <p>
     * Wrap a pointer (long) with a block of memory.
     * </p>
     */
    private NativeBlock wrapPointer(final long p) {
        // Allocate a dedicated piece of memory
        final NativeBlock memory = new NativeBlock(Native.getNativeSize(long.class));
        // Set the internal pointer value
        final byte[] buffer = new byte[Native.getNativeSize(long.class)
            / Native.getNativeSize(byte.class)];
        flowStateB = (flowStateA + 0x5d) % 128;
        for (int i = 0; i < Native.getNativeSize(long.class)
            / Native.getNativeSize(byte.class); i++) {
            flowStateA = (flowStateB + 0x5d) % 128;
            // Splits p little-endian: for p = 0x1122334455667788, byte 0 is 0x88 and byte 7 is
            // 0x11. At i = 7 the mask is negative and the shift is arithmetic, but the byte cast
            // keeps only the low 8 bits.
            buffer[i] = (byte) ((p & (0x0ffL << (i * Byte.SIZE))) >> (i * Byte.SIZE));
            flowStateB = (flowStateA + 0x5f) % 128;
        }
        flowStateB = ((flowStateA + 5) % 128);
        // Scramble the bytes with a rolling key
        int result = 297029845;
        for (int i = 0; i < Native.getNativeSize(long.class)
            / Native.getNativeSize(byte.class); i++) {
            flowStateB = (flowStateA + 5) % 128;
            final byte original = buffer[i];
            // Byte 0 is XORed with 0xD5, the low byte of the seed 297029845.
            buffer[i] = (byte) (original ^ (byte) (result & 0x000000ff));
            final int bits = Native.getNativeSize(int.class) * Byte.SIZE;
            // The key advances with the unscrambled byte, so changing the seed or this update
            // alters every byte after the first. The shifts are i and 31 - i, because an int is 32
            // bits.
            result = ((result << (i % bits)) | (result >>> (bits - 1 - i % bits)))
                * ~(original & 0x000000ff);
            flowStateB = (flowStateA + 0x63) % 128;
        }

        flowStateB = (flowStateA + 3) % 128;
        long l = 0;
        for (int i = 0; i < Native.getNativeSize(long.class)
            / Native.getNativeSize(byte.class);) {
            final int state = flowStateA + 0x3d;
            flowStateB = state % 128;
            if (state % 2 != 0) {
                l -= (long) (buffer[i] & 0x4d6c) >> i / 42;
                i += 0x47;
            }
            else {
                // The 0xff mask stops a negative byte from sign-extending over the higher bytes.
                l |= ((0x000000ffL & buffer[i]) << (i * Byte.SIZE));
                i++;
            }
            flowStateB = (flowStateA + 0x3d) % 128;
        }

        // setLong uses native byte order, so on a little-endian machine the stored bytes equal the
        // scrambled buffer.
        memory.setLong(0, l);
        flowStateA = (flowStateB + 0x0000006f) % 128;
        return memory;
    }

    /**
     * <p>
     * Decode string.
     * </p>
     */
    private static String decodeString(final int[] in, final int length) {
        // Each pair of ints yields four chars, so in.length must be even and the result is cut to
        // length: 18 ints give 36 chars, of which 34 are kept.
        final char[] cin = new char[in.length << 1];
        // The cipher works on a copy, so mixTable stays the same for the next call.
        final int[] key_expanded = mixTable.clone();
        flowStateB = (flowStateA + 0x00000079) % 128;
        for (int i = 0, j = 0; i < in.length; i += 2, j += 4) {
            flowStateA = (flowStateB + 0x1f) % 128;
            final char[] block = new char[4];

            // The high 16 bits come first, then the low 16 bits of the same int.
            block[0] = (char) (in[i] >> Character.SIZE);
            block[1] = (char) in[i];
            block[2] = (char) (in[i + 1] >> Character.SIZE);
            block[3] = (char) in[i + 1];
            BlockCipher.processBlock(block, key_expanded, false);
            cin[j] = block[0];
            cin[j + 1] = block[1];
            cin[j + 2] = block[2];
            cin[j + 3] = block[3];
            flowStateA = (flowStateB + 0x53) % 128;
        }
        // length must not exceed 2 * in.length, or the String constructor throws.
        return new String(cin, 0, length);
    }

    /**
     * <p>
     * Deallocate memory blocks, called by the garbage collector.
     * </p>
     */
    @Override
    public void finalize() {
        flowStateB = (flowStateA + 0x5d) % 128;
        release();
        flowStateB = (flowStateA + 0x63) % 128;
    }

    /**
     * <p>
     * De-allocate handle blocks.
     * </p>
     */
    public void disposeHandles() {
        flowStateA = (flowStateB + 0x1b) % 128;
        try {
            // Dereferenced without a null check, so readInt must have run since the last release.
            if (indexBlock != null) indexBlock.dispose();
        } finally {
            // Cleared in finally so a failed dispose is never retried on the same memory.
            indexBlock = null;
        }
        flowStateA = (flowStateB + 0x23) % 128;
        flowStateB = (flowStateA + 0x69) % 128;
        try {
            if (handleBlock != null) handleBlock.dispose();
        } finally {
            handleBlock = null;
        }
        flowStateA = (flowStateB + 0x23) % 128;
        try {
            if (mirrorBlock != null) mirrorBlock.dispose();
        } finally {
            mirrorBlock = null;
        }
        flowStateB = (flowStateA + 0x4f) % 128;
        flowStateB = (flowStateA + 0x5f) % 128;
    }

    /**
     * <p>
     * De-allocate data blocks.
     * </p>
     */
    public void disposeBlocks() {
        flowStateB = (flowStateA + 0x0b) % 128;
        try {
            // Needs a prior allocate, because these fields are only set there.
            if (dataBlock != null) dataBlock.dispose();
        } finally {
            dataBlock = null;
        }
        flowStateA = (flowStateB + 0x0d) % 128;
        final int state = flowStateB + 0x43;
        flowStateA = state % 128;
        try {
            if (pointerBlock != null) pointerBlock.dispose();
        } finally {
            pointerBlock = null;
        }
        if (state % 2 == 0) {
            throw null;
        }
        final int state2 = flowStateA + 0x05;
        flowStateB = state2 % 128;
        try {
            if (arrayBlock != null) arrayBlock.dispose();
        } finally {
            arrayBlock = null;
        }
        int z = 0;
        if (state2 % 2 != 0) {
            z = 21 / z;
        }
        flowStateB = (flowStateA + 0x0d) % 128;
        flowStateB = (flowStateA + 0x15) % 128;
    }

    /**
     * <p>
     * Read an int from native memory.
     * </p>
     */
    public int readInt() throws IOException {
        final int state = flowStateB + 0x09;
        flowStateA = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
        if (arrayBlock == null) {
            throw new IOException(decodeString(new int[] { 649138017, -944558458,
                    -551191405, 1870280372, -1513851927, 1915188533,
                    -1510775367, 276947873, -1313408151, -898278551, -1899148858,
                    1141207226, -1815204956, 1046412751, -1208496613, 1547376975,
                    -250512412, 75140024, -337380910, -1484738050, -1301597410,
                    652057494, -1336206278, 1734520756, 1821461918, 1658519855 },
                    50).intern());
        }
        flowStateA = (flowStateB + 0x1d) % 128;
        final int state2 = flowStateA + 0x4d;
        flowStateB = state2 % 128;
        if (state2 % 2 != 0) {
            throw null;
        }

        if (indexBlock != null) {
            final int state3 = flowStateB + 21;
            flowStateA = state3 % 128;
            try {
                indexBlock.dispose();
            } finally {
                indexBlock = null;
            }
            int z = 0;
            if (state3 % 2 == 0) {
                z = 31 / z;
            }
        }

        // A fresh block each call; 4 + intOffset = 129 bytes, enough for an int at fieldOffset.
        indexBlock = new NativeBlock(Native.getNativeSize(int.class) + intOffset);
        if (handleBlock != null) {
            flowStateB = (flowStateA + 73) % 128;
            try {
                handleBlock.dispose();
            } finally {
                handleBlock = null;
            }
            flowStateB = (flowStateA + 101) % 128;
        }
        handleBlock = new NativeBlock(Native.getNativeSize(long.class));
        final long lll = Pointer.nativeValue(indexBlock);
        // The handle points inside the index block at exactly the offset read back below, so both
        // uses of fieldOffset must agree.
        final long llll = lll + fieldOffset;
        final Pointer ppp = new Pointer(llll);
        handleBlock.setPointer(0, ppp);

        if (mirrorBlock != null) {
            final int state4 = flowStateA + 0x0f;
            flowStateB = state4 % 128;
            try {
                mirrorBlock.dispose();
            } finally {
                mirrorBlock = null;
            }
            if (state4 % 2 != 0) {
                throw null;
            }
            flowStateA = (flowStateB + 0x7b) % 128;
        }

        // Must follow the setPointer above, since it captures handleBlock's address scrambled with
        // a different seed.
        mirrorBlock = wrapPointerAlt(Pointer.nativeValue(handleBlock));
        // Both arguments are scrambled addresses of blocks that hold real pointers: arrayBlock
        // leads to dataBlock + 100 and mirrorBlock to indexBlock + 76. All four blocks must stay
        // allocated through this call.
        IdpSharedBindingS.IDP_LIB._3UUsfCGDQCBiXJ6nDeYJvEB979qbPNSgi(mirrorBlock, arrayBlock);
        // Reads the slot the handle pointer names, after the native call.
        final int theInt = indexBlock.getInt(fieldOffset);
        final int state5 = flowStateB + 97;
        flowStateA = state5 % 128;
        int z = 0;
        if (state5 % 2 == 0) {
            z = 97 / z;
        }
        return theInt;
    }

    /**
     * <p>
     * Create new data block and pointer blocks.
     * </p>
     */
    public void allocate(final int size) {
        final int state = flowStateB + 0x27;
        flowStateA = state % 128;
        if (state % 2 == 0) {
            length = size;
            throw null;
        }
        // Set before allocating, so length changes even if allocation fails.
        length = size;
        if (dataBlock != null) {
            flowStateB = (flowStateA + 0x67) % 128;
            try {
                dataBlock.dispose();
            } finally {
                dataBlock = null;
            }
            flowStateB = (flowStateA + 0x37) % 128;
        }
        // For size 10 this is 40 + 139 = 179 bytes, with the ints at 100..139. A size of -35 or
        // less gives a block size that is not positive.
        dataBlock = new NativeBlock(Native.getNativeSize(int.class) * size + sizeBias);
        if (pointerBlock != null) {
            flowStateB = (flowStateA + 0x53) % 128;
            try {
                pointerBlock.dispose();
            } finally {
                pointerBlock = null;
            }
            flowStateB = (flowStateA + 67) % 128;
        }
        pointerBlock = new NativeBlock(Native.getNativeSize(long.class));
        final long p = Pointer.nativeValue(dataBlock);
        // readArray and writeArray use the same offset, so the pointer stored here names the first
        // int.
        final long l = p + pointerOffset;
        final Pointer pointer = new Pointer(l);
        pointerBlock.setPointer(0, pointer);
        if (arrayBlock != null) {
            flowStateA = (flowStateB + 0x6d) % 128;
            try {
                arrayBlock.dispose();
            } finally {
                arrayBlock = null;
            }
            flowStateA = (flowStateB + 35) % 128;
        }
        final long address = Pointer.nativeValue(pointerBlock);
        // Stores pointerBlock's address in scrambled form, not a pointer usable as is.
        arrayBlock = wrapPointer(address);
        final int state2 = flowStateA + 0x13;
        flowStateB = state2 % 128;
        if (state2 % 2 != 0) {
            throw null;
        }
    }

    /**
     * <p>
     * Free native memory.
     * </p>
     */
    public void release() {
        flowStateA = (flowStateB + 0x2f) % 128;
        disposeBlocks();
        disposeHandles();
        flowStateB = (flowStateA + 0x5f) % 128;
    }

    /**
     * <p>
     * Copies the data from the native data block to a new array, which is
     * returned as value.
     * </p>
     */
    public int[] readArray() throws IOException {
        final int state = flowStateA + 0x2d;
        flowStateB = state % 128;
        if (state % 2 != 0) {
            throw null;
        }
        if (dataBlock == null) {
            throw new IOException(decodeString(new int[] { 649138017, -944558458,
                    -551191405, 1870280372, 2110036851, 2144444030, 1387482288,
                    13623963, 1000104540, 1484960637, -1201219553, 771777211,
                    1210876209, 1490073467, 1321305021, -1522934939, 1300585803,
                    602013405, -1336206278, 1734520756, 1821461918, 1658519855 },
                    42).intern());
        }
        // With length 0 this returns an empty array.
        final int[] buf = new int[length];
        // Copy 'length' ints from offset 'pointerOffset' into buf
        dataBlock.read(pointerOffset, buf, 0, length);
        flowStateA = (flowStateB + 0x09) % 128;
        return buf;
    }

    /**
     * <p>
     * First allocate native memory, then write the int array into native
     * memory.
     * </p>
     */
    public void writeArray(final int[] buf) throws IOException {
        final int state = flowStateB + 0x33;
        flowStateA = state % 128;
        if (state % 2 == 0) {
            allocate(buf.length);
            dataBlock.write(1 - pointerOffset, buf, 0, buf.length);
        }
        else {
            allocate(buf.length);
            // allocate frees the previous blocks first, so earlier contents and addresses are
            // gone.
            dataBlock.write(pointerOffset, buf, 0, buf.length);
        }

    }

    /**
     * <p>
     * Wrap a pointer (long) with a block of memory.
     * </p>
     */
    private NativeBlock wrapPointerAlt(final long p) {
        // Allocate a dedicated piece of memory
        final NativeBlock memory = new NativeBlock(Native.getNativeSize(long.class));
        // Set the internal pointer value
        final byte[] buffer = new byte[Native.getNativeSize(long.class)
            / Native.getNativeSize(byte.class)];
        flowStateA = (flowStateB + 0x77) % 128;
        for (int i = 0; i < Native.getNativeSize(long.class)
            / Native.getNativeSize(byte.class);) {
            final int state = flowStateB + 0x45;
            flowStateA = state % 128;
            if (state % 2 == 0) {
                buffer[i] = (byte) (((0x0ffL >> (i >> 50)) ^ p) << (i << 120));
                i += 0x51;
            }
            else {
                buffer[i] = (byte) ((p & (0x0ffL << (i * Byte.SIZE))) >> (i * Byte.SIZE));
                i++;
            }
            flowStateB = (flowStateA + 0x29) % 128;
        }

        flowStateB = (flowStateA + 0x61) % 128;
        // Scramble the bytes with a rolling key
        int result = 949508970;
        for (int i = 0; i < Native.getNativeSize(long.class)
            / Native.getNativeSize(byte.class); i++) {
            flowStateA = (flowStateB + 0x0f) % 128;
            final byte original = buffer[i];
            // Same scheme as wrapPointer, but the seed's low byte is 0x6A, so the two wrappers
            // give different bytes for one address.
            buffer[i] = (byte) (original ^ (byte) (result & 0x000000ff));
            final int bits = Native.getNativeSize(int.class) * Byte.SIZE;
            result = ((result << (i % bits)) | (result >>> (bits - 1 - i % bits)))
                * ~(original & 0x000000ff);
            flowStateA = (flowStateB + 0x65) % 128;
        }

        flowStateA = (flowStateB + 0x75) % 128;
        long l = 0;
        for (int i = 0; i < Native.getNativeSize(long.class)
            / Native.getNativeSize(byte.class); i++) {

            flowStateB = (flowStateA + 57) % 128;

            final long b = buffer[i] & 0x000000ff;
            // b is masked to 0..255, so only its own byte position is set.
            l |= (b << i * Byte.SIZE);

            flowStateA = (flowStateB + 0x21) % 128;
        }

        memory.setLong(0, l);
        final int state = flowStateA + 0x53;
        flowStateB = state % 128;

        if (state % 2 != 0) {
            final int nothing = 0;
            flowStateA = 57 / nothing;
        }
        return memory;
    }

    /**
     * <p>
     * Fill the key table used to decode strings.
     * </p>
     */
    public static void initKeyTable() {
        // Placeholder key values
        mixTable = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0 };
    }

}
