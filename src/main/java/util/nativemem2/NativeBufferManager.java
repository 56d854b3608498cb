package util.nativemem2;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;

import util.crypto.block.CharCipher;

public class NativeBufferManager {
    public static String defaultName;
    private static int scrambleState;
    private static int stateCounter;

    private static long cipherKey;

    static {
        scrambleState = 1;
        initCipherKey();
        defaultName = new String(decodeString("").intern());
    }
    private static int allocOffsetA;
    private static int pointerOffsetA;
    private static int allocOffsetB;
    private static int pointerOffsetB;
    private static int indexBias;
    private static int valueOffsetA;
    private static int intAllocOffset;
    private static int intPointerOffset;
    private static int intSizeBias;
    private static int longKeyOffset;
    private static int byteAllocBias;
    private static int bytePointerOffset;
    private static int intAllocBias;
    private static int longPointerOffset;
    private static int intKeyOffset;
    private static int longKeyOffset2;

    static {
        allocOffsetA = 109;
        pointerOffsetA = 86;
        allocOffsetB = 125;
        pointerOffsetB = 90;
        indexBias = 123;
        valueOffsetA = 100;
        intAllocOffset = 113;
        intPointerOffset = 82;
        intSizeBias = 111;
        longKeyOffset = 92;
        byteAllocBias = 127;
        bytePointerOffset = 96;
        intAllocBias = 99;
        longPointerOffset = 80;
        intKeyOffset = 145;
        longKeyOffset2 = 94;
        int next = stateCounter + 69;
        scrambleState = next % 128;
        if (next % 2 == 0) {
            int fault = 80 / 0;
        }
    }

    private int elementCount;
    private NativeBuffer byteBuffer;
    private NativeBuffer longBuffer;
    private NativeBuffer pointerBuffer;
    private int lastCount;
    private NativeBuffer intBuffer;
    private NativeBuffer longPointerBuffer;
    private NativeBuffer sizeBuffer;
    private int auxCount;
    private NativeBuffer workBuffer;
    private NativeBuffer auxPointerBuffer;
    private NativeBuffer workPointerBuffer;
    private NativeBuffer outputBuffer;
    private NativeBuffer outputPointerBuffer;
    private NativeBuffer intArrayBuffer;
    private NativeBuffer intArrayPointer;
    private int byteCount;
    private NativeBuffer byteArrayBuffer;
    private NativeBuffer bytePointerBuffer;
    private NativeBuffer bytePointerBuffer2;
    private int intCount;
    private NativeBuffer intArrayBuf;
    private NativeBuffer intPointerBuf;
    private NativeBuffer intPointerBuf2;
    private NativeBuffer intWorkBuffer;
    private NativeBuffer intWorkPointer;
    private NativeBuffer extraPointer;

    {
        elementCount = 0;
        byteBuffer = null;
        longBuffer = null;
        pointerBuffer = null;
        lastCount = 0;
        intBuffer = null;
        longPointerBuffer = null;
        sizeBuffer = null;
        auxCount = 0;
        workBuffer = null;
        auxPointerBuffer = null;
        workPointerBuffer = null;
        outputBuffer = null;
        outputPointerBuffer = null;
        intArrayBuffer = null;
        intArrayPointer = null;
        byteCount = 0;
        byteArrayBuffer = null;
        bytePointerBuffer = null;
        bytePointerBuffer2 = null;
        intCount = 0;
        intArrayBuf = null;
        intPointerBuf = null;
        intPointerBuf2 = null;
        intWorkBuffer = null;
        intWorkPointer = null;
        extraPointer = null;
    }

    // Decodes an encrypted string constant; the first four decoded chars are a header.
    private static String decodeString(String text) {
        stateCounter = (scrambleState + 55) % 128;
        char[] chars = text != null ? text.toCharArray() : null;
        chars = CharCipher.permute(cipherKey, chars);
        int i = 4;
        while (i < chars.length) {
            int step = scrambleState + 11;
            stateCounter = step % 128;
            if (step % 2 != 0) {
                chars[i] = (char) (chars[i] ^ chars[i * 4] | (i + 2) * cipherKey);
                i += 81;
                continue;
            }
            chars[i] = (char) (chars[i] ^ chars[i % 4] ^ (i - 4) * cipherKey);
            i++;
        }
        return new String(chars, 4, chars.length - 4);
    }

