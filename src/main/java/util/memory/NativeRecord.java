package util.memory;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;
import java.nio.charset.Charset;

public class NativeRecord {
    // Flow counters updated on every call; their parity selects which branch runs
    private static int primaryState = 1;
    private static char[] encodedChars;
    private static long decodeKey;
    public static String tag;
    private static int headerPadding;
    private static int headerPointerOffset;
    private static int writePadding;
    private static int writeDataOffset;
    private static int readPadding;
    private static int readDataOffset;
    private static int secondaryState;
    private NativeBlock headerBlock = null;
    private NativeBlock headerPointerBlock = null; // holds an address inside headerBlock
    private NativeBlock headerKeyBlock = null; // encoded address of headerPointerBlock
    private int writeLength = 0; // last length passed to allocateWriteBuffer
    private NativeBlock writeBuffer = null;
    private NativeBlock writePointerBlock = null; // holds an address inside writeBuffer
    private NativeBlock writeKeyBlock = null; // encoded address of writePointerBlock
    private NativeBlock readBuffer = null;
    private NativeBlock readPointerBlock = null; // holds an address inside readBuffer
    private NativeBlock readKeyBlock = null; // encoded address of readPointerBlock

    static {
        initDecodeTable();
        tag = new String(decode(50, 55, '\u88b7').intern());
        headerPadding = 135;
        headerPointerOffset = 96;
        writePadding = 127;
        writeDataOffset = 90;
        readPadding = 105;
        readDataOffset = 88;
        int next = primaryState + 0x4b;
        secondaryState = next % 128;
        if (next % 2 != 0) {
            int unused = 54 / 0;
        }
    }

