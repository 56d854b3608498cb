package util.memory;

import natives.PointerLinker;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;

public class NativeBuffer9 {

    private int byteCount = 0;

    private Block primary = null;

    private Block secondary = null;

    private Block tertiary = null;

    private int count = 0;

    private Block headBuf = null;

    private Block dataBuf = null;

    private Block tailBuf = null;

    private Block bufG = null;

    private Block bufH = null;

    private Block bufI = null;

    public static String label;

    private static int stateWord;

    private static int stateIndex = 1;

    private static long xorKey;

    private static int bufferSize;

    private static int dataOffset;

    private static int headerSize;

    private static int baseOffset;

    private static int tableSize;

    private static int fieldOffset;

    // Splits the value into bytes, scrambles them with a rolling seed and stores the result in a new block
    private Block newBlockFromBytes(long value) {
        try {
            Class<Long> longType;
            Block block = new Block(Native.getNativeSize(longType = long.class));
            byte[] bytes = new byte[Native.getNativeSize(longType) / Native.getNativeSize(byte.class)];
            int state = stateWord;
            stateIndex = ((state ^ 0x35) + ((state & 0x35) << 1)) % 128;
            int index = 0;
            while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int loopState = stateWord;
                int mixed = ((loopState ^ 0x51 | loopState & 0x51) << 1) - (loopState & ~0x51 | ~loopState & 0x51);
                stateIndex = mixed % 128;
                int low;
                int high;
                if (mixed % 2 == 0) {
                    bytes[index] = (byte) (int) (value - (255L >>> (index << 15)) << (index << 117));
                    int left = index & 0x42 | ~index & ~0x42;
                    int right = (index & ~0x42) << 1;
                    int sum = (left ^ right) + ((right & left) << 1);
                    low = sum & 0x7e;
                    high = sum ^ 0x7e | low;
                } else {
                    int shift = index * 8;
                    bytes[index] = (byte) (int) ((255L << shift & value) >> shift);
                    int left = (index & 0x69) - ~-(-(index | 0x69)) - 1;
                    low = (left ^ 0xffffff98 | left & ~0x67) << 1;
                    high = -(~left & ~0x67 | left & 0x67);
                }
                index = ((low | high) << 1) - (low ^ high);
                int common = loopState & 0x75;
                stateIndex = (common + (loopState ^ 0x75 | common)) % 128;
            }
            stateIndex = (stateWord + 57) % 128;
            int seed = 190536;
            int pos = 0;
            while (pos < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int loopState = stateWord;
                stateIndex = ((loopState & 0x26) + (loopState | 0x26) - 1) % 128;
                byte original = bytes[pos];
                int unsignedByte = original & 0xff;
                byte seedByte = (byte) (seed & 0xff);
                bytes[pos] = (byte) (~original & seedByte | ~seedByte & original);
                Class<Integer> intType = int.class;
                int shiftedLeft = seed << pos % (Native.getNativeSize(intType) * 8);
                int widthPlusOne = -~(Native.getNativeSize(intType) * 8);
                int adjusted = (0xfffffffe ^ widthPlusOne) + ((widthPlusOne & ~1) << 1);
                int negRemainder = -(pos % (Native.getNativeSize(intType) * 8));
                int shiftedRight = seed >>> (adjusted & negRemainder) + (negRemainder | adjusted);
                int diff = ~shiftedRight & shiftedLeft | ~shiftedLeft & shiftedRight;
                int both = shiftedRight & shiftedLeft;
                seed = (both & diff | diff ^ both) * ((unsignedByte | ~unsignedByte) & ~unsignedByte);
                pos = ((pos ^ 1 | pos & 1) << 1) - (~pos & 1 | pos & ~1);
                stateWord = (stateIndex + 111) % 128;
            }
            int current = stateIndex;
            stateWord = (((current | 0x6e) << 1) - (current ^ 0x6e) - 1) % 128;
            long packed = 0L;
            int byteIndex = 0;
            while (true) {
                Class<Long> longClass = long.class;
                if (byteIndex < Native.getNativeSize(longClass) / Native.getNativeSize(byte.class)) {
                    int loopState = stateIndex;
                    packed |= (long) (bytes[byteIndex] & 0xff) << byteIndex * 8;
                    int masked = byteIndex & ~0x29;
                    int sum = masked + (byteIndex ^ 0xffffffd6 | masked);
                    int common = sum & 0x2b;
                    int either = sum | 0x2b;
                    byteIndex = ((common | either) << 1) - (common ^ either);
                    stateWord = (loopState + 7) % 128;
                    continue;
                }
                try {
                    Object[] args = new Object[2];
                    args[1] = packed;
                    args[0] = 0L;
                    Class[] types = {longClass, longClass};
                    Block.class.getMethod("setLong", types).invoke(block, args);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                int after = stateIndex;
                int common = after & 0x65;
                int either = -(-(after | 0x65));
                int sum = ((common | either) << 1) - (either ^ common);
                stateWord = sum % 128;
                if (sum % 2 != 0) {
                    int trap = 49 / 0;
                }
                return block;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Decodes a string whose first char is the key for the remaining chars
    private static String decodeString(String string) {
        Object object = string;
        int state = stateWord;
        stateIndex = (state + 105) % 128;
        int i = 1;
        if (string != null) {
            int next = state + 1;
            stateIndex = next % 128;
            if (next % 2 == 0) {
                object = string.toCharArray();
                int trap = 94 / 0;
            } else {
                object = string.toCharArray();
            }
        }
        char[] chars = (char[]) object;
        char key = chars[0];
        char[] decoded = new char[chars.length - 1];
        for (; i < chars.length; i++) {
            decoded[i - 1] = (char) (int) (chars[i] ^ i * key ^ xorKey);
        }
        String result = new String(decoded);
        stateWord = (stateIndex + 35) % 128;
        return result;
    }

    private Block newBlockXorA(long value) {
        try {
            Class<Long> longType;
            Block block = new Block(Native.getNativeSize(longType = long.class));
            long masked = value ^ 0x591eddb2L;
            try {
                Object[] args = new Object[2];
                args[1] = masked;
                args[0] = 0L;
                Class[] types = {longType, longType};
                Block.class.getMethod("setLong", types).invoke(block, args);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int state = stateIndex;
            int left = (state | 0x69) << 1;
            int right = -(~state & 0x69 | state & ~0x69);
            int sum = (left ^ right) + ((right & left) << 1);
            stateWord = sum % 128;
            if (sum % 2 != 0) {
                throw null;
            }
            return block;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public void finalize() {
        int state = stateIndex;
        int left = (state ^ 0x61 | state & 0x61) << 1;
        int right = -(~state & 0x61 | state & ~0x61);
        int sum = (left & right) + (right | left);
        stateWord = sum % 128;
        int parity = sum % 2;
        disposeAll();
        if (parity != 0) {
            int trap = 19 / 0;
        }
    }

    public void reallocate(int capacity) {
        try {
            int state = stateWord;
            stateIndex = ((state & 0x51) + (state | 0x51)) % 128;
            this.count = capacity;
            Block oldHead = this.headBuf;
            released:
            {
                if (oldHead != null) {
                    int left = (state ^ 0xd | state & 0xd) << 1;
                    int right = -(~state & 0xd | state & ~0xd);
                    int sum = ((left | right) << 1) - (right ^ left);
                    stateIndex = sum % 128;
                    int parity = sum % 2;
                    disposed:
                    {
                        try {
                            if (parity == 0) {
                                oldHead.dispose();
                                break disposed;
                            }
                            oldHead.dispose();
                        } finally {
                            this.headBuf = null;
                        }
                        break released;
                    }
                    int trap = 13 / 0;
                }
            }
            this.headBuf = new Block(Native.getNativeSize(int.class) * capacity - ~headerSize - 1);
            Block oldData = this.dataBuf;
            if (oldData != null) {
                int current = stateWord;
                int sum = (current & ~0xf | ~current & 0xf) + ((current & 0xf) << 1);
                stateIndex = sum % 128;
                int parity = sum % 2;
                disposed:
                {
                    try {
                        if (parity != 0) {
                            oldData.dispose();
                            break disposed;
                        }
                        oldData.dispose();
                    } finally {
                        this.dataBuf = null;
                    }
                    throw null;
                }
                int after = stateWord;
                int xored = after ^ 0x43;
                int carry = (after & 0x43) << 1;
                stateIndex = (((xored | carry) << 1) - (carry ^ xored)) % 128;
            }
            Class<Long> longType;
            Block pointerBlock = this.dataBuf = new Block(Native.getNativeSize(longType = long.class));
            Block head = this.headBuf;
            long address;
            try {
                Object[] args = {head};
                address = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            long target = address + baseOffset;
            Object pointer;
            try {
                Object[] args = {target};
                pointer = Class.forName("").getDeclaredConstructor(longType).newInstance(args);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            try {
                Object[] args = new Object[2];
                args[1] = pointer;
                args[0] = 0L;
                Class[] types = {longType, Class.forName("")};
                Block.class.getMethod("setPointer", types).invoke(pointerBlock, args);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            Block oldTail = this.tailBuf;
            if (oldTail != null) {
                stateIndex = (-2 - ~(stateWord + 68)) % 128;
                try {
                    oldTail.dispose();
                } finally {
                    this.tailBuf = null;
                }
                int after = stateIndex;
                int doubled = ((after | 0x60) << 1) - (after ^ 0x60);
                stateWord = (~doubled + (doubled << 1)) % 128;
            }
            Block data = this.dataBuf;
            long dataAddress;
            try {
                Object[] args = {data};
                dataAddress = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            this.tailBuf = newBlockXorB(dataAddress);
            int end = stateWord;
            int sum = ((end | 0x2b) << 1) - (end ^ 0x2b);
            stateIndex = sum % 128;
            if (sum % 2 == 0) {
                throw null;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public void disposeGroupA() {
        int state = stateWord;
        int left = (state ^ 0x79 | state & 0x79) << 1;
        int right = -(~state & 0x79 | state & ~0x79);
        int sum = (left ^ right) + ((right & left) << 1);
        stateIndex = sum % 128;
        int parity = sum % 2;
        primaryDisposed:
        {
            try {
                if (parity != 0) {
                    this.primary.dispose();
                    break primaryDisposed;
                }
                this.primary.dispose();
            } finally {
                this.primary = null;
            }
            throw null;
        }
        int next = stateIndex + 7;
        stateWord = next % 128;
        int nextParity = next % 2;
        secondaryDisposed:
        {
            try {
                if (nextParity == 0) {
                    this.secondary.dispose();
                    break secondaryDisposed;
                }
                this.secondary.dispose();
            } finally {
                this.secondary = null;
            }
            throw null;
        }
        int third = stateWord;
        int thirdSum = (third & 0x19) + (third | 0x19);
        stateIndex = thirdSum % 128;
        int thirdParity = thirdSum % 2;
        tertiaryReleased:
        {
            tertiaryDisposed:
            {
                try {
                    if (thirdParity == 0) {
                        this.tertiary.dispose();
                        break tertiaryDisposed;
                    }
                    this.tertiary.dispose();
                } finally {
                    this.tertiary = null;
                }
                break tertiaryReleased;
            }
            int trap = 21 / 0;
        }
        int last = stateIndex;
        stateWord = (((last | 0x5e) << 1) - (last ^ 0x5e) - 1) % 128;
        int finalSum = ((last | 0x77) << 1) - (last ^ 0x77);
        stateWord = finalSum % 128;
        if (finalSum % 2 != 0) {
            throw null;
        }
    }

    public int readInt() throws IOException {
        try {
            int state = stateIndex;
            int sum = (state & 0x69) + (state | 0x69);
            int reduced = sum % 128;
            stateWord = reduced;
            if (sum % 2 != 0) {
                throw null;
            }
            if (this.tertiary != null) {
                stateIndex = (((reduced | 0x46) << 1) - (reduced ^ 0x46) - 1) % 128;
                if (this.tailBuf != null) {
                    int check = (stateIndex = ((reduced & 0x5f) + (reduced | 0x5f)) % 128) + 75;
                    stateWord = check % 128;
                    if (check % 2 != 0) {
                        throw null;
                    }
                    Block oldG = this.bufG;
                    if (oldG != null) {
                        try {
                            oldG.dispose();
                        } finally {
                            this.bufG = null;
                        }
                        stateIndex = (stateWord + 17) % 128;
                    }
                    int nativeSize;
                    int rounded;
                    int total;
                    this.bufG = new Block(~(total = ((nativeSize = Native.getNativeSize(int.class)) & (rounded = -~tableSize))
                            + (nativeSize | rounded)) + (total << 1));
                    Block oldH = this.bufH;
                    if (oldH != null) {
                        int current = stateWord;
                        int hSum = (current & 0x4f) + (current | 0x4f);
                        stateIndex = hSum % 128;
                        int parity = hSum % 2;
                        disposed:
                        {
                            try {
                                if (parity != 0) {
                                    oldH.dispose();
                                    break disposed;
                                }
                                oldH.dispose();
                            } finally {
                                this.bufH = null;
                            }
                            throw null;
                        }
                        int after = stateIndex;
                        int common = after & 0x3d;
                        stateWord = (common + (after ^ 0x3d | common)) % 128;
                    }
                    Class<Long> longType;
                    Block pointerBlock = this.bufH = new Block(Native.getNativeSize(longType = long.class));
                    Block table = this.bufG;
                    long address;
                    try {
                        Object[] args = {table};
                        address = (Long) Class.forName("")
                                .getMethod("nativeValue", Class.forName("")).invoke(null, args);
                    } catch (Throwable error) {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                    long target = address + fieldOffset;
                    Object pointer;
                    try {
                        Object[] args = {target};
                        pointer = Class.forName("").getDeclaredConstructor(longType).newInstance(args);
                    } catch (Throwable error) {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                    try {
                        Object[] args = new Object[2];
                        args[1] = pointer;
                        args[0] = 0L;
                        Class[] types = {longType, Class.forName("")};
                        Block.class.getMethod("setPointer", types).invoke(pointerBlock, args);
                    } catch (Throwable error) {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                    Block oldI = this.bufI;
                    if (oldI != null) {
                        int current = stateIndex;
                        int common = current & 0x47;
                        int either = current ^ 0x47 | common;
                        stateWord = ((common ^ either) + ((either & common) << 1)) % 128;
                        try {
                            oldI.dispose();
                        } finally {
                            this.bufI = null;
                        }
                        int after = stateWord;
                        int afterCommon = after & 0x3f;
                        stateIndex = (afterCommon + (after ^ 0x3f | afterCommon)) % 128;
                    }
                    Block pointerHolder = this.bufH;
                    long pointerAddress;
                    try {
                        Object[] args = {pointerHolder};
                        pointerAddress = (Long) Class.forName("")
                                .getMethod("nativeValue", Class.forName("")).invoke(null, args);
                    } catch (Throwable error) {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                    Block keyBlock = this.bufI = newBlockXorA(pointerAddress);
                    PointerLinker._5btiBY7qrLvMX9UXYicDVr(keyBlock, this.tertiary, this.tailBuf);
                    Block result = this.bufG;
                    long offset = fieldOffset;
                    int intValue;
                    try {
                        Object[] args = {offset};
                        Class[] types = {longType};
                        intValue = (Integer) Block.class.getMethod("getInt", types).invoke(result, args);
                    } catch (Throwable error) {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                    int end = stateWord;
                    stateIndex = ((end ^ 0x7d) - ~-(-((end & 0x7d) << 1)) - 1) % 128;
                    return intValue;
                }
            }
            throw new IOException(decodeString("")
                    .intern());
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public void writePointer(Pointer p) {
        try {
            int state = stateIndex;
            int common = state & 0x25;
            int either = state | 0x25;
            int sum = (common ^ either) + ((either & common) << 1);
            stateWord = sum % 128;
            if (sum % 2 != 0) {
                resizeBytes(Native.POINTER_SIZE);
                Block target = this.secondary;
                try {
                    Object[] args = new Object[2];
                    args[1] = p;
                    args[0] = 0L;
                    Class[] types = {long.class, Class.forName("")};
                    Block.class.getMethod("setPointer", types).invoke(target, args);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
            } else {
                resizeBytes(Native.POINTER_SIZE);
                Block target = this.secondary;
                try {
                    Object[] args = new Object[2];
                    args[1] = p;
                    args[0] = 0L;
                    Class[] types = {long.class, Class.forName("")};
                    Block.class.getMethod("setPointer", types).invoke(target, args);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
            }
            int next = stateIndex + 71;
            stateWord = next % 128;
            if (next % 2 != 0) {
                int trap = 92 / 0;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public void resizeBytes(int capacity) {
        try {
            int state = stateIndex;
            int common = state & 0x5f;
            int left = (state ^ 0x5f | common) << 1;
            int right = -(~common & (state | 0x5f));
            stateWord = ((left ^ right) + ((left & right) << 1)) % 128;
            byteCount = capacity;
            Block oldPrimary = this.primary;
            if (oldPrimary != null) {
                int xored = state ^ 0x43;
                int doubled = (state & 0x43 | xored) << 1;
                int negated = -xored;
                int sum = ((doubled | negated) << 1) - (doubled ^ negated);
                stateWord = sum % 128;
                int parity = sum % 2;
                disposed:
                {
                    try {
                        if (parity == 0) {
                            oldPrimary.dispose();
                            break disposed;
                        }
                        oldPrimary.dispose();
                    } finally {
                        this.primary = null;
                    }
                    throw null;
                }
            }
            int size;
            int extra;
            this.primary = new Block(((size = Native.getNativeSize(byte.class) * capacity) ^ (extra = bufferSize))
                    + ((extra & size) << 1));
            Block oldSecondary = this.secondary;
            if (oldSecondary != null) {
                int current = stateIndex;
                int currentCommon = current & 0x49;
                int either = -(-(current ^ 0x49 | currentCommon));
                stateWord = ((currentCommon ^ either) + ((either & currentCommon) << 1)) % 128;
                try {
                    oldSecondary.dispose();
                } finally {
                    this.secondary = null;
                }
                int after = stateWord;
                int afterCommon = after & 0x73;
                stateIndex = (((after | 0x73) & ~afterCommon) - ~-(-(afterCommon << 1)) - 1) % 128;
            }
            Class<Long> longType;
            Block pointerBlock = this.secondary = new Block(Native.getNativeSize(longType = long.class));
            Block buffer = this.primary;
            long address;
            try {
                Object[] args = {buffer};
                address = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            long target = address + dataOffset;
            Object pointer;
            try {
                Object[] args = {target};
                pointer = Class.forName("").getDeclaredConstructor(longType).newInstance(args);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            try {
                Object[] args = new Object[2];
                args[1] = pointer;
                args[0] = 0L;
                Class[] types = {longType, Class.forName("")};
                Block.class.getMethod("setPointer", types).invoke(pointerBlock, args);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            Block oldTertiary = this.tertiary;
            if (oldTertiary != null) {
                int current = stateWord;
                int sum = ((current | 0x47) << 1) - (current ^ 0x47);
                stateIndex = sum % 128;
                int parity = sum % 2;
                disposed:
                {
                    try {
                        if (parity != 0) {
                            oldTertiary.dispose();
                            break disposed;
                        }
                        oldTertiary.dispose();
                    } finally {
                        this.tertiary = null;
                    }
                    throw null;
                }
            }
            Block holder = this.secondary;
            long holderAddress;
            try {
                Object[] args = {holder};
                holderAddress = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            this.tertiary = newBlockFromBytes(holderAddress);
            int end = stateIndex;
            int xored = end ^ 7;
            int doubled = (end & 7 | xored) << 1;
            int negated = -xored;
            stateWord = (((doubled | negated) << 1) - (doubled ^ negated)) % 128;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public void disposeGroupC() {
        stateWord = (stateIndex + 95) % 128;
        try {
            this.headBuf.dispose();
        } finally {
            this.headBuf = null;
        }
        int state = stateIndex;
        int sum = ((state | 0x1b) << 1) - (state ^ 0x1b);
        stateWord = sum % 128;
        int parity = sum % 2;
        dataReleased:
        {
            dataDisposed:
            {
                try {
                    if (parity != 0) {
                        this.dataBuf.dispose();
                        break dataDisposed;
                    }
                    this.dataBuf.dispose();
                } finally {
                    this.dataBuf = null;
                }
                break dataReleased;
            }
            int trap = 40 / 0;
        }
        int shifted = stateIndex + 10;
        stateWord = (~shifted + (shifted << 1)) % 128;
        try {
            this.tailBuf.dispose();
        } finally {
            this.tailBuf = null;
        }
        int last = stateIndex;
        int lastSum = (last & ~0x11 | ~last & 0x11) - ~((last & 0x11) << 1) - 1;
        stateWord = lastSum % 128;
        if (lastSum % 2 != 0) {
            throw null;
        }
    }

    private Block newBlockXorB(long value) {
        try {
            Class<Long> longType;
            Block block = new Block(Native.getNativeSize(longType = long.class));
            long masked = value ^ 0x5f65bda5L;
            try {
                Object[] args = new Object[2];
                args[1] = masked;
                args[0] = 0L;
                Class[] types = {longType, longType};
                Block.class.getMethod("setLong", types).invoke(block, args);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int state = stateWord;
            int either = state | 0x59;
            int doubled = either << 1;
            int negated = -(~(state & 0x59) & either);
            stateIndex = ((doubled & negated) + (negated | doubled)) % 128;
            return block;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public void disposeGroupB() {
        int state = stateWord;
        int common = state & 0x7b;
        stateIndex = (((state | 0x7b) & ~common) - ~(common << 1) - 1) % 128;
        try {
            this.bufG.dispose();
        } finally {
            this.bufG = null;
        }
        int second = stateWord;
        int left = (second | 0x17) << 1;
        int right = -(~second & 0x17 | second & ~0x17);
        stateIndex = (((left | right) << 1) - (right ^ left)) % 128;
        try {
            this.bufH.dispose();
        } finally {
            this.bufH = null;
        }
        int third = stateIndex;
        int thirdCommon = third & 0x11;
        int rest = (third | 0x11) & ~thirdCommon;
        int carry = thirdCommon << 1;
        stateWord = ((rest & carry) + (rest | carry)) % 128;
        try {
            this.bufI.dispose();
        } finally {
            this.bufI = null;
        }
        int last = stateWord;
        stateIndex = (((last | 0x37) << 1) - (last ^ 0x37)) % 128;
        stateIndex = (last + 73) % 128;
    }

    public int readIntAt(int index) throws IOException {
        try {
            int state = stateIndex;
            int xored = state & ~0x73 | ~state & 0x73;
            int carry = -(-((state & 0x73) << 1));
            stateWord = ((xored & carry) + (carry | xored)) % 128;
            Block head = this.headBuf;
            if (head == null) {
                throw new IOException(decodeString("")
                        .intern());
            }
            int base = baseOffset;
            long offset = ((index | base) << 1) - (index ^ base);
            int intValue;
            try {
                Object[] args = {offset};
                Class[] types = {long.class};
                intValue = (Integer) Block.class.getMethod("getInt", types).invoke(head, args);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int end = stateIndex;
            stateWord = ((end & 0x69) - ~(end | 0x69) - 1) % 128;
            return intValue;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public void writeInts(int[] values) throws IOException {
        try {
            int state = stateWord;
            int common = state & 0x67;
            stateIndex = (common - ~(state ^ 0x67 | common) - 1) % 128;
            this.reallocate(values.length);
            Block head = this.headBuf;
            long offset = baseOffset;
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
                Block.class.getMethod("write", types).invoke(head, args);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int end = stateWord;
            int sum = (end & ~0x3d | ~end & 0x3d) + ((end & 0x3d) << 1);
            stateIndex = sum % 128;
            if (sum % 2 == 0) {
                throw null;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public void disposeAll() {
        int state = stateWord;
        int left = (state | 0x4f) << 1;
        int right = -(~state & 0x4f | state & ~0x4f);
        int sum = ((left | right) << 1) - (right ^ left);
        stateIndex = sum % 128;
        int parity = sum % 2;
        disposeGroupA();
        disposeGroupC();
        disposeGroupB();
        if (parity == 0) {
            throw null;
        }
        int after = stateIndex;
        int common = after & 0x47;
        int next = common + (after ^ 0x47 | common);
        stateWord = next % 128;
        if (next % 2 != 0) {
            int trap = 7 / 0;
        }
    }

    public static void initKey() {
        xorKey = -2535979782053861329L;
    }

    static {
        initKey();
        label = new String(decodeString("")
                .intern());
        bufferSize = 145;
        dataOffset = 100;
        headerSize = 125;
        baseOffset = 82;
        tableSize = 123;
        fieldOffset = 96;
        int state = stateWord;
        int common = state & 9;
        int either = state ^ 9 | common;
        int sum = ((common | either) << 1) - (either ^ common);
        stateIndex = sum % 128;
        if (sum % 2 == 0) {
            throw null;
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public class Block extends Memory {
        private static int internalState = 1;
        private static int currentIndex = 0;

        public Block(long size) {
            super(size);
        }

        @Override
        public void dispose() {
            int state = internalState;
            int common = state & 0x4f;
            int either = state ^ 0x4f | common;
            int sum = (common & either) + (either | common);
            currentIndex = sum % 128;
            int parity = sum % 2;
            super.dispose();
            if (parity != 0) {
                int trap = 63 / 0;
            }
        }
    }
}