    @Override
    public void finalize() {
        scrambleState = ((stateCounter & ~0x69 | ~stateCounter & 0x69) + ((stateCounter & 0x69) << 1)) % 128;
        releaseAllBuffers();
        int next = ((stateCounter | 0x38) << 1) - (stateCounter ^ 0x38) - 1;
        scrambleState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    public int[] readInts() throws IOException {
        try {
            stateCounter = ((scrambleState & 0x6b) + (scrambleState | 0x6b)) % 128;
            NativeBuffer buffer = intArrayBuf;
            if (buffer == null) {
                throw new IOException(decodeString("").intern());
            }
            int count = intCount;
            int[] ints = new int[count];
            long offset = longPointerOffset;
            try {
                NativeBuffer.class.getMethod("read", new Class[]{long.class, int[].class, int.class, int.class}).invoke(buffer, new Object[]{offset, ints, 0, count});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int low = stateCounter & 0x4f;
            int mixed = stateCounter ^ 0x4f | low;
            scrambleState = ((low ^ mixed) + ((mixed & low) << 1)) % 128;
            return ints;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public byte[] readBytes() throws IOException {
        try {
            stateCounter = ((scrambleState & ~0x77 | ~scrambleState & 0x77) + ((scrambleState & 0x77) << 1)) % 128;
            NativeBuffer buffer = byteArrayBuffer;
            if (buffer == null) {
                throw new IOException(decodeString("").intern());
            }
            int count = byteCount;
            byte[] bytes = new byte[count];
            int base = bytePointerOffset;
            int doubled = base << 1;
            int negated = -base;
            long offset = ((doubled | negated) << 1) - (negated ^ doubled);
            try {
                NativeBuffer.class.getMethod("read", new Class[]{long.class, byte[].class, int.class, int.class}).invoke(buffer, new Object[]{offset, bytes, 0, count});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int doubledOr = (stateCounter | 0x21) << 1;
            int negatedXor = -(stateCounter ^ 0x21);
            scrambleState = ((doubledOr & negatedXor) + (negatedXor | doubledOr)) % 128;
            return bytes;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public void disposeBuffers() {
        scrambleState = (((stateCounter ^ 0xb | stateCounter & 0xb) << 1) - ~-(~stateCounter & 0xb | stateCounter & ~0xb) - 1) % 128;
        try {
            if (intArrayBuf != null) intArrayBuf.dispose();
        } finally {
            intArrayBuf = null;
        }
        scrambleState = ((stateCounter ^ 0x69) + ((stateCounter & 0x69) << 1)) % 128;
        try {
            if (intPointerBuf != null) intPointerBuf.dispose();
        } finally {
            intPointerBuf = null;
        }
        int sum = ((stateCounter | 0xc) << 1) - (stateCounter ^ 0xc);
        scrambleState = (~sum + (sum << 1)) % 128;
        int shifted = stateCounter + 94;
        scrambleState = (~shifted + (shifted << 1)) % 128;
        try {
            if (intPointerBuf2 != null) intPointerBuf2.dispose();
        } finally {
            intPointerBuf2 = null;
        }
        int low = scrambleState & 0x3b;
        stateCounter = (((scrambleState ^ 0x3b | low) << 1) - ((scrambleState | 0x3b) & ~low)) % 128;
        int lowBits = stateCounter & 0x5d;
        int highBits = -(-(stateCounter ^ 0x5d | lowBits));
        scrambleState = ((lowBits & highBits) + (lowBits | highBits)) % 128;
    }

    public void allocateByteBuffer(int count) {
        try {
            int low = stateCounter & 0x59;
            int step = ((stateCounter | 0x59) & ~low) + (low << 1);
            scrambleState = step % 128;
            if (step % 2 == 0) {
                this.elementCount = count;
                int fault = 32 / 0;
            } else {
                this.elementCount = count;
            }
            if (byteBuffer != null) {
                try {
                    byteBuffer.dispose();
                } finally {
                    byteBuffer = null;
                }
                stateCounter = (scrambleState + 49) % 128;
            }
            int size = Native.getNativeSize(byte.class) * count;
            int bias = allocOffsetA;
            byteBuffer = new NativeBuffer(((size ^ bias | size & bias) << 1) - (bias & ~size | ~bias & size));
            if (longBuffer != null) {
                scrambleState = ((stateCounter ^ 0x39) + ((stateCounter & 0x39) << 1)) % 128;
                try {
                    longBuffer.dispose();
                } finally {
                    longBuffer = null;
                }
                int flipped = scrambleState & ~0x31 | ~scrambleState & 0x31;
                int carry = (scrambleState & 0x31) << 1;
                stateCounter = (((flipped | carry) << 1) - (carry ^ flipped)) % 128;
            }
            longBuffer = new NativeBuffer(Native.getNativeSize(long.class));
            long longValue;
            try {
                longValue = (Long) Class.forName("").getMethod("nativeValue", new Class[]{Class.forName("")}).invoke(null, new Object[]{byteBuffer});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            Object structure;
            try {
                structure = Class.forName("").getDeclaredConstructor(new Class[]{long.class}).newInstance(new Object[]{longValue + pointerOffsetA});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            try {
                NativeBuffer.class.getMethod("setPointer", new Class[]{long.class, Class.forName("")}).invoke(longBuffer, new Object[]{0L, structure});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            if (pointerBuffer != null) {
                int masked = scrambleState & 0x27;
                int mixed = scrambleState ^ 0x27 | masked;
                int sum = (masked & mixed) + (mixed | masked);
                stateCounter = sum % 128;
                try {
                    pointerBuffer.dispose();
                } finally {
                    pointerBuffer = null;
                }
                if (sum % 2 != 0) {
                    int fault = 2 / 0;
                }
            }
            long longValue1;
            try {
                longValue1 = (Long) Class.forName("").getMethod("nativeValue", new Class[]{Class.forName("")}).invoke(null, new Object[]{longBuffer});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            pointerBuffer = xorLongToMemory(longValue1);
            int lowBits = scrambleState & 0x33;
            stateCounter = (lowBits - ~(scrambleState ^ 0x33 | lowBits) - 1) % 128;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public void disposeTempBuffers() {
        scrambleState = (((stateCounter | 0x4b) << 1) - (stateCounter ^ 0x4b)) % 128;
        try {
            if (byteArrayBuffer != null) byteArrayBuffer.dispose();
        } finally {
            byteArrayBuffer = null;
        }
        stateCounter = (scrambleState + 3) % 128;
        try {
            if (bytePointerBuffer != null) bytePointerBuffer.dispose();
        } finally {
            bytePointerBuffer = null;
        }
        int shifted = stateCounter + 70;
        scrambleState = (~shifted + (shifted << 1)) % 128;
        try {
            if (bytePointerBuffer2 != null) bytePointerBuffer2.dispose();
        } finally {
            bytePointerBuffer2 = null;
        }
        scrambleState = (stateCounter + 41) % 128;
        int next = scrambleState + 63;
        stateCounter = next % 128;
        if (next % 2 != 0) {
            int fault = 78 / 0;
        }
    }

    public void disposeMainBuffers() {
        int step = ((stateCounter | 0x61) << 1) - ~-(~stateCounter & 0x61 | stateCounter & ~0x61) - 1;
        scrambleState = step % 128;
        try {
            if (byteBuffer != null) byteBuffer.dispose();
        } finally {
            byteBuffer = null;
        }
        if (step % 2 == 0) {
            int fault = 34 / 0;
        }
        stateCounter = (((scrambleState | 0x27) << 1) - (scrambleState ^ 0x27)) % 128;
        try {
            if (longBuffer != null) longBuffer.dispose();
        } finally {
            longBuffer = null;
        }
        int masked = scrambleState & 0x27;
        int mixed = scrambleState ^ 0x27 | masked;
        stateCounter = ((masked & mixed) + (mixed | masked)) % 128;
        try {
            if (pointerBuffer != null) pointerBuffer.dispose();
        } finally {
            pointerBuffer = null;
        }
        int state = stateCounter;
        int next = (-2 - ~((state ^ 0x3e) + ((state & 0x3e) << 1))) % 128;
        scrambleState = next;
        stateCounter = (((next | 0x2d) << 1) - (~next & 0x2d | next & ~0x2d)) % 128;
    }

    public void allocateIntBuffer(int count) {
        try {
            int doubled = (stateCounter | 0x79) << 1;
            int negated = -(stateCounter ^ 0x79);
            int state = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
            scrambleState = state;
            if (outputBuffer != null) {
                int next = ((state ^ 0x6b | state & 0x6b) << 1) - (0x6b & ~state | state & ~0x6b);
                stateCounter = next % 128;
                try {
                    outputBuffer.dispose();
                } finally {
                    outputBuffer = null;
                }
                if (next % 2 != 0) {
                    int fault = 57 / 0;
                }
                int carry = (stateCounter ^ 0x27 | stateCounter & 0x27) << 1;
                int flipped = -(0x27 & ~stateCounter | stateCounter & ~0x27);
                scrambleState = (((carry | flipped) << 1) - (flipped ^ carry)) % 128;
            }
            int nativeSize = Native.getNativeSize(int.class);
            int bias = -(-intAllocOffset);
            int common = nativeSize & bias;
            outputBuffer = new NativeBuffer(((nativeSize ^ bias | common) << 1) - ((nativeSize | bias) & ~common));
            int offsetBase = -(-intPointerOffset);
            int offsetDoubled = offsetBase << 1;
            int offsetNegated = -offsetBase;
            long offset = ((offsetDoubled | offsetNegated) << 1) - (offsetNegated ^ offsetDoubled);
            try {
                NativeBuffer.class.getMethod("setInt", new Class[]{long.class, int.class}).invoke(outputBuffer, new Object[]{offset, count});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            if (outputPointerBuffer != null) {
                stateCounter = (scrambleState + 117) % 128;
                try {
                    outputPointerBuffer.dispose();
                } finally {
                    outputPointerBuffer = null;
                }
                int lowBits = stateCounter & 0x79;
                int highBits = -(-(stateCounter ^ 0x79 | lowBits));
                scrambleState = ((lowBits & highBits) + (highBits | lowBits)) % 128;
            }
            long longValue;
            try {
                longValue = (Long) Class.forName("").getMethod("nativeValue", new Class[]{Class.forName("")}).invoke(null, new Object[]{outputBuffer});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            outputPointerBuffer = xorLongToMemoryC(longValue + intPointerOffset);
            int last = (scrambleState & ~0x65 | ~scrambleState & 0x65) + ((scrambleState & 0x65) << 1);
            stateCounter = last % 128;
            if (last % 2 != 0) {
                throw null;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public void allocateAuxBuffer(int count) {
        try {
            int low = stateCounter & 0x6d;
            int high = -(-(stateCounter ^ 0x6d | low));
            int state = ((low ^ high) + ((high & low) << 1)) % 128;
            scrambleState = state;
            lastCount = count;
            if (intBuffer != null) {
                int masked = state & 0x6d;
                int next = masked - ~-(-(state ^ 0x6d | masked)) - 1;
                stateCounter = next % 128;
                try {
                    intBuffer.dispose();
                } finally {
                    intBuffer = null;
                }
                if (next % 2 != 0) {
                    throw null;
                }
            }
            int size = Native.getNativeSize(byte.class) * count;
            int bias = allocOffsetB;
            int combined = size | bias;
            int doubled = combined << 1;
            int negated = -(~(bias & size) & combined);
            intBuffer = new NativeBuffer((doubled ^ negated) + ((negated & doubled) << 1));
            if (longPointerBuffer != null) {
                int masked = stateCounter & 0x3b;
                int mixed = stateCounter ^ 0x3b | masked;
                int sum = (masked & mixed) + (mixed | masked);
                scrambleState = sum % 128;
                try {
                    longPointerBuffer.dispose();
                } finally {
                    longPointerBuffer = null;
                }
                if (sum % 2 == 0) {
                    throw null;
                }
                scrambleState = ((stateCounter & 0x31) + (stateCounter | 0x31)) % 128;
            }
            longPointerBuffer = new NativeBuffer(Native.getNativeSize(long.class));
            long longValue;
            try {
                longValue = (Long) Class.forName("").getMethod("nativeValue", new Class[]{Class.forName("")}).invoke(null, new Object[]{intBuffer});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            Object structure;
            try {
                structure = Class.forName("").getDeclaredConstructor(new Class[]{long.class}).newInstance(new Object[]{longValue + pointerOffsetB});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            try {
                NativeBuffer.class.getMethod("setPointer", new Class[]{long.class, Class.forName("")}).invoke(longPointerBuffer, new Object[]{0L, structure});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            if (sizeBuffer != null) {
                int next = stateCounter + 101;
                scrambleState = next % 128;
                try {
                    sizeBuffer.dispose();
                } finally {
                    sizeBuffer = null;
                }
                if (next % 2 == 0) {
                    int fault = 7 / 0;
                }
            }
            long longValue1;
            try {
                longValue1 = (Long) Class.forName("").getMethod("nativeValue", new Class[]{Class.forName("")}).invoke(null, new Object[]{longPointerBuffer});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            sizeBuffer = longToMemory(longValue1);
            int last = scrambleState + 49;
            stateCounter = last % 128;
            if (last % 2 != 0) {
                throw null;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public void releaseAllBuffers() {
        int low = scrambleState & 0x17;
        int high = -(-(scrambleState ^ 0x17 | low));
        int step = (low ^ high) + ((high & low) << 1);
        stateCounter = step % 128;
        disposeMainBuffers();
        disposeAuxBuffers();
        disposeWorkBuffers();
        disposeOutputBuffers();
        disposeIntBuffers();
        disposeTempBuffers();
        disposeBuffers();
        disposeSecondaryBuffers();
        if (step % 2 != 0) {
            throw null;
        }
        int flipped = stateCounter & ~0x3b | ~stateCounter & 0x3b;
        int carry = -(-((stateCounter & 0x3b) << 1));
        int next = ((flipped | carry) << 1) - (carry ^ flipped);
        scrambleState = next % 128;
        if (next % 2 == 0) {
            int fault = 15 / 0;
        }
    }

    public int readInt() throws IOException {
        try {
            int low = stateCounter & 0x11;
            int step = low + (stateCounter ^ 0x11 | low);
            int state = step % 128;
            scrambleState = state;
            if (step % 2 == 0) {
                throw null;
            }
            // All input buffers must be present before the native call.
            available: {
                if (pointerBuffer == null) {
                    break available;
                }
                int lowBits = state & 0x31;
                int highBits = -(-(state | 0x31));
                stateCounter = (((lowBits | highBits) << 1) - (lowBits ^ highBits)) % 128;
                if (sizeBuffer == null) {
                    break available;
                }
                state += 3;
                int counter = state % 128;
                stateCounter = counter;
                if (workPointerBuffer == null) {
                    break available;
                }
                int sum = (counter ^ 0x74) + ((counter & 0x74) << 1);
                int decremented = ~sum + (sum << 1);
                scrambleState = decremented % 128;
                if (decremented % 2 == 0) {
                    int fault = 40 / 0;
                }
                if (outputPointerBuffer == null) {
                    break available;
                }
                int scrambled = (((counter | 0x17) << 1) - (counter ^ 0x17)) % 128;
                scrambleState = scrambled;
                if (intArrayPointer == null) {
                    break available;
                }
                int doubled = (scrambled ^ 0x47 | scrambled & 0x47) << 1;
                int negated = -(0x47 & ~scrambled | scrambled & ~0x47);
                int total = (doubled & negated) + (negated | doubled);
                stateCounter = total % 128;
                if (total % 2 != 0) {
                    int fault = 43 / 0;
                }
                if (bytePointerBuffer2 == null) {
                    break available;
                }
                if (intPointerBuf2 == null) {
                    break available;
                }
                int common = scrambled & 0x65;
                int current = ((~common & (scrambled | 0x65)) - ~-(-(common << 1)) - 1) % 128;
                stateCounter = current;
                if (intWorkBuffer != null) {
                    int xored = current ^ 0xd;
                    int carry = -(-((current & 0xd) << 1));
                    scrambleState = (((xored | carry) << 1) - (carry ^ xored)) % 128;
                    try {
                        intWorkBuffer.dispose();
                    } finally {
                        intWorkBuffer = null;
                    }
                    stateCounter = ((scrambleState & 0x1e) + (scrambleState | 0x1e) - 1) % 128;
                }
                int nativeSize = Native.getNativeSize(int.class);
                int bias = -(-intKeyOffset);
                intWorkBuffer = new NativeBuffer((nativeSize ^ bias) - ~-(-((nativeSize & bias) << 1)) - 1);
                if (intWorkPointer != null) {
                    int next = ((stateCounter | 0x12) << 1) - (stateCounter ^ 0x12) - 1;
                    scrambleState = next % 128;
                    try {
                        intWorkPointer.dispose();
                    } finally {
                        intWorkPointer = null;
                    }
                    if (next % 2 == 0) {
                        int fault = 42 / 0;
                    }
                    int flipped = stateCounter & ~0xb | ~stateCounter & 0xb;
                    int shiftedBits = -(-((stateCounter & 0xb) << 1));
                    scrambleState = (((flipped | shiftedBits) << 1) - (shiftedBits ^ flipped)) % 128;
                }
                intWorkPointer = new NativeBuffer(Native.getNativeSize(long.class));
                long longValue;
                try {
                    longValue = (Long) Class.forName("").getMethod("nativeValue", new Class[]{Class.forName("")}).invoke(null, new Object[]{intWorkBuffer});
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                Object structure;
                try {
                    structure = Class.forName("").getDeclaredConstructor(new Class[]{long.class}).newInstance(new Object[]{longValue + longKeyOffset2});
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                try {
                    NativeBuffer.class.getMethod("setPointer", new Class[]{long.class, Class.forName("")}).invoke(intWorkPointer, new Object[]{0L, structure});
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                if (extraPointer != null) {
                    int added = (stateCounter & 0x36) + (stateCounter | 0x36);
                    scrambleState = (~added + (added << 1)) % 128;
                    try {
                        extraPointer.dispose();
                    } finally {
                        extraPointer = null;
                    }
                    stateCounter = (scrambleState + 103) % 128;
                }
                long longValue1;
                try {
                    longValue1 = (Long) Class.forName("").getMethod("nativeValue", new Class[]{Class.forName("")}).invoke(null, new Object[]{intWorkPointer});
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                extraPointer = scrambleLongToMemory(longValue1);
                IdpSharedEightArgLibrary.INSTANCE._3HGi4QCmHN7ogtzC4U3gw1(extraPointer, pointerBuffer, sizeBuffer, workPointerBuffer, outputPointerBuffer, intArrayPointer, bytePointerBuffer2, intPointerBuf2);
                long offset = longKeyOffset2;
                int intValue;
                try {
                    intValue = (Integer) NativeBuffer.class.getMethod("getInt", new Class[]{long.class}).invoke(intWorkBuffer, new Object[]{offset});
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                int last = stateCounter + 45;
                scrambleState = last % 128;
                if (last % 2 == 0) {
                    int fault = 81 / 0;
                }
                return intValue;
            }
            throw new IOException(decodeString("").intern());
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public void allocateByteArray(int count) {
        try {
            int state = stateCounter;
            scrambleState = (state + 35) % 128;
            byteCount = count;
            if (byteArrayBuffer != null) {
                int masked = state & 0x6d;
                int doubled = (state ^ 0x6d | masked) << 1;
                int negated = -((state | 0x6d) & ~masked);
                int next = ((doubled | negated) << 1) - (negated ^ doubled);
                scrambleState = next % 128;
                try {
                    byteArrayBuffer.dispose();
                } finally {
                    byteArrayBuffer = null;
                }
                if (next % 2 == 0) {
                    throw null;
                }
                int lowBits = stateCounter & 0x43;
                int carry = (stateCounter ^ 0x43 | lowBits) << 1;
                int flipped = -((stateCounter | 0x43) & ~lowBits);
                scrambleState = ((carry & flipped) + (flipped | carry)) % 128;
            }
            int size = Native.getNativeSize(byte.class) * count;
            int bias = -(-byteAllocBias);
            byteArrayBuffer = new NativeBuffer((size ^ bias) + ((bias & size) << 1));
            if (bytePointerBuffer != null) {
                int sum = (scrambleState & 0x5d) + (scrambleState | 0x5d);
                stateCounter = sum % 128;
                try {
                    bytePointerBuffer.dispose();
                } finally {
                    bytePointerBuffer = null;
                }
                if (sum % 2 != 0) {
                    int fault = 69 / 0;
                }
                scrambleState = ((stateCounter & ~0x39 | ~stateCounter & 0x39) - ~-(-((stateCounter & 0x39) << 1)) - 1) % 128;
            }
            bytePointerBuffer = new NativeBuffer(Native.getNativeSize(long.class));
            long longValue;
            try {
                longValue = (Long) Class.forName("").getMethod("nativeValue", new Class[]{Class.forName("")}).invoke(null, new Object[]{byteArrayBuffer});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            Object structure;
            try {
                structure = Class.forName("").getDeclaredConstructor(new Class[]{long.class}).newInstance(new Object[]{longValue + bytePointerOffset});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            try {
                NativeBuffer.class.getMethod("setPointer", new Class[]{long.class, Class.forName("")}).invoke(bytePointerBuffer, new Object[]{0L, structure});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            if (bytePointerBuffer2 != null) {
                scrambleState = (stateCounter + 101) % 128;
                try {
                    bytePointerBuffer2.dispose();
                } finally {
                    bytePointerBuffer2 = null;
                }
                scrambleState = (((stateCounter | 0x54) << 1) - (stateCounter ^ 0x54) - 1) % 128;
            }
            long longValue1;
            try {
                longValue1 = (Long) Class.forName("").getMethod("nativeValue", new Class[]{Class.forName("")}).invoke(null, new Object[]{bytePointerBuffer});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            bytePointerBuffer2 = xorLongToMemoryAlt(longValue1);
            int last = (stateCounter ^ 0x2a) + ((stateCounter & 0x2a) << 1) - 1;
            scrambleState = last % 128;
            if (last % 2 == 0) {
                throw null;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Splits the value into bytes, XORs them with a rolling key and stores the result in a native long.
    private NativeBuffer scrambleLongToMemory(long value) {
        try {
            NativeBuffer buffer = new NativeBuffer(Native.getNativeSize(long.class));
            byte[] bytes = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
            int flipped = scrambleState & ~0x29 | ~scrambleState & 0x29;
            int carry = -(-((scrambleState & 0x29) << 1));
            stateCounter = ((flipped & carry) + (carry | flipped)) % 128;
            int index = 0;
            while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int state = scrambleState;
                int shift = index * 8;
                bytes[index] = (byte) ((255L << shift & value) >> shift);
                index++;
                int masked = state & 0x29;
                int mixed = state ^ 0x29 | masked;
                stateCounter = ((masked & mixed) + (mixed | masked)) % 128;
            }
            stateCounter = ((scrambleState ^ 0x27) + ((scrambleState & 0x27) << 1)) % 128;
            int key = 1641960309;
            int position = 0;
            while (position < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int lowBits = stateCounter & 0x15;
                int highBits = (stateCounter | 0x15) & ~lowBits;
                int doubled = -(-(lowBits << 1));
                scrambleState = ((highBits & doubled) + (highBits | doubled)) % 128;
                byte current = bytes[position];
                byte keyByte = (byte) (key & 0xff);
                int onlyCurrent = ~keyByte & current;
                int onlyKey = ~current & keyByte;
                bytes[position] = (byte) (onlyKey & onlyCurrent | onlyCurrent ^ onlyKey);
                int left = key << position % (Native.getNativeSize(int.class) * 8);
                int topBit = Native.getNativeSize(int.class) * 8 - 1;
                int complement = -~-(position % (Native.getNativeSize(int.class) * 8));
                int right = key >>> (topBit ^ complement) + ((complement & topBit) << 1) - 1;
                int differing = ~right & left | ~left & right;
                int shared = right & left;
                key = (shared & differing | differing ^ shared) * ~(current & 0xff);
                int xored = position ^ 1;
                int carried = (position & 1) << 1;
                int incremented = (xored & carried) + (carried | xored);
                int twice = incremented << 1;
                int negative = -incremented;
                position = ((twice | negative) << 1) - (twice ^ negative);
                int added = stateCounter + 12;
                scrambleState = (~added + (added << 1)) % 128;
            }
            int lowMask = stateCounter & 0x5f;
            scrambleState = (lowMask + (stateCounter ^ 0x5f | lowMask)) % 128;
            long result = 0L;
            int offset = 0;
            while (offset < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int state = stateCounter;
                int step = ((state | 0x5f) << 1) - (state ^ 0x5f);
                scrambleState = step % 128;
                if (step % 2 == 0) {
                    byte current = bytes[offset];
                    int common = current & 0x79d0;
                    int exclusive = (current | 0x79d0) & ~common;
                    result -= (long) (exclusive & common | exclusive ^ common) >>> (offset >> 80);
                    int summed = (offset & 0x45) + (offset | 0x45);
                    offset = ((summed | 0xfffffff7) << 1) - (summed ^ 0xfffffff7);
                } else {
                    result |= (long) (bytes[offset] & 0xff) << offset * 8;
                    int lowBit = offset & 1;
                    int withBit = offset | 1;
                    offset = ((lowBit | withBit) << 1) - (withBit ^ lowBit);
                }
                int masked = state & 0x6b;
                int doubledBits = (state ^ 0x6b | masked) << 1;
                int negatedBits = -((state | 0x6b) & ~masked);
                scrambleState = ((doubledBits ^ negatedBits) + ((negatedBits & doubledBits) << 1)) % 128;
            }
            try {
                NativeBuffer.class.getMethod("setLong", new Class[]{long.class, long.class}).invoke(buffer, new Object[]{0L, result});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int xoredState = stateCounter ^ 0x4b;
            int carriedState = (stateCounter & 0x4b) << 1;
            int last = ((xoredState | carriedState) << 1) - (carriedState ^ xoredState);
            scrambleState = last % 128;
            if (last % 2 == 0) {
                throw null;
            }
            return buffer;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private NativeBuffer xorLongToMemoryAlt(long value) {
        try {
            NativeBuffer buffer = new NativeBuffer(Native.getNativeSize(long.class));
            byte[] bytes = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
            int carry = (stateCounter ^ 9 | stateCounter & 9) << 1;
            int flipped = -(~stateCounter & 9 | stateCounter & ~9);
            scrambleState = ((carry & flipped) + (flipped | carry)) % 128;
            int index = 0;
            while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int state = scrambleState;
                int step = ((state | 0x59) << 1) - ~-(~state & 0x59 | state & ~0x59) - 1;
                stateCounter = step % 128;
                if (step % 2 != 0) {
                    bytes[index] = (byte) (value % (255L >> ((index | 0xffffffd9) << 1) - (index ^ 0xffffffd9)) >> (index >> 31));
                    continue;
                }
                int shift = index * 8;
                bytes[index] = (byte) ((255L << shift & value) >> shift);
                int cleared = index & ~0x3d;
                int sum = ((index ^ 0xffffffc2 | cleared) << 1) - ((index | 0xffffffc2) & ~cleared);
                int masked = sum & 0x3f;
                int mixed = sum ^ 0x3f | masked;
                index = (masked | mixed) + (masked & mixed);
            }
            stateCounter = ((scrambleState ^ 0x3f) + ((scrambleState & 0x3f) << 1)) % 128;
            int key = 1996046941;
            int position = 0;
            while (position < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                scrambleState = ((stateCounter ^ 0x69) + ((stateCounter & 0x69) << 1)) % 128;
                byte current = bytes[position];
                int inverted = ~(current & 0xff);
                byte keyByte = (byte) (key & 0xff);
                bytes[position] = (byte) ((current | keyByte) & ~(current & keyByte));
                int left = key << position % (Native.getNativeSize(int.class) * 8);
                int bits = Native.getNativeSize(int.class) * 8;
                int allOnes = -(-(~bits | bits));
                int width = ((bits | allOnes) << 1) - (bits ^ allOnes);
                int negatedPosition = -(position % (Native.getNativeSize(int.class) * 8));
                int differing = ~negatedPosition & width | ~width & negatedPosition;
                int doubled = -(-((negatedPosition & width) << 1));
                int right = key >>> (differing & doubled) + (doubled | differing);
                int different = ~right & left | ~left & right;
                int shared = right & left;
                key = (shared & different | different ^ shared) * inverted;
                int lowBit = position & 1;
                position = lowBit - ~-(-(position ^ 1 | lowBit)) - 1;
                stateCounter = (-2 - ~(scrambleState + 70)) % 128;
            }
            int lowMask = stateCounter & 0xd;
            scrambleState = (lowMask + (stateCounter ^ 0xd | lowMask)) % 128;
            long result = 0L;
            int offset = 0;
            while (offset < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int state = stateCounter;
                int step = (state ^ 0x38) + ((state & 0x38) << 1) - 1;
                scrambleState = step % 128;
                if (step % 2 == 0) {
                    byte current = bytes[offset];
                    int common = current & 0x6558;
                    result /= (long) ((current | 0x6558) & ~common | common) << offset % 29;
                    offset += 83;
                    continue;
                }
                result |= (long) (bytes[offset] & 0xff) << offset * 8;
                int widened = offset | 0xffffffdb;
                int sum = (widened << 1) - ~-(~(offset & ~0x24) & widened) - 1;
                int xored = sum ^ 0x26;
                int carried = -(-((sum & 0x26) << 1));
                offset = (xored & carried) + (xored | carried);
            }
            try {
                NativeBuffer.class.getMethod("setLong", new Class[]{long.class, long.class}).invoke(buffer, new Object[]{0L, result});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int lastState = scrambleState;
            int last = (lastState ^ 0x21) - ~-(-((lastState & 0x21) << 1)) - 1;
            stateCounter = last % 128;
            if (last % 2 != 0) {
                throw null;
            }
            return buffer;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public void allocateIntArray(int count) {
        try {
            int state = stateCounter;
            scrambleState = (((state | 0x42) << 1) - (state ^ 0x42) - 1) % 128;
            intCount = count;
            if (intArrayBuf != null) {
                state += 84;
                scrambleState = (-2 - ~state) % 128;
                try {
                    intArrayBuf.dispose();
                } finally {
                    intArrayBuf = null;
                }
                int carry = (stateCounter ^ 0x33 | stateCounter & 0x33) << 1;
                int flipped = -(~stateCounter & 0x33 | stateCounter & ~0x33);
                scrambleState = (((carry | flipped) << 1) - (flipped ^ carry)) % 128;
            }
            int size = Native.getNativeSize(int.class) * count;
            int bias = -(-intAllocBias);
            int common = size & bias;
            int doubled = (size ^ bias | common) << 1;
            int negated = -((bias | size) & ~common);
            intArrayBuf = new NativeBuffer(((doubled | negated) << 1) - (negated ^ doubled));
            if (intPointerBuf != null) {
                int masked = scrambleState & 0x69;
                int mixed = scrambleState ^ 0x69 | masked;
                int next = ((masked | mixed) << 1) - (mixed ^ masked);
                stateCounter = next % 128;
                try {
                    intPointerBuf.dispose();
                } finally {
                    intPointerBuf = null;
                }
                if (next % 2 != 0) {
                    throw null;
                }
                int lowBits = scrambleState & 0x53;
                stateCounter = (lowBits + (scrambleState ^ 0x53 | lowBits)) % 128;
            }
            intPointerBuf = new NativeBuffer(Native.getNativeSize(long.class));
            long longValue;
            try {
                longValue = (Long) Class.forName("").getMethod("nativeValue", new Class[]{Class.forName("")}).invoke(null, new Object[]{intArrayBuf});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            Object structure;
            try {
                structure = Class.forName("").getDeclaredConstructor(new Class[]{long.class}).newInstance(new Object[]{longValue + longPointerOffset});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            try {
                NativeBuffer.class.getMethod("setPointer", new Class[]{long.class, Class.forName("")}).invoke(intPointerBuf, new Object[]{0L, structure});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            if (intPointerBuf2 != null) {
                int next = stateCounter + 29;
                scrambleState = next % 128;
                try {
                    intPointerBuf2.dispose();
                } finally {
                    intPointerBuf2 = null;
                }
                if (next % 2 == 0) {
                    throw null;
                }
            }
            long longValue1;
            try {
                longValue1 = (Long) Class.forName("").getMethod("nativeValue", new Class[]{Class.forName("")}).invoke(null, new Object[]{intPointerBuf});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            intPointerBuf2 = rollingXorLongToMemory(longValue1);
            int last = ((stateCounter | 0x22) << 1) - (stateCounter ^ 0x22) - 1;
            scrambleState = last % 128;
            if (last % 2 == 0) {
                throw null;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public void setPointerB(Pointer pointer) {
        try {
            scrambleState = ((stateCounter & 0x21) + (stateCounter | 0x21)) % 128;
            allocateByteBuffer(Native.POINTER_SIZE);
            try {
                NativeBuffer.class.getMethod("setPointer", new Class[]{long.class, Class.forName("")}).invoke(longBuffer, new Object[]{0L, pointer});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int next = ((stateCounter | 0x69) << 1) - ~-(~stateCounter & 0x69 | stateCounter & ~0x69) - 1;
            scrambleState = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Stores the value XOR-masked with a fixed constant in a native long.
    private NativeBuffer xorLongToMemory(long value) {
        try {
            final NativeBuffer buffer = new NativeBuffer(Native.getNativeSize(long.class));
            try {
                NativeBuffer.class.getMethod("setLong", new Class[]{long.class, long.class})
                        .invoke(buffer, new Object[]{0L, value ^ 0x65f11549L});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int low = scrambleState & 0x7d;
            int high = -(-(scrambleState ^ 0x7d | low));
            int next = (low ^ high) + ((high & low) << 1);
            stateCounter = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return buffer;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public void disposeWorkBuffers() {
        int flipped = stateCounter ^ 0x69;
        scrambleState = (((stateCounter & 0x69 | flipped) << 1) - ~-flipped - 1) % 128;
        try {
            if (workBuffer != null) workBuffer.dispose();
        } finally {
            workBuffer = null;
        }
        int xored = stateCounter ^ 0x23;
        int state = (((stateCounter & 0x23 | xored) << 1) - xored) % 128;
        scrambleState = state;
        stateCounter = ((state ^ 0x54) + ((state & 0x54) << 1) - 1) % 128;
        try {
            if (auxPointerBuffer != null) auxPointerBuffer.dispose();
        } finally {
            auxPointerBuffer = null;
        }
        int masked = stateCounter & 0x27;
        int next = (masked - ~-(-(stateCounter ^ 0x27 | masked)) - 1) % 128;
        scrambleState = next;
        int lowBits = next & 0x1f;
        int doubled = (next ^ 0x1f | lowBits) << 1;
        int negated = -((next | 0x1f) & ~lowBits);
        stateCounter = (((doubled | negated) << 1) - (doubled ^ negated)) % 128;
        try {
            if (workPointerBuffer != null) workPointerBuffer.dispose();
        } finally {
            workPointerBuffer = null;
        }
        int last = scrambleState;
        stateCounter = (last + 51) % 128;
        stateCounter = (last + 95) % 128;
    }

    public void allocateIntArrayBuffer(int count) {
        try {
            int state = (((scrambleState | 0x51) << 1) - (scrambleState ^ 0x51)) % 128;
            stateCounter = state;
            if (intArrayBuffer != null) {
                state += 123;
                scrambleState = state % 128;
                try {
                    intArrayBuffer.dispose();
                } finally {
                    intArrayBuffer = null;
                }
                if (state % 2 == 0) {
                    throw null;
                }
                int lowBits = scrambleState & 0x49;
                stateCounter = (((scrambleState | 0x49) & ~lowBits) - ~(lowBits << 1) - 1) % 128;
            }
            int nativeSize = Native.getNativeSize(int.class);
            int bias = intSizeBias;
            int common = nativeSize & bias;
            int doubled = (nativeSize ^ bias | common) << 1;
            int negated = -((nativeSize | bias) & ~common);
            intArrayBuffer = new NativeBuffer(((doubled | negated) << 1) - (negated ^ doubled));
            long offset = longKeyOffset;
            try {
                NativeBuffer.class.getMethod("setInt", new Class[]{long.class, int.class}).invoke(intArrayBuffer, new Object[]{offset, count});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            if (intArrayPointer != null) {
                stateCounter = (scrambleState + 65) % 128;
                try {
                    intArrayPointer.dispose();
                } finally {
                    intArrayPointer = null;
                }
                scrambleState = ((stateCounter & ~0x43 | ~stateCounter & 0x43) + ((stateCounter & 0x43) << 1)) % 128;
            }
            long longValue;
            try {
                longValue = (Long) Class.forName("").getMethod("nativeValue", new Class[]{Class.forName("")}).invoke(null, new Object[]{intArrayBuffer});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            intArrayPointer = xorLongToMemoryB(longValue + longKeyOffset);
            int lowMask = stateCounter & 0x3d;
            int highMask = stateCounter | 0x3d;
            scrambleState = ((lowMask & highMask) + (highMask | lowMask)) % 128;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public void disposeIntBuffers() {
        stateCounter = ((scrambleState & 0x6e) + (scrambleState | 0x6e) - 1) % 128;
        try {
            if (intArrayBuffer != null) intArrayBuffer.dispose();
        } finally {
            intArrayBuffer = null;
        }
        int xored = stateCounter ^ 0x57;
        int carry = -(-((stateCounter & 0x57) << 1));
        int state = ((xored & carry) + (carry | xored)) % 128;
        scrambleState = state;
        int doubled = (state ^ 0x75 | state & 0x75) << 1;
        int negated = -(state & ~0x75 | ~state & 0x75);
        int next = ((doubled | negated) << 1) - (doubled ^ negated);
        stateCounter = next % 128;
        try {
            if (intArrayPointer != null) intArrayPointer.dispose();
        } finally {
            intArrayPointer = null;
        }
        if (next % 2 != 0) {
            int fault = 64 / 0;
        }
        int masked = stateCounter & 0x63;
        int last = (masked - ~(stateCounter ^ 0x63 | masked) - 1) % 128;
        scrambleState = last;
        stateCounter = (((last ^ 0x11 | last & 0x11) << 1) - (~last & 0x11 | last & ~0x11)) % 128;
    }

    public void allocateWorkBuffer(int count) {
        try {
            int state = scrambleState;
            int lowBits = state & 0x43;
            int step = (~lowBits & (state | 0x43)) + (lowBits << 1);
            stateCounter = step % 128;
            if (step % 2 != 0) {
                auxCount = count;
                int fault = 15 / 0;
            } else {
                auxCount = count;
            }
            if (workBuffer != null) {
                state += 65;
                stateCounter = state % 128;
                try {
                    workBuffer.dispose();
                } finally {
                    workBuffer = null;
                }
                int masked = scrambleState & 0x4b;
                int mixed = -(-(scrambleState ^ 0x4b | masked));
                stateCounter = (((masked | mixed) << 1) - (mixed ^ masked)) % 128;
            }
            workBuffer = new NativeBuffer(Native.getNativeSize(byte.class) * count - ~indexBias - 1);
            if (auxPointerBuffer != null) {
                int masked = scrambleState & 0x27;
                int doubled = (scrambleState ^ 0x27 | masked) << 1;
                int negated = -((scrambleState | 0x27) & ~masked);
                int next = ((doubled | negated) << 1) - (negated ^ doubled);
                stateCounter = next % 128;
                try {
                    auxPointerBuffer.dispose();
                } finally {
                    auxPointerBuffer = null;
                }
                if (next % 2 != 0) {
                    int fault = 67 / 0;
                }
                int common = scrambleState & 0x39;
                stateCounter = (((scrambleState ^ 0x39 | common) << 1) - ((scrambleState | 0x39) & ~common)) % 128;
            }
            auxPointerBuffer = new NativeBuffer(Native.getNativeSize(long.class));
            long longValue;
            try {
                longValue = (Long) Class.forName("").getMethod("nativeValue", new Class[]{Class.forName("")}).invoke(null, new Object[]{workBuffer});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            Object structure;
            try {
                structure = Class.forName("").getDeclaredConstructor(new Class[]{long.class}).newInstance(new Object[]{longValue + valueOffsetA});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            try {
                NativeBuffer.class.getMethod("setPointer", new Class[]{long.class, Class.forName("")}).invoke(auxPointerBuffer, new Object[]{0L, structure});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            if (workPointerBuffer != null) {
                int masked = scrambleState & 0x1d;
                int mixed = scrambleState | 0x1d;
                stateCounter = (((masked | mixed) << 1) - (mixed ^ masked)) % 128;
                try {
                    workPointerBuffer.dispose();
                } finally {
                    workPointerBuffer = null;
                }
                int xored = scrambleState ^ 0xb;
                int carry = (scrambleState & 0xb) << 1;
                stateCounter = ((xored ^ carry) + ((carry & xored) << 1)) % 128;
            }
            long longValue1;
            try {
                longValue1 = (Long) Class.forName("").getMethod("nativeValue", new Class[]{Class.forName("")}).invoke(null, new Object[]{auxPointerBuffer});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            workPointerBuffer = xorLongToMemoryD(longValue1);
            int last = stateCounter + 71;
            scrambleState = last % 128;
            if (last % 2 == 0) {
                int fault = 21 / 0;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private NativeBuffer xorLongToMemoryB(long value) {
        try {
            NativeBuffer buffer = new NativeBuffer(Native.getNativeSize(long.class));
            byte[] bytes = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
            int widened = stateCounter | 0x59;
            scrambleState = ((widened << 1) - ~-(~(stateCounter & 0x59) & widened) - 1) % 128;
            int index = 0;
            while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int state = stateCounter;
                int shift = index * 8;
                bytes[index] = (byte) ((255L << shift & value) >> shift);
                int cleared = index & ~0x6f;
                int filled = -(-(index | 0xffffff90));
                int sum = ((cleared | filled) << 1) - (filled ^ cleared);
                int mixed = sum | 0x71;
                index = (mixed << 1) - ~-(mixed & ~(sum & 0x71)) - 1;
                scrambleState = (state + 33) % 128;
            }
            stateCounter = (scrambleState + 75) % 128;
            int key = 1920914735;
            int position = 0;
            while (position < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int lowBits = scrambleState & 0x2b;
                stateCounter = (((scrambleState | 0x2b) & ~lowBits) + (lowBits << 1)) % 128;
                byte current = bytes[position];
                int unsignedByte = current & 0xff;
                int inverted = (unsignedByte | ~unsignedByte) & ~unsignedByte;
                byte keyByte = (byte) (key & 0xff);
                int onlyCurrent = ~keyByte & current;
                int onlyKey = ~current & keyByte;
                bytes[position] = (byte) (onlyKey & onlyCurrent | onlyCurrent ^ onlyKey);
                int left = key << position % (Native.getNativeSize(int.class) * 8);
                int bits = Native.getNativeSize(int.class) * 8;
                int doubledOnes = (~bits | bits) << 1;
                int complement = -~bits;
                int width = (doubledOnes ^ complement) + ((complement & doubledOnes) << 1);
                int negatedPosition = -(position % (Native.getNativeSize(int.class) * 8));
                int right = key >>> (~negatedPosition & width | ~width & negatedPosition) - ~((negatedPosition & width) << 1) - 1;
                int different = left ^ right;
                int shared = right & left;
                key = (shared & different | different ^ shared) * inverted;
                int lowBit = position & 1;
                position = lowBit - ~(position ^ 1 | lowBit) - 1;
                int state = stateCounter;
                scrambleState = (((state ^ 0x33 | state & 0x33) << 1) - ~-(~state & 0x33 | state & ~0x33) - 1) % 128;
            }
            int masked = scrambleState & 0x57;
            int exclusive = (scrambleState | 0x57) & ~masked;
            int doubledMask = masked << 1;
            stateCounter = (((exclusive | doubledMask) << 1) - (exclusive ^ doubledMask)) % 128;
            long result = 0L;
            int offset = 0;
            while (offset < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int state = stateCounter;
                result |= (long) (bytes[offset] & 0xff) << offset * 8;
                offset = (offset & 1) - ~-(-(offset | 1)) - 1;
                int xored = state ^ 0x15;
                int carry = -(-((state & 0x15) << 1));
                scrambleState = ((xored & carry) + (carry | xored)) % 128;
            }
            try {
                NativeBuffer.class.getMethod("setLong", new Class[]{long.class, long.class}).invoke(buffer, new Object[]{0L, result});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int doubledState = (stateCounter ^ 0x6f | stateCounter & 0x6f) << 1;
            int negatedState = -(~stateCounter & 0x6f | stateCounter & ~0x6f);
            int last = ((doubledState | negatedState) << 1) - (negatedState ^ doubledState);
            scrambleState = last % 128;
            if (last % 2 == 0) {
                throw null;
            }
            return buffer;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public void disposeAuxBuffers() {
        int step = ((scrambleState | 0x51) << 1) - (scrambleState ^ 0x51);
        stateCounter = step % 128;
        try {
            if (intBuffer != null) intBuffer.dispose();
        } finally {
            intBuffer = null;
        }
        if (step % 2 != 0) {
            throw null;
        }
        stateCounter = ((scrambleState & 0x29) + (scrambleState | 0x29)) % 128;
        try {
            if (longPointerBuffer != null) longPointerBuffer.dispose();
        } finally {
            longPointerBuffer = null;
        }
        int masked = scrambleState & 0x3b;
        int doubled = (scrambleState ^ 0x3b | masked) << 1;
        int negated = -((scrambleState | 0x3b) & ~masked);
        stateCounter = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
        try {
            if (sizeBuffer != null) sizeBuffer.dispose();
        } finally {
            sizeBuffer = null;
        }
        int state = scrambleState;
        int lowBits = state & 0x57;
        stateCounter = (lowBits + (state ^ 0x57 | lowBits)) % 128;
        stateCounter = (((state | 0x36) << 1) - (state ^ 0x36) - 1) % 128;
    }

    public void setPointerA(Pointer pointer) {
        try {
            int flipped = scrambleState & ~0x53 | ~scrambleState & 0x53;
            int carry = (scrambleState & 0x53) << 1;
            stateCounter = ((flipped ^ carry) + ((carry & flipped) << 1)) % 128;
            allocateAuxBuffer(Native.POINTER_SIZE);
            try {
                NativeBuffer.class.getMethod("setPointer", new Class[]{long.class, Class.forName("")}).invoke(longPointerBuffer, new Object[]{0L, pointer});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int xored = stateCounter ^ 0x39;
            int doubled = (stateCounter & 0x39 | xored) << 1;
            int negated = -xored;
            int next = (doubled ^ negated) + ((doubled & negated) << 1);
            scrambleState = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private NativeBuffer rollingXorLongToMemory(long value) {
        try {
            NativeBuffer buffer = new NativeBuffer(Native.getNativeSize(long.class));
            byte[] bytes = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
            scrambleState = (stateCounter + 13) % 128;
            int index = 0;
            while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int state = stateCounter;
                int flipped = state & ~0x45 | ~state & 0x45;
                int carry = -(-((state & 0x45) << 1));
                int step = (flipped & carry) + (carry | flipped);
                scrambleState = step % 128;
                if (step % 2 == 0) {
                    bytes[index] = (byte) (value + (255L >> index * 56) << (index >>> 116));
                    index = (index & ~5 | ~index & 5) - ~-(-((index & 5) << 1)) - 1;
                    continue;
                }
                int shift = index * 8;
                bytes[index] = (byte) ((value & 255L << shift) >> shift);
                index++;
            }
            scrambleState = (((stateCounter | 0x6b) << 1) - ~-(~stateCounter & 0x6b | stateCounter & ~0x6b) - 1) % 128;
            int key = 2064385073;
            int position = 0;
            while (position < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                scrambleState = ((stateCounter ^ 0xf) + ((stateCounter & 0xf) << 1)) % 128;
                byte current = bytes[position];
                int unsignedByte = current & 0xff;
                int inverted = (unsignedByte | ~unsignedByte) & ~unsignedByte;
                byte keyByte = (byte) (key & 0xff);
                int shared = current & keyByte;
                bytes[position] = (byte) ((current ^ keyByte | shared) & ~shared);
                int left = key << position % (Native.getNativeSize(int.class) * 8);
                int bits = Native.getNativeSize(int.class) * 8;
                int width = ~bits + (bits << 1);
                int negatedPosition = -(position % (Native.getNativeSize(int.class) * 8));
                int common = width & negatedPosition;
                int combined = negatedPosition ^ width | common;
                int right = key >>> (common ^ combined) + ((combined & common) << 1);
                int overlap = left & right;
                int exclusive = (right | left) & ~overlap;
                key = (exclusive & overlap | exclusive ^ overlap) * inverted;
                position += 2;
                position = (position << 1) + ~position;
                int state = scrambleState;
                int lowBits = state & 0x3f;
                int highBits = -(-(state ^ 0x3f | lowBits));
                stateCounter = ((lowBits & highBits) + (highBits | lowBits)) % 128;
            }
            int masked = scrambleState & 0x69;
            int mixed = -(-(scrambleState ^ 0x69 | masked));
            stateCounter = (((masked | mixed) << 1) - (mixed ^ masked)) % 128;
            int offset = 0;
            long result = 0L;
            while (offset < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int state = scrambleState;
                int doubled = (state ^ 0x27 | state & 0x27) << 1;
                int negated = -(~state & 0x27 | state & ~0x27);
                int step = (doubled ^ negated) + ((negated & doubled) << 1);
                stateCounter = step % 128;
                if (step % 2 != 0) {
                    byte current = bytes[offset];
                    int doubledOffset = (offset ^ 0xffffff8f | offset & ~0x70) << 1;
                    int negatedOffset = -(offset & 0x70 | ~0x70 & ~offset);
                    result ^= (long) (current & ~0x15bf ^ ~current & 0x15bf) << (doubledOffset ^ negatedOffset) + ((doubledOffset & negatedOffset) << 1);
                    offset += 110;
                    int adjusted = -2 - ~offset;
                    offset = ((adjusted | 0xffffffad) << 1) - (adjusted ^ 0xffffffad);
                    continue;
                }
                result |= (long) (bytes[offset] & 0xff) << offset * 8;
                int sum = (offset ^ 0xffffff85) + ((offset & ~0x7a) << 1);
                offset = ((sum | 0x7c) << 1) - (sum ^ 0x7c);
            }
            try {
                NativeBuffer.class.getMethod("setLong", new Class[]{long.class, long.class}).invoke(buffer, new Object[]{0L, result});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int flippedState = stateCounter & ~0x11 | ~stateCounter & 0x11;
            int carriedState = -(-((stateCounter & 0x11) << 1));
            int last = ((flippedState | carriedState) << 1) - (carriedState ^ flippedState);
            scrambleState = last % 128;
            if (last % 2 == 0) {
                int fault = 16 / 0;
            }
            return buffer;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private NativeBuffer xorLongToMemoryD(long value) {
        try {
            NativeBuffer buffer = new NativeBuffer(Native.getNativeSize(long.class));
            byte[] bytes = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
            stateCounter = ((scrambleState & ~0x5f | ~scrambleState & 0x5f) + ((scrambleState & 0x5f) << 1)) % 128;
            int index = 0;
            while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int state = stateCounter;
                int shift = index * 8;
                bytes[index] = (byte) ((255L << shift & value) >> shift);
                int xored = index ^ 0x4e;
                int carry = (index & 0x4e) << 1;
                index = -2 - ~((xored & carry) + (carry | xored) - 76);
                int xoredState = state ^ 0x15;
                int carriedState = (state & 0x15) << 1;
                scrambleState = (((xoredState | carriedState) << 1) - (carriedState ^ xoredState)) % 128;
            }
            int lowBits = stateCounter & 0x41;
            int highBits = -(-(stateCounter ^ 0x41 | lowBits));
            scrambleState = (((lowBits | highBits) << 1) - (highBits ^ lowBits)) % 128;
            int key = 1853768779;
            int position = 0;
            while (position < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                stateCounter = ((scrambleState ^ 0xe) + ((scrambleState & 0xe) << 1) - 1) % 128;
                byte current = bytes[position];
                int unsignedByte = current & 0xff;
                byte keyByte = (byte) (key & 0xff);
                int shared = current & keyByte;
                bytes[position] = (byte) ((current ^ keyByte | shared) & ~shared);
                int left = key << position % (Native.getNativeSize(int.class) * 8);
                int bits = Native.getNativeSize(int.class) * 8;
                int width = ~bits + (bits << 1);
                int complement = -~-(position % (Native.getNativeSize(int.class) * 8));
                int right = key >>> (width ^ complement) + ((complement & width) << 1) - 1;
                int overlap = left & right;
                key = ((right | left) & ~overlap | overlap) * ((unsignedByte | ~unsignedByte) & ~unsignedByte);
                position++;
                int state = scrambleState;
                int xored = state ^ 3;
                int doubled = (state & 3 | xored) << 1;
                int negated = -xored;
                stateCounter = ((doubled ^ negated) + ((doubled & negated) << 1)) % 128;
            }
            int masked = scrambleState & 0x73;
            stateCounter = (masked - ~(scrambleState ^ 0x73 | masked) - 1) % 128;
            long result = 0L;
            int offset = 0;
            while (offset < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int state = (scrambleState + 13) % 128;
                stateCounter = state;
                result |= (long) (bytes[offset] & 0xff) << offset * 8;
                offset = (offset ^ 2) + ((offset & 2) << 1) - 1;
                int common = state & 0x5b;
                int mixed = -(-(state ^ 0x5b | common));
                scrambleState = ((common ^ mixed) + ((mixed & common) << 1)) % 128;
            }
            try {
                NativeBuffer.class.getMethod("setLong", new Class[]{long.class, long.class}).invoke(buffer, new Object[]{0L, result});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int last = scrambleState + 19;
            stateCounter = last % 128;
            if (last % 2 != 0) {
                throw null;
            }
            return buffer;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private NativeBuffer longToMemory(long value) {
        try {
            NativeBuffer buffer = new NativeBuffer(Native.getNativeSize(long.class));
            long masked = value ^ 0x6a6b8277L;
            try {
                NativeBuffer.class.getMethod("setLong", new Class[]{long.class, long.class}).invoke(buffer, new Object[]{0L, masked});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int next = ((stateCounter | 0x49) << 1) - (stateCounter ^ 0x49);
            scrambleState = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            return buffer;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public void setPointerC(Pointer pointer) {
        try {
            int lowBits = stateCounter & 0x31;
            scrambleState = (lowBits - ~(stateCounter ^ 0x31 | lowBits) - 1) % 128;
            allocateWorkBuffer(Native.POINTER_SIZE);
            try {
                NativeBuffer.class.getMethod("setPointer", new Class[]{long.class, Class.forName("")}).invoke(auxPointerBuffer, new Object[]{0L, pointer});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int sum = ((scrambleState | 0x54) << 1) - (scrambleState ^ 0x54);
            stateCounter = (~sum + (sum << 1)) % 128;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public void writeBytes(byte[] bytes) throws IOException {
        try {
            int lowBits = stateCounter & 0x11;
            int doubled = (stateCounter ^ 0x11 | lowBits) << 1;
            int negated = -((stateCounter | 0x11) & ~lowBits);
            scrambleState = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
            allocateByteArray(bytes.length);
            NativeBuffer buffer = byteArrayBuffer;
            int base = -(-bytePointerOffset);
            int twice = base << 1;
            int negative = -base;
            long offset = ((twice | negative) << 1) - (negative ^ twice);
            int length = bytes.length;
            try {
                NativeBuffer.class.getMethod("write", new Class[]{long.class, byte[].class, int.class, int.class}).invoke(buffer, new Object[]{offset, bytes, 0, length});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int masked = scrambleState & 0x73;
            stateCounter = (((scrambleState | 0x73) & ~masked) + (masked << 1)) % 128;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public void disposeSecondaryBuffers() {
        int flipped = scrambleState & ~0x15 | ~scrambleState & 0x15;
        int carry = (scrambleState & 0x15) << 1;
        int step = (flipped & carry) + (carry | flipped);
        stateCounter = step % 128;
        try {
            if (intWorkBuffer != null) intWorkBuffer.dispose();
        } finally {
            intWorkBuffer = null;
        }
        if (step % 2 != 0) {
            throw null;
        }
        int xored = stateCounter ^ 0x61;
        int carried = -(-((stateCounter & 0x61) << 1));
        int next = (xored & carried) + (carried | xored);
        scrambleState = next % 128;
        try {
            if (intWorkPointer != null) intWorkPointer.dispose();
        } finally {
            intWorkPointer = null;
        }
        if (next % 2 == 0) {
            throw null;
        }
        int state = stateCounter;
        scrambleState = (-2 - ~(((state | 0x36) << 1) - (state ^ 0x36))) % 128;
        int lowBits = state & 5;
        int last = lowBits - ~(state ^ 5 | lowBits) - 1;
        scrambleState = last % 128;
        try {
            if (extraPointer != null) extraPointer.dispose();
        } finally {
            extraPointer = null;
        }
        if (last % 2 == 0) {
            int fault = 51 / 0;
        }
        int end = stateCounter + 45;
        scrambleState = end % 128;
        if (end % 2 == 0) {
            int fault = 62 / 0;
        }
    }

    // Stores the value XOR-masked with a fixed constant in a native long.
    private NativeBuffer xorLongToMemoryC(long value) {
        try {
            NativeBuffer buffer = new NativeBuffer(Native.getNativeSize(long.class));
            long masked = value ^ 0x6e6c135bL;
            try {
                NativeBuffer.class.getMethod("setLong", new Class[]{long.class, long.class}).invoke(buffer, new Object[]{0L, masked});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int lowBits = scrambleState & 0x79;
            int next = lowBits + (scrambleState ^ 0x79 | lowBits);
            stateCounter = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return buffer;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public void disposeOutputBuffers() {
        stateCounter = ((scrambleState & 6) + (scrambleState | 6) - 1) % 128;
        try {
            if (outputBuffer != null) outputBuffer.dispose();
        } finally {
            outputBuffer = null;
        }
        int step = stateCounter + 75;
        scrambleState = step % 128;
        try {
            if (outputPointerBuffer != null) outputPointerBuffer.dispose();
        } finally {
            outputPointerBuffer = null;
        }
        if (step % 2 == 0) {
            throw null;
        }
        int state = ((scrambleState & 0x43) + (scrambleState | 0x43)) % 128;
        stateCounter = state;
        int lowBits = state & 0x33;
        int next = lowBits + (state ^ 0x33 | lowBits);
        scrambleState = next % 128;
        if (next % 2 == 0) {
            int fault = 15 / 0;
        }
    }

    public void writeInts(int[] ints) throws IOException {
        try {
            scrambleState = ((stateCounter ^ 0x48) + ((stateCounter & 0x48) << 1) - 1) % 128;
            allocateIntArray(ints.length);
            NativeBuffer buffer = intArrayBuf;
            long offset = -1 - ~-(-longPointerOffset);
            int length = ints.length;
            try {
                NativeBuffer.class.getMethod("write", new Class[]{long.class, int[].class, int.class, int.class}).invoke(buffer, new Object[]{offset, ints, 0, length});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int lowBits = stateCounter & 0x4b;
            int mixed = stateCounter ^ 0x4b | lowBits;
            scrambleState = (((lowBits | mixed) << 1) - (mixed ^ lowBits)) % 128;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public static void initCipherKey() {
        cipherKey = 1934653904983377149L;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
        throw (T) error;
    }

    /**
     * Native buffer wrapper extending JNA Memory.
     */
    public class NativeBuffer extends Memory {
        private static int disposeSeed = 1;
        private static int disposeCounter;

        public NativeBuffer(long size) {
            super(size);
        }

        @Override
        public void dispose() {
            int xored = disposeCounter ^ 0x37;
            int carry = (disposeCounter & 0x37) << 1;
            disposeSeed = ((xored & carry) + (carry | xored)) % 128;
            super.dispose();
            disposeCounter = (disposeSeed + 69) % 128;
        }
    }
}
