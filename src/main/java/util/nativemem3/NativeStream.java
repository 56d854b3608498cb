package util.nativemem3;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;
import java.nio.charset.Charset;

import util.crypto.block.CharMath;

public class NativeStream {
    private static char[] keyChars;
    private static char keyChar;
    // Scrambled counters; the parity of their updates selects between the branches below.
    private static int stateCounter = 1;
    public static String label;
    private static int headerSize;
    private static int baseOffset;
    private static int bufferOffset;
    private static int lengthOffset;
    private static int maskA;
    private static int intOffset;
    private static int sizeOffset;
    private static int valueOffset;
    private static int phase;
    private int count = 0;
    private Segment dataBuffer = null;
    private Segment pointerBuffer = null;
    private Segment addressBuffer = null;
    private int length = 0;
    private Segment bodyBuffer = null;
    private Segment handleBuffer = null;
    private Segment cursorBuffer = null;
    private Segment intValueBuffer = null;
    private Segment flagBuffer = null;
    private Segment sizeBuffer = null;
    private Segment countBuffer = null;
    private Segment tempBuffer = null;

    static {
        initKey();
        label = new String(decodeString("",
                34, (byte) 85).intern());
        headerSize = 99;
        baseOffset = 70;
        bufferOffset = 121;
        lengthOffset = 84;
        maskA = 107;
        intOffset = 80;
        sizeOffset = 143;
        valueOffset = 92;
        int state = stateCounter;
        phase = ((state ^ 0x2f) - ~((state & 0x2f) << 1) - 1) % 128;
    }

    // Decodes a string pairwise through the keyed character table.
    private static String decodeString(String str, int charCount, byte seed) {
        char[] input = (char[]) (str != null ? str.toCharArray() : str);
        char keyChar = NativeStream.keyChar;
        char[] keyTable = keyChars;
        char[] output = new char[charCount];
        int i = 0;
        int len = output.length;
        int idx = len;
        if (len % 2 != 0) {
            idx = len - 1;
            output[idx] = (char) (input[idx] - seed);
        }
        if (idx <= 1) {
            return new String(output);
        }
        while (true) {
            if (i < idx) {
                char firstChar = input[i];
                char secondChar = input[i + 1];
                if (firstChar == secondChar) {
                    output[i] = (char) (firstChar - seed);
                    output[i + 1] = (char) (secondChar - seed);
                } else {
                    int firstLow = CharMath.divide(firstChar, keyChar);
                    int firstHigh = CharMath.remainder(firstChar, keyChar);
                    int secondLow = CharMath.divide(secondChar, keyChar);
                    int secondHigh = CharMath.remainder(secondChar, keyChar);
                    int counter;
                    if (firstHigh == secondHigh) {
                        int firstIndex = CharMath.multiplyAdd(CharMath.previousIndex(firstLow, keyChar), firstHigh, keyChar);
                        int secondIndex = CharMath.multiplyAdd(CharMath.previousIndex(secondLow, keyChar), secondHigh, keyChar);
                        output[i] = keyTable[firstIndex];
                        output[i + 1] = keyTable[secondIndex];
                        counter = stateCounter + 87;
                    } else if (firstLow == secondLow) {
                        stateCounter = (phase + 85) % 128;
                        int newFirstHigh = CharMath.previousIndex(firstHigh, keyChar);
                        int newSecondHigh = CharMath.previousIndex(secondHigh, keyChar);
                        int firstIndex2 = CharMath.multiplyAdd(firstLow, newFirstHigh, keyChar);
                        int secondIndex2 = CharMath.multiplyAdd(secondLow, newSecondHigh, keyChar);
                        output[i] = keyTable[firstIndex2];
                        output[i + 1] = keyTable[secondIndex2];
                        i += 2;
                        continue;
                    } else {
                        int firstIndex3 = CharMath.multiplyAdd(firstLow, secondHigh, keyChar);
                        int secondIndex3 = CharMath.multiplyAdd(secondLow, firstHigh, keyChar);
                        output[i] = keyTable[firstIndex3];
                        output[i + 1] = keyTable[secondIndex3];
                        counter = stateCounter + 47;
                    }
                    phase = counter % 128;
                }
                i += 2;
            } else {
                return new String(output);
            }
        }
    }