    // Scrambles the address bytes with a rolling key and stores the reassembled value
    private NativeBlock encodeHeaderAddress(long address) {
        try {
            Class<Long> longType = long.class;
            NativeBlock block = new NativeBlock(Native.getNativeSize(longType));
            byte[] bytes = new byte[Native.getNativeSize(longType) / Native.getNativeSize(byte.class)];
            primaryState = (secondaryState + 0x37) % 128;
            int i = 0;
            while (i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int next = primaryState + 0x11;
                secondaryState = next % 128;
                if (next % 2 != 0) {
                    bytes[i] = (byte) (int) ((255L << i + 0x33 & address) << (i >> 15));
                    i = i + 0x35;
                    continue;
                }
                int shift = i * 8;
                bytes[i] = (byte) (int) ((255L << shift & address) >> shift);
                i++;
            }
            secondaryState = (primaryState + 35) % 128;
            int key = 1092298913;
            int j = 0;
            while (j < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                secondaryState = (primaryState + 0xb) % 128;
                byte original = bytes[j];
                byte keyByte = (byte) (key & 0xff);
                bytes[j] = (byte) (original ^ keyByte);
                int bits = Native.getNativeSize(int.class) * 8;
                int left = key << j % bits;
                int right = key >>> bits - 1 - j % bits;
                key = (left | right) * ~(original & 0xff);
                j++;
                primaryState = (secondaryState + 0x45) % 128;
            }
            secondaryState = (primaryState + 27) % 128;
            long value = 0L;
            for (int k = 0; k < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); k++) {
                value |= (long) (bytes[k] & 0xff) << k * 8;
                primaryState = (secondaryState + 99) % 128;
            }
            try {
                NativeBlock.class.getMethod("setLong", longType, longType).invoke(block, 0L, value);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            primaryState = (secondaryState + 0x1d) % 128;
            return block;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static String decode(int offset, int length, char key) {
        primaryState = (secondaryState + 79) % 128;
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            secondaryState = (primaryState + 35) % 128;
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        String result = new String(chars);
        int next = secondaryState + 93;
        primaryState = next % 128;
        if (next % 2 == 0) {
            int unused = 97 / 0;
        }
        return result;
    }

    private NativeBlock encodeWriteAddress(long address) {
        try {
            Class<Long> longType = long.class;
            NativeBlock block = new NativeBlock(Native.getNativeSize(longType));
            long value = address ^ 0x4d8743caL;
            try {
                NativeBlock.class.getMethod("setLong", longType, longType).invoke(block, 0L, value);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            primaryState = (secondaryState + 5) % 128;
            return block;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void finalize() {
        primaryState = (secondaryState + 0x13) % 128;
        disposeAll();
        secondaryState = (primaryState + 0x5f) % 128;
    }

    public void disposeAll() {
        primaryState = (secondaryState + 0x5f) % 128;
        disposeHeader();
        disposeBuffers();
        disposeCore();
        int next = primaryState + 0x65;
        secondaryState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    public void disposeHeader() {
        primaryState = (secondaryState + 0x15) % 128;
        try {
            if (headerBlock != null) headerBlock.dispose();
        } finally {
            headerBlock = null;
        }
        int next = primaryState + 0x59;
        secondaryState = next % 128;
        try {
            if (headerPointerBlock != null) headerPointerBlock.dispose();
        } finally {
            headerPointerBlock = null;
        }
        if (next % 2 != 0) {
            throw null;
        }
        next = secondaryState + 0x1b;
        primaryState = next % 128;
        try {
            if (headerKeyBlock != null) headerKeyBlock.dispose();
        } finally {
            headerKeyBlock = null;
        }
        if (next % 2 == 0) {
            throw null;
        }
        next = primaryState + 0xf;
        secondaryState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    public int readInt() throws IOException {
        try {
            int next = primaryState + 5;
            secondaryState = next % 128;
            if (next % 2 != 0) {
                int unused = 29 / 0;
            }
            if (headerKeyBlock == null || writeKeyBlock == null) {
                throw new IOException(decode(0, 50, '\0').intern());
            }
            int state = secondaryState;
            primaryState = (state + 0x3b) % 128;
            if (readBuffer != null) {
                next = state + 0x75;
                primaryState = next % 128;
                try {
                    readBuffer.dispose();
                } finally {
                    readBuffer = null;
                }
                if (next % 2 == 0) {
                    throw null;
                }
                secondaryState = (primaryState + 0x77) % 128;
            }
            readBuffer = new NativeBlock(Native.getNativeSize(int.class) + readPadding);
            if (readPointerBlock != null) {
                primaryState = (secondaryState + 11) % 128;
                try {
                    readPointerBlock.dispose();
                } finally {
                    readPointerBlock = null;
                }
                primaryState = (secondaryState + 0x39) % 128;
            }
            Class<Long> longType = long.class;
            NativeBlock pointerBlock = readPointerBlock = new NativeBlock(Native.getNativeSize(longType));
            long address;
            try {
                address = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, readBuffer);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            long dataAddress = address + readDataOffset;
            Object pointer;
            try {
                pointer = Class.forName("").getDeclaredConstructor(longType).newInstance(dataAddress);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            try {
                NativeBlock.class.getMethod("setPointer", longType, Class.forName("")).invoke(pointerBlock, 0L, pointer);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            if (readKeyBlock != null) {
                next = secondaryState + 0x59;
                primaryState = next % 128;
                try {
                    readKeyBlock.dispose();
                } finally {
                    readKeyBlock = null;
                }
                if (next % 2 == 0) {
                    throw null;
                }
            }
            long keyAddress;
            try {
                keyAddress = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, readPointerBlock);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            readKeyBlock = encodeReadAddress(keyAddress);
            IdpSharedBinding14.INSTANCE._KtGpiBpRci4fZtkfPrcrAGsRsyKa3D5GWPpFGh41bM39oG8BvuiVh6(readKeyBlock, headerKeyBlock, writeKeyBlock);
            long valueOffset = readDataOffset;
            int value;
            try {
                value = (Integer) NativeBlock.class.getMethod("getInt", longType).invoke(readBuffer, valueOffset);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            next = primaryState + 63;
            secondaryState = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return value;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void disposeBuffers() {
        int next = primaryState + 0x3d;
        secondaryState = next % 128;
        try {
            if (writeBuffer != null) writeBuffer.dispose();
        } finally {
            writeBuffer = null;
        }
        if (next % 2 != 0) {
            throw null;
        }
        primaryState = (secondaryState + 79) % 128;
        try {
            if (writePointerBlock != null) writePointerBlock.dispose();
        } finally {
            writePointerBlock = null;
        }
        secondaryState = (primaryState + 0x61) % 128;
        try {
            if (writeKeyBlock != null) writeKeyBlock.dispose();
        } finally {
            writeKeyBlock = null;
        }
        secondaryState = (primaryState + 0x3b) % 128;
        primaryState = (secondaryState + 39) % 128;
    }

    public void disposeCore() {
        primaryState = (secondaryState + 109) % 128;
        try {
            if (readBuffer != null) readBuffer.dispose();
        } finally {
            readBuffer = null;
        }
        primaryState = (secondaryState + 0xd) % 128;
        try {
            if (readPointerBlock != null) readPointerBlock.dispose();
        } finally {
            readPointerBlock = null;
        }
        secondaryState = (primaryState + 0xd) % 128;
        primaryState = (secondaryState + 0x71) % 128;
        try {
            if (readKeyBlock != null) readKeyBlock.dispose();
        } finally {
            readKeyBlock = null;
        }
        primaryState = (secondaryState + 0x3f) % 128;
    }

    public Pointer getHeaderPointer() {
        try {
            int state = (secondaryState + 0x3b) % 128;
            primaryState = state;
            if (headerBlock == null) {
                secondaryState = (state + 0x77) % 128;
                allocateHeader();
                secondaryState = (primaryState + 0x59) % 128;
            }
            long offset = headerPointerOffset;
            Pointer pointer;
            try {
                pointer = (Pointer) NativeBlock.class.getMethod("getPointer", long.class).invoke(headerBlock, offset);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int next = secondaryState + 0x41;
            primaryState = next % 128;
            if (next % 2 == 0) {
                int unused = 85 / 0;
            }
            return pointer;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void allocateWriteBuffer(int length) {
        try {
            int state = secondaryState;
            int next = state + 5;
            primaryState = next % 128;
            if (next % 2 == 0) {
                writeLength = length;
                throw null;
            }
            writeLength = length;
            if (writeBuffer != null) {
                next = state + 13;
                primaryState = next % 128;
                try {
                    writeBuffer.dispose();
                } finally {
                    writeBuffer = null;
                }
                if (next % 2 == 0) {
                    throw null;
                }
                secondaryState = (primaryState + 0x2f) % 128;
            }
            writeBuffer = new NativeBlock(Native.getNativeSize(byte.class) * length + writePadding);
            if (writePointerBlock != null) {
                next = primaryState + 69;
                secondaryState = next % 128;
                try {
                    writePointerBlock.dispose();
                } finally {
                    writePointerBlock = null;
                }
                if (next % 2 != 0) {
                    throw null;
                }
            }
            Class<Long> longType = long.class;
            NativeBlock pointerBlock = writePointerBlock = new NativeBlock(Native.getNativeSize(longType));
            long address;
            try {
                address = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, writeBuffer);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            long dataAddress = address + writeDataOffset;
            Object pointer;
            try {
                pointer = Class.forName("").getDeclaredConstructor(longType).newInstance(dataAddress);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            try {
                NativeBlock.class.getMethod("setPointer", longType, Class.forName("")).invoke(pointerBlock, 0L, pointer);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            if (writeKeyBlock != null) {
                next = secondaryState + 0x73;
                primaryState = next % 128;
                try {
                    writeKeyBlock.dispose();
                } finally {
                    writeKeyBlock = null;
                }
                if (next % 2 == 0) {
                    int unused = 47 / 0;
                }
                secondaryState = (primaryState + 115) % 128;
            }
            long keyAddress;
            try {
                keyAddress = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, writePointerBlock);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            writeKeyBlock = encodeWriteAddress(keyAddress);
            next = primaryState + 0x4f;
            secondaryState = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void writeString(String text, Charset charset) throws IOException {
        try {
            int next = secondaryState + 0x49;
            primaryState = next % 128;
            Class<byte[]> byteArrayType = byte[].class;
            Class<Long> longType = long.class;
            if (next % 2 == 0) {
                byte[] bytes = text.getBytes(charset);
                allocateWriteBuffer(bytes.length / 0);
                long offset = writeDataOffset;
                try {
                    NativeBlock.class.getMethod("write", longType, byteArrayType, int.class, int.class)
                            .invoke(writeBuffer, offset, bytes, 0, bytes.length);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                long end = bytes.length << writeDataOffset;
                try {
                    NativeBlock.class.getMethod("setByte", longType, byte.class).invoke(writeBuffer, end, (byte) 1);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
            } else {
                byte[] bytes = text.getBytes(charset);
                // one extra byte for the terminating zero
                allocateWriteBuffer(bytes.length + 1);
                long offset = writeDataOffset;
                try {
                    NativeBlock.class.getMethod("write", longType, byteArrayType, int.class, int.class)
                            .invoke(writeBuffer, offset, bytes, 0, bytes.length);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                long end = bytes.length + writeDataOffset;
                try {
                    NativeBlock.class.getMethod("setByte", longType, byte.class).invoke(writeBuffer, end, (byte) 0);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void writeStringDefaultCharset(String text) throws IOException {
        int next = primaryState + 0x73;
        secondaryState = next % 128;
        writeString(text, Charset.defaultCharset());
        if (next % 2 != 0) {
            throw null;
        }
        primaryState = (secondaryState + 37) % 128;
    }

    public void allocateHeader() {
        try {
            int next = primaryState + 0x7b;
            secondaryState = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            if (headerBlock != null) {
                try {
                    headerBlock.dispose();
                } finally {
                    headerBlock = null;
                }
                secondaryState = (primaryState + 0x59) % 128;
            }
            headerBlock = new NativeBlock(Native.POINTER_SIZE + headerPadding);
            if (headerPointerBlock != null) {
                secondaryState = (primaryState + 101) % 128;
                try {
                    headerPointerBlock.dispose();
                } finally {
                    headerPointerBlock = null;
                }
                primaryState = (secondaryState + 0x61) % 128;
            }
            Class<Long> longType = long.class;
            NativeBlock pointerBlock = headerPointerBlock = new NativeBlock(Native.getNativeSize(longType));
            long address;
            try {
                address = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, headerBlock);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            long dataAddress = address + headerPointerOffset;
            Object pointer;
            try {
                pointer = Class.forName("").getDeclaredConstructor(longType).newInstance(dataAddress);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            try {
                NativeBlock.class.getMethod("setPointer", longType, Class.forName("")).invoke(pointerBlock, 0L, pointer);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            if (headerKeyBlock != null) {
                primaryState = (secondaryState + 101) % 128;
                try {
                    headerKeyBlock.dispose();
                } finally {
                    headerKeyBlock = null;
                }
                primaryState = (secondaryState + 0x55) % 128;
            }
            long keyAddress;
            try {
                keyAddress = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, headerPointerBlock);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            headerKeyBlock = encodeHeaderAddress(keyAddress);
            next = secondaryState + 0x21;
            primaryState = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private NativeBlock encodeReadAddress(long address) {
        try {
            Class<Long> longType = long.class;
            NativeBlock block = new NativeBlock(Native.getNativeSize(longType));
            long value = address ^ 0x4561c022L;
            try {
                NativeBlock.class.getMethod("setLong", longType, longType).invoke(block, 0L, value);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int next = secondaryState + 0x6b;
            primaryState = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            return block;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void initDecodeTable() {
        decodeKey = -5871266552383365966L;
        encodedChars = new char[]{};
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public class NativeBlock extends Memory {
        private static int disposeSeed = 1;
        private static int disposeState;

        public NativeBlock(long size) {
            super(size);
        }

        @Override
        public void dispose() {
            int next = disposeSeed + 0x6b;
            disposeState = next % 128;
            super.dispose();
            if (next % 2 != 0) {
                int unused = 62 / 0;
            }
        }
    }
}
