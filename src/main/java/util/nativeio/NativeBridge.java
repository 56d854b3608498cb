package util.nativeio;

import com.sun.jna.Callback;
import com.sun.jna.CallbackReference;
import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;

@SuppressWarnings("all")
public class NativeBridge {

    private static char[] decodeTable;
    private static long decodeKey;

    // Control-flow counters; their parity decides whether a trap (division by zero or throw null) fires.
    private static int flowState;
    private static int scrambleCounter = 1;

    public static String decodedValue;

    private static int sizeOffset;
    private static int pointerOffset;
    private static int intMask;
    private static int valueOffset;

    public static void initDecodeTables() {
        decodeKey = -3642905380562051374L;
        decodeTable = new char[]{};
    }

    static {
        initDecodeTables();
        decodedValue = new String(decodeString(50, 12, '\uc77e').intern());
        sizeOffset = 95;
        pointerOffset = 82;
        intMask = 101;
        valueOffset = 70;
        int current = flowState;
        int next = (current ^ 0x33) + ((current & 0x33) << 1);
        scrambleCounter = next % 128;
        if (next % 2 == 0) {
            int trap = 37 / 0;
        }
    }

    private static String decodeString(int offset, int length, char seed) {
        scrambleCounter = (flowState + 123) % 128;
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            out[i] = (char) (decodeTable[offset + i] ^ (i * decodeKey) ^ seed);
            flowState = (scrambleCounter + 107) % 128;
        }
        return new String(out);
    }

    public interface NativeLibrary extends Library {
        public static interface PointerCallback extends Callback {
            int callback(Pointer arg0, Pointer arg1);
        }
    }

    @Override
    public void finalize() {
        flowState = ((scrambleCounter & 29) + (scrambleCounter | 29)) % 128;
        disposeAll();
        int current = flowState;
        int low = current & 0x37;
        int high = current | 0x37;
        scrambleCounter = (((low | high) << 1) - (high ^ low)) % 128;
    }

    public class NativeMemory extends Memory {

        private static int stateA = 0;
        private static int stateB = 1;

        public NativeMemory(long size) {
            super(size);
        }

        @Override
        public void dispose() {
            try {
                int state = stateB;
                int low = state & 1;
                int next = low - ~(state ^ 1 | low) - 1;
                stateA = next % 128;
                int parity = next % 2;
                super.dispose();
                if (parity != 0) {
                    try {
                        Class<Object> objectType = Object.class;
                        byte first = (byte) 0;
                        byte second = (byte) first;
                        ((Integer) objectType.getMethod(decodeMethodName(first, second, (byte) (second - 1)), (Class<?>[]) null)
                                .invoke(null, (Object[]) null)).intValue();
                    } catch (Throwable t) {
                        if (t.getCause() != null)
                            throw t.getCause();
                        else
                            throw t;
                    }
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        private static void initDecodeBytes() {
            decodeBytes = new byte[]{};
            seedValue = 203;
        }

        private static int seedValue;
        private static byte[] decodeBytes = null;

        static {
            initDecodeBytes();
        }

        private static String decodeMethodName(int offset, int length, int seed) {
            int index = seed + 4;
            int value = 104 - offset * 3;
            int size = 8 - length * 2;

            byte[] buf = decodeBytes;
            byte[] out = new byte[size];

            int idx = 0;
            if (buf == null) {
                value = size + -value + 3;
            }
            while (true) {
                int nextIdx = idx + 1;
                out[idx] = (byte) value;
                if (nextIdx == size)
                    return new String(out, 0);
                index++;
                value = value + -buf[index] + 3;
                idx = nextIdx;
            }
        }

        // Rethrows any throwable without declaring it.
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    private NativeMemory callbackMemory = null;
    private NativeMemory sharedMemory = null;
    private NativeMemory intMemory = null;
    private NativeMemory holderMemory = null;
    private NativeMemory derivedMemory = null;

    public void disposeAll() {
        int current = scrambleCounter;
        flowState = (((current ^ 0x13 | current & 0x13) << 1) - ~-(~current & 0x13 | current & ~0x13) - 1) % 128;
        releaseCallbackMemory();
        releaseIntMemories();
        int after = flowState;
        scrambleCounter = (((after ^ 0x53 | after & 0x53) << 1) - ~-(~after & 0x53 | after & ~0x53) - 1) % 128;
    }

    private NativeMemory newLongMemory(long value) {
        try {
            NativeMemory mem = new NativeMemory(Native.getNativeSize(long.class));
            value ^= 0x1D36087EL;
            try {
                NativeMemory.class.getMethod("setLong", new Class[]{long.class, long.class}).invoke(mem, new Object[]{0L, value});
            } catch (Throwable t) {
                if (t.getCause() != null)
                    throw t.getCause();
                else
                    throw t;
            }
            int current = flowState;
            int next = (current & 0x4e) + (current | 0x4e) - 1;
            scrambleCounter = next % 128;
            if (next % 2 == 0)
                throw null;
            return mem;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private NativeMemory newLongMemoryMasked(long value) {
        try {
            NativeMemory mem = new NativeMemory(Native.getNativeSize(long.class));
            value ^= 0x18EF70FDL;
            try {
                NativeMemory.class.getMethod("setLong", new Class[]{long.class, long.class}).invoke(mem, new Object[]{0L, value});
            } catch (Throwable t) {
                if (t.getCause() != null)
                    throw t.getCause();
                else
                    throw t;
            }
            int current = scrambleCounter;
            int low = current & 0x63;
            int next = ((current | 0x63) & ~low) - ~-(-(low << 1)) - 1;
            flowState = next % 128;
            if (next % 2 != 0)
                throw null;
            return mem;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public void registerCallback(final Callback callback) {
        try {
            int current = flowState;
            int shifted = (current | 0x5b) << 1;
            int negated = -(0x5b & ~current | current & ~0x5b);
            int next = ((shifted | negated) << 1) - (negated ^ shifted);
            scrambleCounter = next % 128;
            if (next % 2 == 0) {
                int trap = 81 / 0;
            }
            if (callbackMemory != null) {
                try {
                    callbackMemory.dispose();
                } finally {
                    callbackMemory = null;
                }
                int after = scrambleCounter;
                flowState = ((after ^ 45) + ((after & 45) << 1)) % 128;
            }
            callbackMemory = new NativeMemory(Native.getNativeSize(long.class) + sizeOffset);
            long offset = pointerOffset;
            Pointer functionPointer = CallbackReference.getFunctionPointer(callback);
            try {
                NativeMemory.class.getMethod("setPointer", new Class[]{long.class, Class.forName("")}).invoke(
                        callbackMemory,
                        new Object[]{offset, functionPointer});
            } catch (Throwable t) {
                if (t.getCause() != null)
                    throw t.getCause();
                else
                    throw t;
            }
            if (sharedMemory != null) {
                int step = scrambleCounter + 29;
                flowState = step % 128;
                int parity = step % 2;
                try {
                    sharedMemory.dispose();
                } finally {
                    sharedMemory = null;
                }
                if (parity != 0) {
                    int trap = 51 / 0;
                }
                int state = flowState;
                int low = state & 0x39;
                int high = state | 0x39;
                scrambleCounter = ((low ^ high) + ((high & low) << 1)) % 128;
            }
            long ptr;
            try {
                ptr = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, new Object[]{callbackMemory});
            } catch (Throwable t) {
                if (t.getCause() != null)
                    throw t.getCause();
                else
                    throw t;
            }
            sharedMemory = newLongMemory(ptr + pointerOffset);
            int last = scrambleCounter;
            int low = last & 0x33;
            int high = -(-(last | 0x33));
            int result = (low & high) + (high | low);
            flowState = result % 128;
            if (result % 2 != 0) {
                int trap = 81 / 0;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public void releaseCallbackMemory() {
        int current = scrambleCounter;
        flowState = (((current | 0x40) << 1) - (current ^ 0x40) - 1) % 128;
        try {
            if (callbackMemory != null) callbackMemory.dispose();
        } finally {
            callbackMemory = null;
        }
        int counter = scrambleCounter;
        int low = counter & 0x5f;
        int step = (flowState = (low + (counter ^ 0x5f | low)) % 128) + 45;
        scrambleCounter = step % 128;
        int parity = step % 2;
        try {
            if (sharedMemory != null) sharedMemory.dispose();
        } finally {
            sharedMemory = null;
        }
        if (parity == 0) {
            int trap = 59 / 0;
        }
        int state = flowState;
        int high = state | 0x61;
        int doubled = high << 1;
        int negated = -(~(state & 0x61) & high);
        int result = ((doubled | negated) << 1) - (negated ^ doubled);
        scrambleCounter = result % 128;
        if (result % 2 == 0) {
            int trap = 86 / 0;
        }
    }

    public void releaseIntMemories() {
        int current = flowState;
        int next = ((current | 0x1d) << 1) - (current ^ 0x1d);
        scrambleCounter = next % 128;
        int parity = next % 2;
        try {
            if (intMemory != null) intMemory.dispose();
        } finally {
            intMemory = null;
        }
        if (parity == 0)
            throw null;
        int state = flowState;
        scrambleCounter = (((state ^ 0x7d | state & 0x7d) << 1) - (~state & 0x7d | state & ~0x7d)) % 128;
        try {
            if (holderMemory != null) holderMemory.dispose();
        } finally {
            holderMemory = null;
        }
        int before = flowState;
        int mixed = (((before | 0x72) << 1) - (before ^ 0x72) - 1) % 128;
        scrambleCounter = mixed;
        int low = mixed & 0x45;
        int rest = (mixed | 0x45) & ~low;
        int carry = -(-(low << 1));
        flowState = ((rest ^ carry) + ((carry & rest) << 1)) % 128;
        try {
            if (derivedMemory != null) derivedMemory.dispose();
        } finally {
            derivedMemory = null;
        }
        int counter = scrambleCounter;
        int masked = counter & 0x39;
        int result = -2 - ~((flowState = (masked - ~(counter ^ 0x39 | masked) - 1) % 128) + 46);
        scrambleCounter = result % 128;
        if (result % 2 == 0)
            throw null;
    }

    public int readInt() throws IOException {
        try {
            int current = flowState;
            int diff = current ^ 0x51;
            int doubled = (current & 0x51 | diff) << 1;
            int negDiff = -diff;
            int next = ((doubled & negDiff) + (doubled | negDiff)) % 128;
            scrambleCounter = next;
            if (sharedMemory == null)
                throw new IOException(decodeString(0, 50, '\u0000').intern());
            int step = (next ^ 0x4f) + ((next & 0x4f) << 1);
            flowState = step % 128;
            if (step % 2 != 0)
                throw null;
            if (intMemory != null) {
                next += 100;
                flowState = (-2 - ~next) % 128;
                try {
                    intMemory.dispose();
                } finally {
                    intMemory = null;
                }
                int after = flowState;
                scrambleCounter = (((after | 0x5d) << 1) - (after ^ 0x5d)) % 128;
            }
            int nativeSize = Native.getNativeSize(int.class);
            int extra = intMask;
            int sumBits = nativeSize ^ extra;
            int carryBits = -(-((nativeSize & extra) << 1));
            intMemory = new NativeMemory((sumBits & carryBits) + (carryBits | sumBits));

            if (holderMemory != null) {
                int counter = scrambleCounter;
                int mixed = ((counter | 0xb) << 1) - (counter ^ 0xb);
                flowState = mixed % 128;
                int parity = mixed % 2;
                try {
                    holderMemory.dispose();
                } finally {
                    holderMemory = null;
                }
                if (parity != 0)
                    throw null;
                int after = scrambleCounter;
                flowState = ((after ^ 0x52) + ((after & 0x52) << 1) - 1) % 128;
            }
            holderMemory = new NativeMemory(Native.getNativeSize(long.class));
            long intAddress;
            try {
                intAddress = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, new Object[]{intMemory});
            } catch (Throwable t) {
                if (t.getCause() != null)
                    throw t.getCause();
                else
                    throw t;
            }
            long valueAddress = intAddress + valueOffset;
            Object valuePtr;
            try {
                valuePtr = Class.forName("").getDeclaredConstructor(long.class).newInstance(new Object[]{valueAddress});
            } catch (Throwable t) {
                if (t.getCause() != null)
                    throw t.getCause();
                else
                    throw t;
            }
            try {
                NativeMemory.class.getMethod("setPointer", new Class[]{long.class, Class.forName("")}).invoke(holderMemory,
                        new Object[]{0L, valuePtr});
            } catch (Throwable t) {
                if (t.getCause() != null)
                    throw t.getCause();
                else
                    throw t;
            }

            if (derivedMemory != null) {
                int state = flowState;
                int low = state & 0x4b;
                int mixed = ((state | 0x4b) & ~low) + (low << 1);
                scrambleCounter = mixed % 128;
                int parity = mixed % 2;
                try {
                    derivedMemory.dispose();
                } finally {
                    derivedMemory = null;
                }
                if (parity == 0) {
                    int trap = 0 / 0;
                }
                scrambleCounter = (flowState + 117) % 128;
            }
            long holderAddress;
            try {
                holderAddress = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, new Object[]{holderMemory});
            } catch (Throwable t) {
                if (t.getCause() != null)
                    throw t.getCause();
                else
                    throw t;
            }
            derivedMemory = newLongMemoryMasked(holderAddress);
            SharedCall2C.INSTANCE._6UhLhuzHbxo(derivedMemory, sharedMemory);
            int result;
            try {
                result = (Integer) NativeMemory.class.getMethod("getInt", new Class[]{long.class})
                        .invoke(intMemory, new Object[]{(long) valueOffset});
            } catch (Throwable t) {
                if (t.getCause() != null)
                    throw t.getCause();
                else
                    throw t;
            }
            int counter = scrambleCounter;
            int last = (counter ^ 0x23) + ((counter & 0x23) << 1);
            flowState = last % 128;
            if (last % 2 != 0)
                throw null;
            return result;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
