package util.nativeio;

import com.sun.jna.Callback;
import com.sun.jna.CallbackReference;
import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;

public class NativeCallbackBridge {

    public static String libraryName;
    private static int offsetA = 72;
    private static int offsetB = 76;
    private static int sizeA = 85;
    private static int sizeB = 117;
    private static int stateCounter = 1;
    static {
        initTables();
        libraryName = new String(decodeString(127, null, null, "").intern());
        int counter = NativeCallbackBridge.stateCounter;
        int common = counter & 0x59;
        NativeCallbackBridge.state = (((counter ^ 0x59 | common) << 1) - ~-((counter | 0x59) & ~common) - 1) % 128;
    }

    private static int state;
    private static boolean useBytesMode;
    private static int shiftKey;
    private static boolean useCharsMode;
    private static char[] charTable;

    private ManagedMemory bufferA = null, bufferB = null, bufferC = null, callbackMemory = null, pointerMemory = null;

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
    public static void initTables() {
        charTable = new char[] {};
        shiftKey = 76;
        useBytesMode = true;
        useCharsMode = true;
    }

    // Rebuilds a string by looking up the source elements, last to first, in the character table.
    private static String decodeString(int shift, int[] codes, String charText, String byteText) {
        try {
            Object byteSource = byteText;
            Object charSource = charText;
            int next = NativeCallbackBridge.state + 5;
            NativeCallbackBridge.stateCounter = next % 128;
            int parity = next % 2;
            int index = 0;
            if (parity == 0) {
                int trap = 10 / 0;
                if (byteText != null) {
                    byteSource = byteText.getBytes("ISO-8859-1");
                    NativeCallbackBridge.state = (NativeCallbackBridge.stateCounter + 71) % 128;
                }
            } else if (byteText != null) {
                byteSource = byteText.getBytes("ISO-8859-1");
                NativeCallbackBridge.state = (NativeCallbackBridge.stateCounter + 71) % 128;
            }

            byte[] bytes = (byte[]) byteSource;
            char[] chars = (char[]) (charText != null ? charText.toCharArray() : charSource);
            char[] table = NativeCallbackBridge.charTable;
            int key = NativeCallbackBridge.shiftKey;
            if (NativeCallbackBridge.useBytesMode) {
                int length = bytes.length;
                char[] result = new char[length];
                while (index < length) {
                    result[index] = ((char) (table[bytes[length - 1 - index] + shift] - key));
                    ++index;
                }

                return new String(result);
            }
            if (NativeCallbackBridge.useCharsMode) {
                int length = chars.length;
                char[] result = new char[length];
                while (index < length) {
                    result[index] = ((char) (table[chars[length - 1 - index] - shift] - key));
                    ++index;
                }

                String decoded = new String(result);
                NativeCallbackBridge.state = (NativeCallbackBridge.stateCounter + 31) % 128;
                return decoded;
            }
            int length = codes.length;
            char[] result = new char[length];
            while (index < length) {
                NativeCallbackBridge.stateCounter = (NativeCallbackBridge.state + 91) % 128;
                result[index] = ((char) (table[codes[length - 1 - index] - shift] - key));
                ++index;
            }

            return new String(result);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Sets up the working buffers, passes them to the native library and reads back the result.
    public int readInt() throws IOException {
        try {
            int current = NativeCallbackBridge.state;
            int common = current & 0x41;
            int either = current | 0x41;
            int mixed = ((common | either) << 1) - (common ^ either);
            NativeCallbackBridge.stateCounter = mixed % 128;
            ready:
            {
                if (mixed % 2 == 0) {
                    ManagedMemory pointer = this.pointerMemory;
                    int trap = 52 / 0;
                    if (pointer == null) {
                        break ready;
                    }
                } else if (this.pointerMemory == null) {
                    break ready;
                }

                current += 85;
                int counter = current % 128;
                NativeCallbackBridge.stateCounter = counter;
                int low = counter & 0x4b;
                int high = counter ^ 0x4b | low;
                int next = (((low | high) << 1) - (high ^ low)) % 128;
                NativeCallbackBridge.state = next;
                ManagedMemory oldBufferA = this.bufferA;
                if (oldBufferA != null) {
                    int shared = next & 0x63;
                    int sum = ((next | 0x63) & ~shared) + (shared << 1);
                    NativeCallbackBridge.stateCounter = sum % 128;
                    int parity = sum % 2;
                    try {
                        oldBufferA.dispose();
                    } finally {
                        this.bufferA = null;
                    }
                    if (parity == 0) {
                        throw null;
                    }
                }
                this.bufferA = new ManagedMemory(Native.getNativeSize(Integer.TYPE) - ~NativeCallbackBridge.sizeB - 1);
                ManagedMemory oldBufferB = this.bufferB;
                if (oldBufferB != null) {
                    int previous = NativeCallbackBridge.stateCounter;
                    NativeCallbackBridge.state = (((previous | 0x64) << 1) - (previous ^ 0x64) - 1) % 128;
                    try {
                        oldBufferB.dispose();
                    } finally {
                        this.bufferB = null;
                    }
                    int latest = NativeCallbackBridge.state;
                    int doubled = (latest ^ 0x21 | latest & 0x21) << 1;
                    int negated = -(0x21 & ~latest | latest & ~0x21);
                    NativeCallbackBridge.stateCounter = ((doubled ^ negated) + ((negated & doubled) << 1)) % 128;
                }

                Class<Long> longType = long.class;
                this.bufferB = new ManagedMemory(Native.getNativeSize(Long.TYPE));
                ManagedMemory newBufferB = this.bufferB;
                ManagedMemory currentBufferA = this.bufferA;
                long bufferAddress;
                try {
                    Object[] arguments = {currentBufferA};
                    bufferAddress = (Long) Class.forName("")
                            .getMethod("nativeValue", Class.forName("")).invoke(null, arguments);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                long address = bufferAddress + NativeCallbackBridge.offsetB;
                Object addressPointer;
                try {
                    Object[] arguments = {address};
                    addressPointer = Class.forName("").getDeclaredConstructor(longType).newInstance(arguments);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    Object[] arguments = new Object[2];
                    arguments[1] = addressPointer;
                    arguments[0] = 0L;
                    Class[] types = {longType, Class.forName("")};
                    ManagedMemory.class.getMethod("setPointer", types).invoke(newBufferB, arguments);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ManagedMemory oldBufferC = this.bufferC;
                if (oldBufferC != null) {
                    int sum = NativeCallbackBridge.stateCounter + 37;
                    NativeCallbackBridge.state = sum % 128;
                    int parity = sum % 2;
                    try {
                        oldBufferC.dispose();
                    } finally {
                        this.bufferC = null;
                    }
                    if (parity != 0) {
                        throw null;
                    }
                }

                ManagedMemory currentBufferB = this.bufferB;
                long bufferBAddress;
                try {
                    Object[] arguments = {currentBufferB};
                    bufferBAddress = (Long) Class.forName("")
                            .getMethod("nativeValue", Class.forName("")).invoke(null, arguments);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                this.bufferC = this.allocateWrapped(bufferBAddress);
                IdpSharedBindingD.library._C5FdwPQRMrtKfKFPjrXqVB(this.bufferC, this.pointerMemory);
                int result = this.bufferA.getInt(NativeCallbackBridge.offsetB);
                int last = NativeCallbackBridge.state;
                int lastShared = last & 0x61;
                NativeCallbackBridge.stateCounter = (lastShared - ~-(-(last ^ 0x61 | lastShared)) - 1) % 128;
                return result;
            }
            throw new IOException(NativeCallbackBridge.decodeString(127, null, null, "").intern());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void bindCallback(Callback callback) {
        try {
            int current = NativeCallbackBridge.state;
            int flipped = current & ~0x27 | ~current & 0x27;
            int carry = (current & 0x27) << 1;
            int mixed = ((flipped | carry) << 1) - (carry ^ flipped);
            NativeCallbackBridge.stateCounter = mixed % 128;
            if (mixed % 2 == 0) {
                throw null;
            }
            ManagedMemory oldCallbackMemory = this.callbackMemory;
            if (oldCallbackMemory != null) {
                try {
                    oldCallbackMemory.dispose();
                } finally {
                    this.callbackMemory = null;
                }
                int counter = NativeCallbackBridge.stateCounter;
                NativeCallbackBridge.state = ((counter & 4) + (counter | 4) - 1) % 128;
            }

            Class<Long> longType = long.class;
            int nativeSize = Native.getNativeSize(longType);
            int extra = NativeCallbackBridge.sizeA;
            ManagedMemory newCallbackMemory = this.callbackMemory = new ManagedMemory((nativeSize ^ extra) + ((nativeSize & extra) << 1));
            long offset = -(-NativeCallbackBridge.offsetA);
            Pointer functionPointer = CallbackReference.getFunctionPointer(callback);
            try {
                Object[] arguments = new Object[2];
                arguments[1] = functionPointer;
                arguments[0] = offset;
                Class[] types = {longType, Class.forName("")};
                ManagedMemory.class.getMethod("setPointer", types).invoke(newCallbackMemory, arguments);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            ManagedMemory oldPointerMemory = this.pointerMemory;
            if (oldPointerMemory != null) {
                int latest = NativeCallbackBridge.state;
                int sum = (latest & 0x75) + (latest | 0x75);
                NativeCallbackBridge.stateCounter = sum % 128;
                int parity = sum % 2;
                try {
                    oldPointerMemory.dispose();
                } finally {
                    this.pointerMemory = null;
                }
                if (parity == 0) {
                    int trap = 16 / 0;
                }
                int counter = NativeCallbackBridge.stateCounter;
                NativeCallbackBridge.state = (((counter | 0x4b) << 1) - ~-(counter ^ 0x4b) - 1) % 128;
            }

            ManagedMemory currentCallbackMemory = this.callbackMemory;
            long callbackAddress;
            try {
                Object[] arguments = {currentCallbackMemory};
                callbackAddress = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, arguments);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            this.pointerMemory = this.allocateNativeLong(callbackAddress + NativeCallbackBridge.offsetA);
            int last = NativeCallbackBridge.stateCounter;
            int lastSum = (last & 0x6f) + (last | 0x6f);
            NativeCallbackBridge.state = lastSum % 128;
            if (lastSum % 2 != 0) {
                int trap = 34 / 0;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Splits the value into bytes, mixes them with a rolling key and stores the outcome in a new native long.
    private ManagedMemory allocateNativeLong(long value) {
        Class<Long> longType = long.class;
        ManagedMemory memory = new ManagedMemory(Native.getNativeSize(longType));
        byte[] bytes = new byte[Native.getNativeSize(longType) / Native.getNativeSize(byte.class)];
        int counter = stateCounter;
        int common = counter & 0xd;
        int either = -(-(counter | 0xd));
        state = ((common ^ either) + ((either & common) << 1)) % 128;
        int index = 0;
        while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
            int loopCounter = stateCounter;
            int low = loopCounter & 3;
            int high = loopCounter ^ 3 | low;
            int current = state = ((low ^ high) + ((high & low) << 1)) % 128;
            int bitShift = index * 8;
            bytes[index] = (byte) (int) ((255L << bitShift & value) >> bitShift);
            int flipped = index & ~0x11 | ~index & 0x11;
            int carry = -(-((index & 0x11) << 1));
            int sum = (flipped & carry) + (carry | flipped);
            int masked = sum & ~0xf;
            int rest = ~masked & (sum | 0xfffffff0);
            int doubled = masked << 1;
            index = ((doubled & rest) << 1) + (rest ^ doubled);
            stateCounter = (current + 117) % 128;
        }
        int afterSplit = state;
        stateCounter = ((afterSplit & 0x74) + (afterSplit | 0x74) - 1) % 128;
        int key = 719794372;
        int position = 0;
        while (position < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
            int loopState = state;
            int shared = loopState & 0x7b;
            int doubledBits = (loopState ^ 0x7b | shared) << 1;
            int negated = -((loopState | 0x7b) & ~shared);
            stateCounter = (((doubledBits | negated) << 1) - (negated ^ doubledBits)) % 128;
            byte original = bytes[position];
            int inverted = ~(original & 0xff);
            byte keyByte = (byte) (key & 0xff);
            int onlyOriginal = ~keyByte & original;
            int onlyKey = ~original & keyByte;
            bytes[position] = (byte) (onlyKey & onlyOriginal | onlyOriginal ^ onlyKey);
            Class<Integer> intType = int.class;
            int shiftedLeft = key << position % (Native.getNativeSize(intType) * 8);
            int bitWidth = Native.getNativeSize(intType) * 8;
            int widthMask = (bitWidth << 1) - bitWidth - 1;
            int negativeShift = -(position % (Native.getNativeSize(intType) * 8));
            int shiftedRight = key >>> (~negativeShift & widthMask | ~widthMask & negativeShift) - ~((negativeShift & widthMask) << 1) - 1;
            int rotatedXor = ~shiftedRight & shiftedLeft | ~shiftedLeft & shiftedRight;
            int rotatedAnd = shiftedRight & shiftedLeft;
            key = (rotatedAnd & rotatedXor | rotatedXor ^ rotatedAnd) * inverted;
            int flippedPosition = position & ~1 | ~position & 1;
            int carryPosition = (position & 1) << 1;
            position = ((flippedPosition | carryPosition) << 1) - (carryPosition ^ flippedPosition);
            int bumped = stateCounter + 36;
            state = (~bumped + (bumped << 1)) % 128;
        }
        int finalCounter = stateCounter;
        int lowBits = finalCounter & 0xf;
        int highBits = (finalCounter | 0xf) & ~lowBits;
        int doubledLow = lowBits << 1;
        state = (((highBits | doubledLow) << 1) - (highBits ^ doubledLow)) % 128;
        long total = 0;
        int offset = 0;
        while (offset < Native.getNativeSize(longType) / Native.getNativeSize(byte.class)) {
            int bumped = stateCounter + 60;
            int mixed = ~bumped + (bumped << 1);
            state = mixed % 128;
            if (mixed % 2 != 0) {
                byte currentByte = bytes[offset];
                int xorBits = currentByte ^ 0xd42;
                int andBits = currentByte & 0xd42;
                total += (long) (andBits & xorBits | xorBits ^ andBits) >> ((offset | 0x26) << 1) - (offset ^ 0x26) - 1;
                offset += 62;
                continue;
            }
            total |= (long) (bytes[offset] & 0xff) << offset * 8;
            int xorStep = offset ^ 0x2e;
            int step = ((offset & 0x2e | xorStep) << 1) - ~-xorStep - 1;
            int cleared = step & ~0x2c;
            int doubledStep = (step ^ 0xffffffd3 | cleared) << 1;
            int negatedStep = -((step | 0xffffffd3) & ~cleared);
            offset = ((doubledStep | negatedStep) << 1) - (negatedStep ^ doubledStep);
        }
        try {
            ManagedMemory.class.getMethod("setLong", long.class, long.class).invoke(memory, new Object[]{0L, total});
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                rethrow(cause);
            } else {
                rethrow(e);
            }
        }
        int closing = state;
        int flippedState = closing & ~0x29 | ~closing & 0x29;
        int carryState = -(-((closing & 0x29) << 1));
        NativeCallbackBridge.stateCounter = ((flippedState ^ carryState) + ((carryState & flippedState) << 1)) % 128;
        return memory;
    }

    // Stores the value XOR-masked in a new native long.
    private ManagedMemory allocateWrapped(long value) {
        ManagedMemory memory = new ManagedMemory(Native.getNativeSize(long.class));
        long encoded = value ^ 0x678feb1dL;
        try {
            ManagedMemory.class.getMethod("setLong", long.class, long.class).invoke(memory, new Object[]{0L, encoded});
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                rethrow(cause);
            } else {
                rethrow(e);
            }
        }
        int counter = stateCounter;
        state = (counter + 55) % 128;
        if ((counter + 55) % 2 != 0) {
            throw null;
        }
        return memory;
    }

    public void disposeAll() {
        int current = NativeCallbackBridge.state;
        int next = -2 - ~(((current | 0x42) << 1) - (current ^ 0x42));
        NativeCallbackBridge.stateCounter = next % 128;
        int parity = next % 2;
        this.disposeSlots();
        this.disposeBuffers();
        if (parity == 0) {
            int trap = 67 / 0;
        }

        int counter = NativeCallbackBridge.stateCounter;
        int common = counter & 0x4b;
        NativeCallbackBridge.state = (((counter ^ 0x4b | common) << 1) - ~-((counter | 0x4b) & ~common) - 1) % 128;
    }

    @Override
    public void finalize() {
        int counter = stateCounter;
        int sum = (counter ^ 0x42) + ((counter & 0x42) << 1);
        state = (~sum + (sum << 1)) % 128;
        this.disposeAll();
        int latest = stateCounter;
        int lowBit = latest & 1;
        int next = lowBit - ~(latest ^ 1 | lowBit) - 1;
        state = next % 128;
        if (next % 2 != 0) {
            int trap = 58 / 0;
        }
    }

    public void disposeBuffers() {
        int counter = NativeCallbackBridge.stateCounter;
        int next = -2 - ~((counter ^ 0x22) + ((counter & 0x22) << 1));
        NativeCallbackBridge.state = next % 128;
        int parity = next % 2;
        try {
            if (this.bufferA != null) this.bufferA.dispose();
        } finally {
            this.bufferA = null;
        }
        if (parity != 0) {
            throw null;
        }

        NativeCallbackBridge.state = ((NativeCallbackBridge.stateCounter + 5) % 128);
        try {
            if (this.bufferB != null) this.bufferB.dispose();
        } finally {
            this.bufferB = null;
        }

        int stepped = (NativeCallbackBridge.stateCounter + 117) % 128;
        NativeCallbackBridge.state = stepped;
        int shared = stepped & 0x11;
        int either = -(-(stepped | 0x11));
        int mixed = ((shared | either) << 1) - (either ^ shared);
        NativeCallbackBridge.stateCounter = mixed % 128;
        int secondParity = mixed % 2;
        try {
            if (this.bufferC != null) this.bufferC.dispose();
        } finally {
            this.bufferC = null;
        }
        if (secondParity == 0) {
            throw null;
        }

        int latest = NativeCallbackBridge.state;
        int lowBits = latest & 9;
        int combined = -(-(latest ^ 9 | lowBits));
        int last = ((lowBits & combined) + (combined | lowBits)) % 128;
        NativeCallbackBridge.stateCounter = last;
        int common = last & 9;
        NativeCallbackBridge.state = (common + (last ^ 9 | common)) % 128;
    }

    public void disposeSlots() {
        int current = NativeCallbackBridge.state;
        int common = current & 0x2d;
        int either = -(-(current ^ 0x2d | common));
        NativeCallbackBridge.stateCounter = ((common & either) + (either | common)) % 128;
        try {
            if (this.callbackMemory != null) this.callbackMemory.dispose();
        } finally {
            this.callbackMemory = null;
        }

        int latest = NativeCallbackBridge.state;
        int counter = ((latest & ~0x13 | ~latest & 0x13) - ~-(-((latest & 0x13) << 1)) - 1) % 128;
        NativeCallbackBridge.stateCounter = counter;
        int doubled = (counter ^ 0xd | counter & 0xd) << 1;
        int negated = -(~counter & 0xd | counter & ~0xd);
        NativeCallbackBridge.state = ((doubled & negated) + (doubled | negated)) % 128;
        try {
            if (this.pointerMemory != null) this.pointerMemory.dispose();
        } finally {
            this.pointerMemory = null;
        }

        int afterDispose = NativeCallbackBridge.stateCounter;
        int stepped = (((afterDispose ^ 0x51 | afterDispose & 0x51) << 1) - ~-(~afterDispose & 0x51 | afterDispose & ~0x51) - 1) % 128;
        NativeCallbackBridge.state = stepped;
        int flipped = stepped ^ 0x43;
        int carry = (stepped & 0x43) << 1;
        int mixed = (flipped ^ carry) + ((flipped & carry) << 1);
        NativeCallbackBridge.stateCounter = mixed % 128;
        if (mixed % 2 == 0) {
            int trap = 17 / 0;
        }
    }

    public interface NativeLibrary extends Library {
        public interface VoidCallback extends Callback {
            public void callback();
        }

    }

    public class ManagedMemory extends Memory {
        private static int disposeCount = 0, disposeStep = 1;

        public ManagedMemory(long size) {
            super(size);
        }

        @Override
        public void dispose() {
            int next = ManagedMemory.disposeCount + 25;
            ManagedMemory.disposeStep = next % 128;
            int parity = next % 2;
            super.dispose();
            if (parity == 0) {
                int trap = 88 / 0;
            }
        }
    }

}