    private Segment newLongBuffer(long value) {
        try {
            Class<Long> longType;
            Segment segment = new Segment(Native.getNativeSize(longType = long.class));
            long masked = value ^ 0x2c57581cL;
            try {
                Object[] args = new Object[2];
                args[1] = masked;
                args[0] = 0L;
                Class[] types = {longType, longType};
                Segment.class.getMethod("setLong", types).invoke(segment, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            int state = phase;
            int low = state & 0x17;
            int merged = state ^ 0x17 | low;
            stateCounter = ((low & merged) + (merged | low)) % 128;
            return segment;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void finalize() {
        int state = phase;
        stateCounter = ((state ^ 1) + ((state & 1) << 1)) % 128;
        disposeAll();
        int current = stateCounter;
        int merged = current | 0x73;
        phase = ((merged << 1) - (~(current & 0x73) & merged)) % 128;
    }

    public void disposeAll() {
        int state = stateCounter;
        phase = ((state ^ 0x4c) + ((state & 0x4c) << 1) - 1) % 128;
        disposeHeader();
        disposeBody();
        disposeCounters();
        disposeTemps();
        int current = phase;
        int diff = current ^ 0x41;
        int sum = ((current & 0x41 | diff) << 1) - ~-diff - 1;
        stateCounter = sum % 128;
        if (sum % 2 == 0) {
            throw null;
        }
    }

    public void resize(int newLength) {
        try {
            int state = phase;
            int low = state & 0x41;
            int high = state | 0x41;
            int sum = ((low | high) << 1) - (high ^ low);
            stateCounter = sum % 128;
            if (sum % 2 == 0) {
                this.length = newLength;
                throw null;
            }
            this.length = newLength;
            Segment body = bodyBuffer;
            if (body != null) {
                try {
                    body.dispose();
                } finally {
                    bodyBuffer = null;
                }
                int next = phase + 16;
                stateCounter = (~next + (next << 1)) % 128;
            }
            int byteCount;
            int offset;
            int total;
            bodyBuffer = new Segment(~(total = ((byteCount = Native.getNativeSize(byte.class) * newLength) & (offset = -~bufferOffset)) + (offset | byteCount)) + (total << 1));
            Segment handle = handleBuffer;
            if (handle != null) {
                int current = phase;
                int mixed = (current & 0x53) + (current | 0x53);
                stateCounter = mixed % 128;
                int parity = mixed % 2;
                done: {
                    faulty: {
                        try {
                            if (parity == 0) {
                                handle.dispose();
                                break faulty;
                            }
                            handle.dispose();
                        } finally {
                            handleBuffer = null;
                        }
                        break done;
                    }
                    int trap = 98 / 0;
                }
                phase = (stateCounter + 123) % 128;
            }
            Class<Long> longType;
            Segment handleSegment = handleBuffer = new Segment(Native.getNativeSize(longType = long.class));
            Segment bodySegment = bodyBuffer;
            long bodyAddress;
            try {
                Object[] args = {bodySegment};
                bodyAddress = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            long address = bodyAddress + lengthOffset;
            Object pointer;
            try {
                Object[] args = {address};
                pointer = Class.forName("").getDeclaredConstructor(longType).newInstance(args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            try {
                Object[] args = new Object[2];
                args[1] = pointer;
                args[0] = 0L;
                Class[] types = {longType, Class.forName("")};
                Segment.class.getMethod("setPointer", types).invoke(handleSegment, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            Segment cursor = cursorBuffer;
            released: {
                if (cursor != null) {
                    int current = stateCounter;
                    int mixed = (current ^ 0x2b) + ((current & 0x2b) << 1);
                    phase = mixed % 128;
                    int parity = mixed % 2;
                    faulty: {
                        try {
                            if (parity != 0) {
                                cursor.dispose();
                                break faulty;
                            }
                            cursor.dispose();
                        } finally {
                            cursorBuffer = null;
                        }
                        break released;
                    }
                    int trap = 33 / 0;
                }
            }
            Segment handleForCursor = handleBuffer;
            long handleAddress;
            try {
                Object[] args = {handleForCursor};
                handleAddress = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            cursorBuffer = packLongC(handleAddress);
            int last = stateCounter;
            int doubled = (last ^ 0x41 | last & 0x41) << 1;
            int negated = -(~last & 0x41 | last & ~0x41);
            phase = ((doubled ^ negated) + ((negated & doubled) << 1)) % 128;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void disposeHeader() {
        int state = phase;
        stateCounter = ((state & 0x6e) + (state | 0x6e) - 1) % 128;
        try {
            if (this.dataBuffer != null) this.dataBuffer.dispose();
        } finally {
            this.dataBuffer = null;
        }
        int current = stateCounter;
        int next = (((current | 0x4c) << 1) - (current ^ 0x4c) - 1) % 128;
        phase = next;
        int diff = next ^ 0x11;
        int doubled = (next & 0x11 | diff) << 1;
        int negated = -diff;
        stateCounter = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
        try {
            if (this.pointerBuffer != null) this.pointerBuffer.dispose();
        } finally {
            this.pointerBuffer = null;
        }
        int after = stateCounter;
        phase = (((after ^ 0x2b | after & 0x2b) << 1) - (after & ~0x2b | ~after & 0x2b)) % 128;
        int low = after & 0x59;
        int shifted = (after ^ 0x59 | low) << 1;
        int rest = -((after | 0x59) & ~low);
        int sum = (shifted ^ rest) + ((rest & shifted) << 1);
        phase = sum % 128;
        int parity = sum % 2;
        done: {
            faulty: {
                try {
                    if (parity != 0) {
                        if (this.addressBuffer != null) this.addressBuffer.dispose();
                        break faulty;
                    }
                    if (this.addressBuffer != null) this.addressBuffer.dispose();
                } finally {
                    this.addressBuffer = null;
                }
                break done;
            }
            int trap = 7 / 0;
        }
        int end = phase;
        int total = (end ^ 0x47) + ((end & 0x47) << 1);
        stateCounter = total % 128;
        if (total % 2 == 0) {
            int trap = 16 / 0;
        }
    }

    public void allocateBuffers(int headerBytes) {
        try {
            int state = stateCounter;
            int low = state & 0x7d;
            int shifted = (state ^ 0x7d | low) << 1;
            int rest = -((state | 0x7d) & ~low);
            int next = ((shifted & rest) + (rest | shifted)) % 128;
            phase = next;
            count = headerBytes;
            Segment data = dataBuffer;
            if (data != null) {
                stateCounter = ((next & 0x39) + (next | 0x39)) % 128;
                try {
                    data.dispose();
                } finally {
                    dataBuffer = null;
                }
                int current = phase;
                int diff = current ^ 0x69;
                stateCounter = (((current & 0x69 | diff) << 1) - ~-diff - 1) % 128;
            }
            dataBuffer = new Segment(Native.getNativeSize(byte.class) * headerBytes - ~headerSize - 1);
            Segment pointerSegment = pointerBuffer;
            if (pointerSegment != null) {
                int current = phase;
                int masked = current & 0x5b;
                int sum = ((current ^ 0x5b | masked) << 1) - ~-((current | 0x5b) & ~masked) - 1;
                stateCounter = sum % 128;
                int parity = sum % 2;
                released: {
                    try {
                        if (parity != 0) {
                            pointerSegment.dispose();
                            break released;
                        }
                        pointerSegment.dispose();
                    } finally {
                        pointerBuffer = null;
                    }
                    throw null;
                }
                int after = stateCounter;
                phase = (-2 - ~((after & 0x22) + (after | 0x22))) % 128;
            }
            Class<Long> longType;
            Segment pointerHolder = pointerBuffer = new Segment(Native.getNativeSize(longType = long.class));
            Segment dataSegment = dataBuffer;
            long dataAddress;
            try {
                Object[] args = {dataSegment};
                dataAddress = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            long address = dataAddress + baseOffset;
            Object pointer;
            try {
                Object[] args = {address};
                pointer = Class.forName("").getDeclaredConstructor(longType).newInstance(args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            try {
                Object[] args = new Object[2];
                args[1] = pointer;
                args[0] = 0L;
                Class[] types = {longType, Class.forName("")};
                Segment.class.getMethod("setPointer", types).invoke(pointerHolder, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            Segment addressSegment = addressBuffer;
            if (addressSegment != null) {
                int current = stateCounter;
                int sum = (current & 0x60) + (current | 0x60) - 1;
                phase = sum % 128;
                int parity = sum % 2;
                released: {
                    try {
                        if (parity == 0) {
                            addressSegment.dispose();
                            break released;
                        }
                        addressSegment.dispose();
                    } finally {
                        addressBuffer = null;
                    }
                    throw null;
                }
            }
            Segment pointerForAddress = pointerBuffer;
            long pointerAddress;
            try {
                Object[] args = {pointerForAddress};
                pointerAddress = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            addressBuffer = newLongBuffer(pointerAddress);
            int last = stateCounter + 101;
            phase = last % 128;
            if (last % 2 != 0) {
                throw null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public int readInt() throws IOException {
        try {
            int state = phase;
            int merged = state | 0x23;
            int sum = (merged << 1) - (merged & ~(state & 0x23));
            stateCounter = sum % 128;
            if (sum % 2 == 0) {
                throw null;
            }
            if (addressBuffer != null && cursorBuffer != null) {
                int low = state & 0x49;
                int widened = -(-(state ^ 0x49 | low));
                int total = (low & widened) + (widened | low);
                int current = total % 128;
                stateCounter = current;
                if (total % 2 == 0) {
                    throw null;
                }
                if (flagBuffer != null) {
                    int flagLow = current & 0x49;
                    int flagWide = -(-(current ^ 0x49 | flagLow));
                    phase = ((flagLow & flagWide) + (flagLow | flagWide)) % 128;
                    int masked = current & 0x5d;
                    int step = ((current | 0x5d) & ~masked) - ~(masked << 1) - 1;
                    phase = step % 128;
                    if (step % 2 != 0) {
                        throw null;
                    }
                    Segment size = sizeBuffer;
                    if (size != null) {
                        try {
                            size.dispose();
                        } finally {
                            sizeBuffer = null;
                        }
                        int after = stateCounter;
                        int afterLow = after & 0x51;
                        int afterMerged = after ^ 0x51 | afterLow;
                        phase = (((afterLow | afterMerged) << 1) - (afterMerged ^ afterLow)) % 128;
                    }
                    int nativeSize;
                    int offset;
                    sizeBuffer = new Segment((((nativeSize = Native.getNativeSize(int.class)) | (offset = -(-sizeOffset))) << 1)
                            - (nativeSize ^ offset));
                    Segment countSegment = countBuffer;
                    if (countSegment != null) {
                        int before = phase;
                        int diff = before ^ 9;
                        int next = ((before & 9 | diff) << 1) - diff;
                        stateCounter = next % 128;
                        int parity = next % 2;
                        released: {
                            try {
                                if (parity != 0) {
                                    countSegment.dispose();
                                    break released;
                                }
                                countSegment.dispose();
                            } finally {
                                countBuffer = null;
                            }
                            throw null;
                        }
                        int after = stateCounter;
                        int doubled = (after | 0x27) << 1;
                        int negated = -(0x27 & ~after | after & ~0x27);
                        phase = ((doubled ^ negated) + ((negated & doubled) << 1)) % 128;
                    }
                    Class<Long> longType;
                    Segment countHolder = countBuffer = new Segment(Native.getNativeSize(longType = long.class));
                    Segment sizeSegment = sizeBuffer;
                    long sizeAddress;
                    try {
                        Object[] args = {sizeSegment};
                        sizeAddress = (Long) Class.forName("")
                                .getMethod("nativeValue", Class.forName("")).invoke(null, args);
                    } catch (Throwable failure) {
                        Throwable cause = failure.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw failure;
                    }
                    long address = sizeAddress + valueOffset;
                    Object pointer;
                    try {
                        Object[] args = {address};
                        pointer = Class.forName("").getDeclaredConstructor(longType).newInstance(args);
                    } catch (Throwable failure) {
                        Throwable cause = failure.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw failure;
                    }
                    try {
                        Object[] args = new Object[2];
                        args[1] = pointer;
                        args[0] = 0L;
                        Class[] types = {longType, Class.forName("")};
                        Segment.class.getMethod("setPointer", types).invoke(countHolder, args);
                    } catch (Throwable failure) {
                        Throwable cause = failure.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw failure;
                    }
                    Segment temp = tempBuffer;
                    if (temp != null) {
                        int before = phase;
                        int tempLow = before & 0x29;
                        stateCounter = (tempLow - ~(before ^ 0x29 | tempLow) - 1) % 128;
                        try {
                            temp.dispose();
                        } finally {
                            tempBuffer = null;
                        }
                        int after = stateCounter;
                        phase = ((after ^ 0x76) + ((after & 0x76) << 1) - 1) % 128;
                    }
                    Segment countForTemp = countBuffer;
                    long countAddress;
                    try {
                        Object[] args = {countForTemp};
                        countAddress = (Long) Class.forName("")
                                .getMethod("nativeValue", Class.forName("")).invoke(null, args);
                    } catch (Throwable failure) {
                        Throwable cause = failure.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw failure;
                    }
                    Segment result = tempBuffer = packLongA(countAddress);
                    IdpSharedBindingC.LIBRARY._Pvqh2WuDrZ4AR2Cehsv47oiUgAmeDJGPU(result, addressBuffer, cursorBuffer, flagBuffer);
                    Segment sizeForRead = sizeBuffer;
                    long valueAddress = valueOffset;
                    int value;
                    try {
                        Object[] args = {valueAddress};
                        Class[] types = {longType};
                        value = (Integer) Segment.class.getMethod("getInt", types).invoke(sizeForRead, args);
                    } catch (Throwable failure) {
                        Throwable cause = failure.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw failure;
                    }
                    int end = stateCounter;
                    phase = (((end | 0x55) << 1) - (end ^ 0x55)) % 128;
                    return value;
                }
            }
            throw new IOException(decodeString("",
                    50, (byte) 18).intern());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void writeInt(int value) {
        try {
            int state = stateCounter;
            int next = -2 - ~((state ^ 0x1c) + ((state & 0x1c) << 1));
            phase = next % 128;
            released: {
                if (next % 2 != 0) {
                    Segment current = intValueBuffer;
                    int trap = 28 / 0;
                    if (current == null) {
                        break released;
                    }
                } else if (intValueBuffer == null) {
                    break released;
                }
                try {
                    intValueBuffer.dispose();
                } finally {
                    intValueBuffer = null;
                }
                int after = stateCounter;
                phase = (((after | 0x26) << 1) - (after ^ 0x26) - 1) % 128;
            }
            Class<Integer> intType;
            int nativeSize;
            int mask;
            int both;
            int either;
            Segment intSegment = intValueBuffer = new Segment(((both = (nativeSize = Native.getNativeSize(intType = int.class)) & (mask = maskA))
                    & (either = nativeSize | mask)) + (either | both));
            int offset = -(-intOffset);
            long position = (offset << 1) - offset;
            try {
                Object[] args = new Object[2];
                args[1] = value;
                args[0] = position;
                Class[] types = {long.class, intType};
                Segment.class.getMethod("setInt", types).invoke(intSegment, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            Segment flag = flagBuffer;
            if (flag != null) {
                phase = (stateCounter + 101) % 128;
                try {
                    flag.dispose();
                } finally {
                    flagBuffer = null;
                }
                int after = stateCounter;
                phase = (((after | 0x3f) << 1) - (after ^ 0x3f)) % 128;
            }
            Segment intForFlag = intValueBuffer;
            long intAddress;
            try {
                Object[] args = {intForFlag};
                intAddress = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            flagBuffer = packLongB(intAddress + intOffset);
            int end = phase;
            int doubled = ((end | 0x2a) << 1) - (end ^ 0x2a);
            int last = ~doubled + (doubled << 1);
            stateCounter = last % 128;
            if (last % 2 == 0) {
                throw null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private Segment packLongA(long value) {
        try {
            Class<Long> longType;
            Segment segment = new Segment(Native.getNativeSize(longType = long.class));
            byte[] bytes = new byte[Native.getNativeSize(longType) / Native.getNativeSize(byte.class)];
            int state = phase;
            stateCounter = ((state & 0x40) + (state | 0x40) - 1) % 128;
            int i = 0;
            while (i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int current = phase;
                int low = current & 0x55;
                int rest = ~low & (current | 0x55);
                int doubled = -(-(low << 1));
                int sum = (rest & doubled) + (doubled | rest);
                stateCounter = sum % 128;
                if (sum % 2 == 0) {
                    bytes[i] = (byte) (int) (value - (255L >> i * 42) >> (i << 124));
                    i = (i & 0x39) + (i | 0x39) - 1;
                } else {
                    int shift = i * 8;
                    bytes[i] = (byte) (int) ((255L << shift & value) >> shift);
                    int odd = i & 1;
                    int merged = i ^ 1 | odd;
                    i = (odd & merged) + (merged | odd);
                }
                int masked = current & 0x73;
                int remainder = (current | 0x73) & ~masked;
                int carry = masked << 1;
                stateCounter = ((remainder ^ carry) + ((remainder & carry) << 1)) % 128;
            }
            int afterBytes = stateCounter;
            phase = ((afterBytes & ~0x53 | ~afterBytes & 0x53) - ~-(-((afterBytes & 0x53) << 1)) - 1) % 128;
            int key = 1180868449;
            int j = 0;
            while (j < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int current = phase;
                stateCounter = ((current & ~0x6d | ~current & 0x6d) + ((current & 0x6d) << 1)) % 128;
                byte original = bytes[j];
                int inverted = ~(original & 0xff);
                byte keyByte = (byte) (key & 0xff);
                int onlyOriginal = ~keyByte & original;
                int onlyKey = ~original & keyByte;
                bytes[j] = (byte) (onlyKey & onlyOriginal | onlyOriginal ^ onlyKey);
                Class<Integer> intType = int.class;
                int left = key << j % (Native.getNativeSize(intType) * 8);
                int bits = Native.getNativeSize(intType) * 8;
                int width = bits + (~bits | bits);
                int negShift = -(j % (Native.getNativeSize(intType) * 8));
                int both = width & negShift;
                int either = negShift | width;
                int right = key >>> (both ^ either) + ((either & both) << 1);
                int common = left & right;
                int differ = (right | left) & ~common;
                key = (differ & common | differ ^ common) * inverted;
                j += 34;
                j = (j | 0xffffffdf) + (j & ~0x20);
                int after = stateCounter;
                int afterLow = after & 0x45;
                phase = (afterLow + (after ^ 0x45 | afterLow)) % 128;
            }
            int end = stateCounter;
            phase = ((end ^ 0x25) + ((end & 0x25) << 1)) % 128;
            long packed = 0L;
            int k = 0;
            while (true) {
                Class<Long> longClass = long.class;
                if (k < Native.getNativeSize(longClass) / Native.getNativeSize(byte.class)) {
                    int current = phase;
                    int merged = current | 7;
                    int sum = (merged << 1) - (~(current & 7) & merged);
                    int next = sum % 128;
                    stateCounter = next;
                    int low;
                    int high;
                    if (sum % 2 == 0) {
                        byte raw = bytes[k];
                        packed ^= (long) ((raw | 0x8b6) & ~(raw & 0x8b6)) >>> k % 69;
                        k += 123;
                        int two = k & 2;
                        int rest = (k | 2) & ~two;
                        int carry = two << 1;
                        low = rest & carry;
                        high = rest | carry;
                    } else {
                        packed |= (long) (bytes[k] & 0xff) << k * 8;
                        int masked = k & 0x65;
                        int step = ((k | 0x65) & ~masked) - ~-(-(masked << 1)) - 1;
                        int flipped = step & 0x63 | ~step & ~0x63;
                        int carry = -(-((step & ~0x63) << 1));
                        low = flipped & carry;
                        high = carry | flipped;
                    }
                    k = low + high;
                    phase = ((next ^ 0x2d) - ~-(-((next & 0x2d) << 1)) - 1) % 128;
                    continue;
                }
                try {
                    Object[] args = new Object[2];
                    args[1] = packed;
                    args[0] = 0L;
                    Class[] types = {longClass, longClass};
                    Segment.class.getMethod("setLong", types).invoke(segment, args);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                int last = stateCounter + 63;
                phase = last % 128;
                if (last % 2 != 0) {
                    int trap = 7 / 0;
                }
                return segment;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void writeString(String str) throws IOException {
        int next = phase + 5;
        stateCounter = next % 128;
        if (next % 2 == 0) {
            writeString(str, Charset.defaultCharset());
            int trap = 2 / 0;
        } else {
            writeString(str, Charset.defaultCharset());
        }
    }

    public void writeString(String str, Charset charset) throws IOException {
        try {
            int state = phase;
            int low = state & 0x21;
            int merged = state ^ 0x21 | low;
            stateCounter = ((low ^ merged) + ((merged & low) << 1)) % 128;
            byte[] bytes = str.getBytes(charset);
            int byteCount = bytes.length;
            resize(((byteCount | 1) << 1) - (byteCount ^ 1));
            Segment body = bodyBuffer;
            int offset = -(-lengthOffset);
            long position = (offset << 1) - offset;
            int writeCount = bytes.length;
            Class longType;
            try {
                Object[] args = new Object[4];
                args[3] = writeCount;
                args[2] = 0;
                args[1] = bytes;
                args[0] = position;
                Class[] types = new Class[4];
                longType = types[0] = long.class;
                types[1] = byte[].class;
                types[3] = types[2] = int.class;
                Segment.class.getMethod("write", types).invoke(body, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            Segment terminatorTarget = bodyBuffer;
            int total = bytes.length;
            int base = -(-lengthOffset);
            long terminatorPosition = (total ^ base) - ~((total & base) << 1) - 1;
            try {
                Object[] args = new Object[2];
                args[1] = (byte) 0;
                args[0] = terminatorPosition;
                Class[] types = {longType, byte.class};
                Segment.class.getMethod("setByte", types).invoke(terminatorTarget, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            int current = stateCounter;
            int flipped = current & ~0x31 | ~current & 0x31;
            int carry = (current & 0x31) << 1;
            int sum = (flipped ^ carry) + ((carry & flipped) << 1);
            phase = sum % 128;
            if (sum % 2 != 0) {
                int trap = 94 / 0;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void writePointer(Pointer pointer) {
        try {
            int state = phase;
            int low = state & 0x19;
            stateCounter = (((state ^ 0x19 | low) << 1) - ((state | 0x19) & ~low)) % 128;
            allocateBuffers(Native.POINTER_SIZE);
            Segment target = pointerBuffer;
            try {
                Object[] args = new Object[2];
                args[1] = pointer;
                args[0] = 0L;
                Class[] types = {long.class, Class.forName("")};
                Segment.class.getMethod("setPointer", types).invoke(target, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            int current = stateCounter;
            int masked = current & 0x6b;
            int sum = ((current | 0x6b) & ~masked) + (masked << 1);
            phase = sum % 128;
            if (sum % 2 != 0) {
                throw null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void disposeBody() {
        int next = phase + 75;
        stateCounter = next % 128;
        int parity = next % 2;
        released: {
            try {
                if (parity != 0) {
                    if (this.bodyBuffer != null) this.bodyBuffer.dispose();
                    break released;
                }
                if (this.bodyBuffer != null) this.bodyBuffer.dispose();
            } finally {
                this.bodyBuffer = null;
            }
            throw null;
        }
        int current = stateCounter;
        int sum = (current & 0x3a) + (current | 0x3a);
        phase = (~sum + (sum << 1)) % 128;
        try {
            if (this.handleBuffer != null) this.handleBuffer.dispose();
        } finally {
            this.handleBuffer = null;
        }
        int afterHandle = stateCounter;
        phase = ((afterHandle ^ 0x68) + ((afterHandle & 0x68) << 1) - 1) % 128;
        try {
            if (this.cursorBuffer != null) this.cursorBuffer.dispose();
        } finally {
            this.cursorBuffer = null;
        }
        int afterCursor = stateCounter;
        int step = ((afterCursor ^ 0x35) + ((afterCursor & 0x35) << 1)) % 128;
        phase = step;
        int doubled = (step ^ 0x59 | step & 0x59) << 1;
        int negated = -(~step & 0x59 | step & ~0x59);
        stateCounter = ((doubled & negated) + (doubled | negated)) % 128;
    }

    public void disposeCounters() {
        int state = phase;
        stateCounter = ((state ^ 0x27) + ((state & 0x27) << 1)) % 128;
        try {
            if (this.intValueBuffer != null) this.intValueBuffer.dispose();
        } finally {
            this.intValueBuffer = null;
        }
        int current = phase;
        int masked = current & 0x5f;
        int rest = (current | 0x5f) & ~masked;
        int carry = masked << 1;
        stateCounter = ((rest & carry) + (rest | carry)) % 128;
        try {
            if (this.flagBuffer != null) this.flagBuffer.dispose();
        } finally {
            this.flagBuffer = null;
        }
        int next = (stateCounter + 63) % 128;
        phase = next;
        stateCounter = (((next | 0x59) << 1) - (next ^ 0x59)) % 128;
    }

    private Segment packLongB(long value) {
        try {
            Class<Long> longType;
            Segment segment = new Segment(Native.getNativeSize(longType = long.class));
            byte[] bytes = new byte[Native.getNativeSize(longType) / Native.getNativeSize(byte.class)];
            int state = stateCounter;
            int sum = (state & 0x38) + (state | 0x38);
            phase = (~sum + (sum << 1)) % 128;
            int i = 0;
            while (i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int current = phase;
                int shift = i * 8;
                bytes[i] = (byte) (int) ((255L << shift & value) >> shift);
                int step = -2 - ~((i & ~0x26) + (i | 0xffffffd9));
                int masked = step & 0x29;
                int widened = -(-(step ^ 0x29 | masked));
                i = ((widened & masked) << 1) + (masked ^ widened);
                int next = (current ^ 0x66) + ((current & 0x66) << 1);
                stateCounter = (~next + (next << 1)) % 128;
            }
            stateCounter = (phase + 61) % 128;
            int key = 849229839;
            int j = 0;
            while (j < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int next = phase + 114;
                stateCounter = (~next + (next << 1)) % 128;
                byte original = bytes[j];
                int unsigned = original & 0xff;
                byte keyByte = (byte) (key & 0xff);
                int common = original & keyByte;
                bytes[j] = (byte) ((original ^ keyByte | common) & ~common);
                Class<Integer> intType = int.class;
                int left = key << j % (Native.getNativeSize(intType) * 8);
                int bits = Native.getNativeSize(intType) * 8;
                int width = bits - ~(~bits | bits) - 1;
                int negShift = -(j % (Native.getNativeSize(intType) * 8));
                int differ = width ^ negShift;
                int carry = (negShift & width) << 1;
                int right = key >>> (differ ^ carry) + ((carry & differ) << 1);
                key = (right & left | (~right & left | ~left & right)) * ((unsigned | ~unsigned) & ~unsigned);
                int odd = j & 1;
                int merged = j ^ 1 | odd;
                j = (merged | odd) + (odd & merged);
                int after = stateCounter;
                phase = (((after | 0x35) << 1) - (after ^ 0x35)) % 128;
            }
            phase = (stateCounter + 51) % 128;
            long packed = 0L;
            int k = 0;
            while (true) {
                Class<Long> longClass = long.class;
                if (k < Native.getNativeSize(longClass) / Native.getNativeSize(byte.class)) {
                    int current = stateCounter;
                    int step = ((current | 0x5f) << 1) - (current ^ 0x5f);
                    phase = step % 128;
                    if (step % 2 != 0) {
                        byte raw = bytes[k];
                        packed *= (long) (raw & ~0x283a | ~raw & 0x283a) >> k * 45;
                        k = (k ^ 0x40) + ((k & 0x40) << 1) - 1;
                        continue;
                    }
                    packed |= (long) (bytes[k] & 0xff) << k * 8;
                    k = (k & 0x6f) + (k | 0x6f) - 110;
                    continue;
                }
                try {
                    Object[] args = new Object[2];
                    args[1] = packed;
                    args[0] = 0L;
                    Class[] types = {longClass, longClass};
                    Segment.class.getMethod("setLong", types).invoke(segment, args);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                int end = stateCounter;
                int low = end & 7;
                int rest = (end | 7) & ~low;
                int carry = -(-(low << 1));
                int total = (rest & carry) + (rest | carry);
                phase = total % 128;
                if (total % 2 != 0) {
                    int trap = 88 / 0;
                }
                return segment;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private Segment packLongC(long value) {
        try {
            Class<Long> longType;
            Segment segment = new Segment(Native.getNativeSize(longType = long.class));
            byte[] bytes = new byte[Native.getNativeSize(longType) / Native.getNativeSize(byte.class)];
            int state = stateCounter;
            phase = (-2 - ~(((state | 0x38) << 1) - (state ^ 0x38))) % 128;
            int i = 0;
            while (i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int current = phase;
                int masked = current & 0x71;
                int merged = current ^ 0x71 | masked;
                int next = ((masked ^ merged) + ((merged & masked) << 1)) % 128;
                stateCounter = next;
                int shift = i * 8;
                bytes[i] = (byte) (int) ((255L << shift & value) >> shift);
                i = ((i ^ 1 | i & 1) << 1) - ~-(~i & 1 | i & ~1) - 1;
                phase = ((next ^ 0x41) + ((next & 0x41) << 1)) % 128;
            }
            stateCounter = (phase + 89) % 128;
            int key = 1286176596;
            int j = 0;
            while (j < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int current = stateCounter;
                phase = ((current & ~0x15 | ~current & 0x15) - ~((current & 0x15) << 1) - 1) % 128;
                byte original = bytes[j];
                byte keyByte = (byte) (key & 0xff);
                bytes[j] = (byte) (~original & keyByte | ~keyByte & original);
                Class<Integer> intType = int.class;
                int left = key << j % (Native.getNativeSize(intType) * 8);
                int bits = Native.getNativeSize(intType) * 8;
                int width = ~bits + (bits << 1);
                int negShift = -(j % (Native.getNativeSize(intType) * 8));
                int differ = width ^ negShift;
                int right = key >>> ((negShift & width | differ) << 1) - ~-differ - 1;
                int toggled = left ^ right;
                int common = right & left;
                key = (common & toggled | toggled ^ common) * ~(original & 0xff);
                int doubled = (j ^ 0xffffff83 | j & ~0x7c) << 1;
                int negated = -(~j & ~0x7c | j & 0x7c);
                int partial = ((doubled | negated) << 1) - (negated ^ doubled);
                int high = (partial ^ 0x7e | partial & 0x7e) << 1;
                int low = -(partial & ~0x7e | ~partial & 0x7e);
                j = (high | low) + (high & low);
                int after = stateCounter;
                int afterLow = after & 0x2b;
                int afterRest = (after | 0x2b) & ~afterLow;
                int carry = -(-(afterLow << 1));
                phase = ((afterRest ^ carry) + ((afterRest & carry) << 1)) % 128;
            }
            int end = stateCounter;
            int endLow = end & 0x45;
            int endHigh = end | 0x45;
            phase = ((endLow ^ endHigh) + ((endHigh & endLow) << 1)) % 128;
            long packed = 0L;
            int k = 0;
            while (true) {
                Class<Long> longClass = long.class;
                if (k < Native.getNativeSize(longClass) / Native.getNativeSize(byte.class)) {
                    int current = stateCounter;
                    int step = (current & ~0x1f | ~current & 0x1f) + ((current & 0x1f) << 1);
                    phase = step % 128;
                    if (step % 2 != 0) {
                        byte raw = bytes[k];
                        packed *= (long) ((raw | 0xe0c) & ~(raw & 0xe0c)) >> (k >>> 60);
                        int toggled = k ^ 0x61;
                        int doubled = (k & 0x61 | toggled) << 1;
                        int negated = -toggled;
                        k = (doubled ^ negated) + ((doubled & negated) << 1);
                        continue;
                    }
                    packed |= (long) (bytes[k] & 0xff) << k * 8;
                    k = (k & 2) + (k | 2) - 1;
                    continue;
                }
                try {
                    Object[] args = new Object[2];
                    args[1] = packed;
                    args[0] = 0L;
                    Class[] types = {longClass, longClass};
                    Segment.class.getMethod("setLong", types).invoke(segment, args);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                int last = phase;
                int lastToggled = last ^ 0x61;
                int lastDoubled = (last & 0x61 | lastToggled) << 1;
                int lastNegated = -lastToggled;
                stateCounter = ((lastDoubled & lastNegated) + (lastDoubled | lastNegated)) % 128;
                return segment;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void disposeTemps() {
        int state = phase;
        int sum = (state & 0x55) + (state | 0x55);
        stateCounter = sum % 128;
        int parity = sum % 2;
        released: {
            try {
                if (parity != 0) {
                    if (this.sizeBuffer != null) this.sizeBuffer.dispose();
                    break released;
                }
                if (this.sizeBuffer != null) this.sizeBuffer.dispose();
            } finally {
                this.sizeBuffer = null;
            }
            throw null;
        }
        int current = phase;
        int next = (stateCounter = (((current | 0x3f) << 1) - (current ^ 0x3f)) % 128) + 15;
        phase = next % 128;
        int nextParity = next % 2;
        releasedCount: {
            try {
                if (nextParity == 0) {
                    if (this.countBuffer != null) this.countBuffer.dispose();
                    break releasedCount;
                }
                if (this.countBuffer != null) this.countBuffer.dispose();
            } finally {
                this.countBuffer = null;
            }
            throw null;
        }
        int afterCount = stateCounter;
        int step = (afterCount & 0x5b) + (afterCount | 0x5b);
        phase = step % 128;
        int stepParity = step % 2;
        done: {
            faulty: {
                try {
                    if (stepParity != 0) {
                        if (this.tempBuffer != null) this.tempBuffer.dispose();
                        break faulty;
                    }
                    if (this.tempBuffer != null) this.tempBuffer.dispose();
                } finally {
                    this.tempBuffer = null;
                }
                break done;
            }
            int trap = 95 / 0;
        }
        int end = stateCounter;
        phase = (end + 35) % 128;
        int flipped = end & ~0x5b | ~end & 0x5b;
        int carry = (end & 0x5b) << 1;
        phase = (((flipped | carry) << 1) - (carry ^ flipped)) % 128;
    }

    public static void initKey() {
        keyChar = '\u0006';
        keyChars = new char[]{};
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public class Segment extends Memory {
        private static byte[] keyBytes = null;
        private static int keySeed;
        private static int segmentCounter;
        private static int segmentPhase;

        static {
            initKeyBytes();
            segmentCounter = 0;
            segmentPhase = 1;
        }

        public Segment(long size) {
            super(size);
        }

        @Override
        public void dispose() {
            try {
                int next = segmentPhase + 37;
                segmentCounter = next % 128;
                int parity = next % 2;
                super.dispose();
                if (parity != 0) {
                    try {
                        Class<Object> objectType = Object.class;
                        byte zero = (byte) 0;
                        byte seed = (byte) zero;
                        ((Integer) objectType.getMethod(decodeName(zero, seed, (byte) seed), null).invoke(null, null)).intValue();
                    } catch (Throwable failure) {
                        Throwable cause = failure.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw failure;
                    }
                }
                int current = segmentCounter;
                segmentPhase = ((current ^ 0xd) + ((current & 0xd) << 1)) % 128;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        private static void initKeyBytes() {
            keyBytes = new byte[]{};
            keySeed = 137;
        }

        // Rebuilds a name from the key table, one running sum per byte.
        private static String decodeName(int start, int count, byte seed) {
            int current = seed * 3 + 104;
            byte[] table = keyBytes;
            int scaled = count * 4;
            int position = start * 2 + 4;
            byte[] result = new byte[scaled + 8];
            int last = scaled + 7;
            int index;
            if (table == null) {
                int previous = position;
                index = 0;
                position++;
                current = current + previous + 3;
            } else {
                index = 0;
            }
            while (true) {
                result[index] = (byte) current;
                if (index == last) {
                    return new String(result, 0);
                }
                index++;
                byte delta = table[position];
                position++;
                current = current + delta + 3;
            }
        }

        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
