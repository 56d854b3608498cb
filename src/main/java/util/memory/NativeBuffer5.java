/*
 * Keeps a set of JNA Memory blocks that point at one another through stored values, and passes
 * three of them to a native binding that yields an int. writeString or writeBytes copies encoded
 * text into lengthBuffer by way of allocateData, which also builds dataBuffer, a pointer into
 * lengthBuffer, and tailBuffer, a byte-mixed copy of dataBuffer's value. getPointer runs
 * allocatePointers on first use, which chains pointerBuffer, addressBuffer and valueBuffer the
 * same way. readInt needs valueBuffer and tailBuffer to exist, builds the int-side blocks, makes
 * the native call and reads the int back, while disposeAll and finalize release the blocks group
 * by group. Two static counters, state and cursor, are rewritten mod 128 in most methods, and in
 * several places their parity decides whether a method goes on or throws.
 */
package util.memory;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import util.crypto.block.CharScrambler;

public class NativeBuffer5 {
    /**
     * Block of POINTER_SIZE + pointerOffset bytes; getPointer reads a pointer from offset
     * pointerBias inside it, and its nativeValue plus pointerBias is what addressBuffer stores.
     */
    private NativeMemory pointerBuffer = null;
    /**
     * Long-sized block holding pointerBuffer's nativeValue plus pointerBias, written with
     * setPointer at offset 0.
     */
    private NativeMemory addressBuffer = null;
    /**
     * fromLongXor form of addressBuffer's nativeValue; readInt refuses to run while this is null
     * and passes it as the native call's second argument.
     */
    private NativeMemory valueBuffer = null;
    private int length = 0;
    /**
     * Holds the encoded text plus one extra byte and is bufferMask bytes larger than the length
     * asked of allocateData; despite the name it holds the data itself.
     */
    private NativeMemory lengthBuffer = null;
    /**
     * Long-sized block whose stored pointer is lengthBuffer's nativeValue plus dataDivisor, the
     * offset where writeBytes can place the text.
     */
    private NativeMemory dataBuffer = null;
    /**
     * toNativeLong form of dataBuffer's nativeValue; readInt needs it non-null and passes it as
     * the native call's third argument.
     */
    private NativeMemory tailBuffer = null;
    /**
     * Int size + intOffset bytes; readInt returns the int found at offset intBias after the native
     * call.
     */
    private NativeMemory intBuffer = null;
    /**
     * Long-sized block storing intBuffer's nativeValue plus intBias, so it marks the slot readInt
     * reads from.
     */
    private NativeMemory intValueBuffer = null;
    /**
     * packLong form of intValueBuffer's nativeValue, passed first to the native call.
     */
    private NativeMemory resultBuffer = null;
    /**
     * keyA to keyD are assigned only in initKeys and read only by decodeString.
     */
    private static char keyA;
    private static char keyB;
    /**
     * state and cursor are static, so every instance and the static methods share and overwrite
     * them; each update reduces the new value % 128.
     */
    private static int state = 1;
    private static char keyC;
    private static char keyD;
    /**
     * Public and assigned once, in the static block, from decodeString.
     */
    public static String label;
    /**
     * pointerOffset through intBias get fixed values in the static block and serve only as block
     * padding and offsets.
     */
    private static int pointerOffset;
    private static int pointerBias;
    private static int bufferMask;
    private static int dataDivisor;
    private static int intOffset;
    private static int intBias;
    private static int cursor;

    static {
        // Must come before the first decodeString call, because decodeString reads keyA to keyD
        // and those hold no set value until initKeys runs.
        initKeys();
        label = new String(decodeString("").intern());
        // pointerOffset pads pointerBuffer, pointerBias is the pointer slot in it, bufferMask pads
        // lengthBuffer, dataDivisor is where text can start in lengthBuffer, intOffset pads
        // intBuffer and intBias is the int slot in it.
        pointerOffset = 123;
        pointerBias = 98;
        bufferMask = 131;
        dataDivisor = 92;
        intOffset = 111;
        intBias = 78;
        // With state starting at 1, next is 40, so cursor becomes 40 and the even value lets class
        // initialization finish instead of ending in an ArithmeticException.
        int next = state + 39;
        cursor = next % 128;
        if (next % 2 != 0) {
            int fault = 80 / 0;
        }
    }

    /**
     * Decrypts src two chars at a time through CharScrambler.decrypt with the four static keys,
     * then treats the first decrypted char as the count of chars to return after it. A null src
     * leaves data null, so data.length throws NullPointerException; an odd length makes data[i +
     * 1] read past the end; a count larger than the decrypted chars that follow makes the String
     * constructor throw.
     */
    private static String decodeString(String src) {
        char[] input;
        if (src != null) {
            input = src.toCharArray();
            cursor = (state + 41) % 128;
        } else {
            input = null;
        }
        char[] data = input;
        char[] out = new char[data.length];

        // Each pair is decrypted in place in a two-element array and copied back to the same
        // positions, so out keeps the input's length and order.
        for (int i = 0; i < data.length; i += 2) {
            cursor = (state + 121) % 128;

            int nextIdx = i + 1;
            char[] pair = {data[i], data[nextIdx]};

            // The keys go in as A, D, C, B rather than in field order, and decryption depends on
            // this exact order.
            CharScrambler.decrypt(pair, keyA, keyD, keyC, keyB);
            out[i] = pair[0];
            out[nextIdx] = pair[1];
        }

        char[] result = out;
        // the first decoded char holds the length of the text that follows
        char len = result[0];

        return new String(result, 1, (int) len);
    }

    // Stores the value, XOR-masked, in a new long-sized block.
    private NativeMemory fromLongXor(long val) {
        try {
            Class<?> type = long.class;
            NativeMemory memory = new NativeMemory((long) Native.getNativeSize(type));
            // Example: val 0 is stored as 0x258613e6, and XOR with the same mask gives val back.
            long processed = val ^ 0x258613e6L;

            try {
                // Invoked reflectively; an InvocationTargetException carries the target's own
                // exception as its cause, so that cause is rethrown in its place, and a failure
                // without a cause, such as a missing method, is rethrown as it is.
                Method m = NativeMemory.class.getMethod("setLong", type, type);
                m.invoke(memory, 0L, processed);
            } catch (Throwable ex) {
                Throwable cause = ex.getCause();
                if (cause != null) {
                    throw (cause);
                }
                throw (ex);
            }

            cursor = (state + 63) % 128;

            return memory;
        } catch (Throwable thrown) {
            // sneakyThrow passes the original throwable on unchanged, so checked exceptions leave
            // this method without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Releases the native blocks through disposeAll when the object is finalized. The counter
     * after + 125 must then be odd or throw null raises a NullPointerException, which the
     * finalizer thread ignores.
     */
    @Override
    public void finalize() {
        int snap = cursor;
        // The bit expression works out to cursor + 13.
        state = ((snap & ~0xd | ~snap & 0xd) + ((snap & 0xd) << 1)) % 128;
        disposeAll();
        int after = cursor;
        int next = ((after | 0x7d) << 1) - (after ^ 0x7d);
        state = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    /**
     * Frees the pointer, data and int groups in that order; an exception from one group stops the
     * groups after it from being freed in this call.
     */
    public void disposeAll() {
        int snap = cursor;
        state = ((snap ^ 0x26) + ((snap & 0x26) << 1) - 1) % 128;
        disposePointerBuffers();
        disposeDataBuffers();
        disposeIntBuffers();
        int after = state;
        int common = after & 0x19;
        int diff = (after | 0x19) & ~common;
        int carry = common << 1;
        cursor = (((diff | carry) << 1) - (diff ^ carry)) % 128;
    }

    /**
     * Each block is disposed inside try with its field nulled in finally, so the field is cleared
     * even when dispose throws, and a second call finds null and skips that block.
     */
    public void disposePointerBuffers() {
        int snap = state;
        // doubled and negDiff add up to state + 123; with state 1 that gives 124, which is even
        // and takes the plain branch.
        int doubled = (snap ^ 0x7b | snap & 0x7b) << 1;
        int negDiff = -(~snap & 0x7b | snap & ~0x7b);
        int next = (doubled & negDiff) + (negDiff | doubled);
        cursor = next % 128;

        // Both branches free pointerBuffer the same way; only the odd one then raises an
        // ArithmeticException after the release.
        if (next % 2 != 0) {
            try {
                if (pointerBuffer != null) pointerBuffer.dispose();
            } finally {
                pointerBuffer = null;
            }
            int fault = 53 / 0;
        } else {
            try {
                if (pointerBuffer != null) pointerBuffer.dispose();
            } finally {
                pointerBuffer = null;
            }
        }

        int snap2 = cursor;
        int mid = (((snap2 | 0x1a) << 1) - (snap2 ^ 0x1a) - 1) % 128;
        state = mid;
        int common = mid & 0x43;
        int next2 = common - ~-(-(mid ^ 0x43 | common)) - 1;
        cursor = next2 % 128;

        if (next2 % 2 != 0) {
            try {
                if (addressBuffer != null) addressBuffer.dispose();
            } finally {
                addressBuffer = null;
            }
            int fault = 65 / 0;
        } else {
            try {
                if (addressBuffer != null) addressBuffer.dispose();
            } finally {
                addressBuffer = null;
            }
        }

        int snap3 = cursor;
        state = ((snap3 ^ 0x74) + ((snap3 & 0x74) << 1) - 1) % 128;

        // valueBuffer is freed with no parity branch around it.
        try {
            if (valueBuffer != null) valueBuffer.dispose();
        } finally {
            valueBuffer = null;
        }

        int snap4 = cursor;
        int common2 = snap4 & 0x31;
        int union = -(-(snap4 ^ 0x31 | common2));
        state = (((common2 | union) << 1) - (common2 ^ union)) % 128;

        state = ((snap4 & 0x3d) + (snap4 | 0x3d)) % 128;
    }

    /**
     * Builds the pointer blocks on the first call, or after disposePointerBuffers has nulled
     * pointerBuffer, then reads a native pointer at offset pointerBias of pointerBuffer. getMethod
     * works on NativeMemory because getPointer is a public method inherited from Memory.
     */
    public Pointer getPointer() {
        try {
            int snap = cursor;
            state = ((snap & 0x51) + (snap | 0x51)) % 128;

            if (pointerBuffer == null) {
                snap += 33;
                state = snap % 128;
                allocatePointers();
                cursor = (state + 1) % 128;
            }

            Class<?> lc = long.class;
            NativeMemory pb = pointerBuffer;
            // Double negation leaves pointerBias, so the read offset is 98.
            long off = (long) (-(-pointerBias));
            Pointer result;

            try {
                Method m = NativeMemory.class.getMethod("getPointer", lc);
                result = (Pointer) m.invoke(pb, off);
            } catch (Throwable ex) {
                Throwable cause = ex.getCause();
                if (cause != null) {
                    throw (cause);
                }
                throw (ex);
            }

            int after = state;
            int common = after & 0x3b;
            int union = -(-(after ^ 0x3b | common));
            int next = (common ^ union) + ((union & common) << 1);
            cursor = next % 128;

            if (next % 2 != 0) {
                int fault = 31 / 0;
            }

            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Replaces pointerBuffer, addressBuffer and valueBuffer, disposing each old block before its
     * replacement. On a 64-bit JVM pointerBuffer gets 8 + 123 = 131 bytes. addressBuffer then
     * stores pointerBuffer's value plus 98, the same slot getPointer reads (bytes 98 to 105).
     * valueBuffer keeps addressBuffer's value through fromLongXor.
     */
    public void allocatePointers() {
        try {
            int snap = cursor;
            state = ((snap & 0x6b) + (snap | 0x6b)) % 128;

            NativeMemory oldPointer = pointerBuffer;
            if (oldPointer != null) {
                int common = snap & 0x5b;
                int diff = (snap | 0x5b) & ~common;
                int carry = -(-(common << 1));
                // Works out to cursor + 91; when an old pointerBuffer existed this must be odd, or
                // throw null ends the method with a NullPointerException after the old block is
                // freed.
                int next = ((diff | carry) << 1) - (diff ^ carry);
                state = next % 128;

                try {
                    oldPointer.dispose();
                } finally {
                    pointerBuffer = null;
                }
                if (next % 2 == 0) {
                    throw null;
                }
                int after = state;
                cursor = ((after ^ 1) + ((after & 1) << 1)) % 128;
            }

            int nativeSize = Native.POINTER_SIZE;
            int bias = -(-pointerOffset);
            // (a ^ b) + ((a & b) << 1) is simply a + b, here POINTER_SIZE + pointerOffset.
            pointerBuffer = new NativeMemory((nativeSize ^ bias) + ((nativeSize & bias) << 1));

            NativeMemory oldAddress = addressBuffer;
            if (oldAddress != null) {
                cursor = (state + 83) % 128;

                try {
                    oldAddress.dispose();
                } finally {
                    addressBuffer = null;
                }

                state = (cursor + 31) % 128;
            }

            Class<?> lc = long.class;
            NativeMemory address = addressBuffer = new NativeMemory((long) Native.getNativeSize(lc));

            long ptrVal;
            try {
                // A static nativeValue method is looked up by reflection and its Long result
                // unboxed as pointerBuffer's numeric value; a null result would throw
                // NullPointerException on unboxing.
                Class<?> helperCls = Class.forName("");
                Method nv = helperCls.getMethod("nativeValue", Class.forName(""));
                ptrVal = (Long) nv.invoke(null, pointerBuffer);
            } catch (Throwable ex) {
                Throwable cause = ex.getCause();
                if (cause != null) {
                    throw (cause);
                }
                throw (ex);
            }

            Object wrapped;
            try {
                Class<?> longWrap = Class.forName("");
                Constructor<?> ctor = longWrap.getDeclaredConstructor(lc);
                // The one-long constructor wraps the value plus pointerBias, and the wrapped
                // object must be of the type setPointer's second parameter expects, or invoke
                // throws.
                wrapped = ctor.newInstance(ptrVal + pointerBias);
            } catch (Throwable ex) {
                Throwable cause = ex.getCause();
                if (cause != null) {
                    throw (cause);
                }
                throw (ex);
            }

            try {
                Class<?> ptrCls = Class.forName("");
                Method sp = NativeMemory.class.getMethod("setPointer", lc, ptrCls);
                sp.invoke(address, 0L, wrapped);
            } catch (Throwable ex) {
                Throwable cause = ex.getCause();
                if (cause != null) {
                    throw (cause);
                }
                throw (ex);
            }

            NativeMemory oldValue = valueBuffer;
            if (oldValue != null) {
                cursor = (state + 19) % 128;

                try {
                    oldValue.dispose();
                } finally {
                    valueBuffer = null;
                }

                int after = cursor;
                state = ((after & ~0x6d | ~after & 0x6d) + ((after & 0x6d) << 1)) % 128;
            }

            long addrVal;
            try {
                Class<?> ac = Class.forName("");
                Method nv2 = ac.getMethod("nativeValue", Class.forName(""));
                addrVal = (Long) nv2.invoke(null, addressBuffer);
            } catch (Throwable ex) {
                Throwable cause = ex.getCause();
                if (cause != null) {
                    throw (cause);
                }
                throw (ex);
            }

            // valueBuffer must be created after addressBuffer, since its content is
            // addressBuffer's own value.
            valueBuffer = fromLongXor(addrVal);

            int last = cursor;
            int common = last & 0x6d;
            int doubled = (last ^ 0x6d | common) << 1;
            int negDiff = -((0x6d | last) & ~common);
            state = ((doubled & negDiff) + (doubled | negDiff)) % 128;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Needs valueBuffer from allocatePointers and tailBuffer from allocateData; if either is null
     * it throws an IOException whose message comes from decodeString. Otherwise it rebuilds
     * intBuffer, intValueBuffer and resultBuffer, calls the native binding, and returns the int at
     * offset intBias of intBuffer.
     */
    public int readInt() throws IOException {
        try {
            int snap = state;
            int common = snap & 0x6f;
            // common plus the OR term equals state + 111, which must be even to go on; with state
            // 1 it is 112.
            int sum = common + (snap ^ 0x6f | common);
            int start = sum % 128;
            cursor = start;
            if (sum % 2 != 0) {
                throw null;
            }

            if (valueBuffer != null) {
                int common2 = start & 0x15;
                int diff = ~common2 & (start | 0x15);
                int carry = -(-(common2 << 1));
                // This equals start + 21; for a non-negative even start it is odd, so this check
                // passes once the previous one has.
                int check = (diff & carry) + (carry | diff);
                state = check % 128;
                if (check % 2 == 0) {
                    throw null;
                }

                if (tailBuffer != null) {
                    int common3 = start & 0x43;
                    int union = start ^ 0x43 | common3;
                    // state becomes start + 67, odd for an even start, so next = state + 91 is
                    // even and this check also passes.
                    state = ((common3 & union) + (union | common3)) % 128;
                    int next = state + 91;
                    cursor = next % 128;
                    if (next % 2 != 0) {
                        throw null;
                    }

                    NativeMemory oldInt = intBuffer;
                    if (oldInt != null) {
                        try {
                            oldInt.dispose();
                        } finally {
                            intBuffer = null;
                        }
                        int after = state;
                        cursor = (((after | 0x55) << 1) - (after ^ 0x55)) % 128;
                    }

                    int intSize = Native.getNativeSize(int.class);
                    int offset = -(-intOffset);
                    // Sum of intSize and intOffset: 4 + 111 = 115 bytes, enough for the int read
                    // later at bytes 78 to 81.
                    intBuffer = new NativeMemory(((intSize | offset) << 1) - (intSize ^ offset));

                    NativeMemory oldIntValue = intValueBuffer;
                    if (oldIntValue != null) {
                        int after = state;
                        int diff2 = after ^ 0xf;
                        // Works out to state + 15; when an old intValueBuffer existed it must be
                        // even, or throw null ends the method after that block is freed.
                        int next2 = ((after & 0xf | diff2) << 1) - ~-diff2 - 1;
                        cursor = next2 % 128;

                        try {
                            oldIntValue.dispose();
                        } finally {
                            intValueBuffer = null;
                        }
                        if (next2 % 2 != 0) {
                            throw null;
                        }
                    }

                    Class<?> longT = long.class;
                    NativeMemory target = intValueBuffer = new NativeMemory((long) Native.getNativeSize(longT));

                    long intAddr;
                    try {
                        Class<?> helperCls = Class.forName("");
                        Method nv = helperCls.getMethod("nativeValue", Class.forName(""));
                        intAddr = (Long) nv.invoke(null, intBuffer);
                    } catch (Throwable ex) {
                        Throwable cause = ex.getCause();
                        if (cause != null) {
                            throw (cause);
                        }
                        throw (ex);
                    }

                    Object wrapped;
                    try {
                        Class<?> longWrap = Class.forName("");
                        Constructor<?> ctor = longWrap.getDeclaredConstructor(longT);
                        // Adds intBias, so intValueBuffer stores the value of the slot that getInt
                        // reads below.
                        wrapped = ctor.newInstance(intAddr + intBias);
                    } catch (Throwable ex) {
                        Throwable cause = ex.getCause();
                        if (cause != null) {
                            throw (cause);
                        }
                        throw (ex);
                    }

                    try {
                        Class<?> pc = Class.forName("");
                        Method sp = NativeMemory.class.getMethod("setPointer", longT, pc);
                        sp.invoke(target, 0L, wrapped);
                    } catch (Throwable ex) {
                        Throwable cause = ex.getCause();
                        if (cause != null) {
                            throw (cause);
                        }
                        throw (ex);
                    }

                    NativeMemory oldResult = resultBuffer;
                    if (oldResult != null) {
                        int after = cursor;
                        state = ((after & 0x53) + (after | 0x53)) % 128;

                        try {
                            oldResult.dispose();
                        } finally {
                            resultBuffer = null;
                        }

                        int after2 = state;
                        int diff3 = after2 & ~0x79 | ~after2 & 0x79;
                        int carry3 = -(-((after2 & 0x79) << 1));
                        cursor = ((diff3 & carry3) + (carry3 | diff3)) % 128;
                    }

                    long resAddr;
                    try {
                        Class<?> ac = Class.forName("");
                        Method nv2 = ac.getMethod("nativeValue", Class.forName(""));
                        resAddr = (Long) nv2.invoke(null, intValueBuffer);
                    } catch (Throwable ex) {
                        Throwable cause = ex.getCause();
                        if (cause != null) {
                            throw (cause);
                        }
                        throw (ex);
                    }
                    // resultBuffer is built from intValueBuffer, so intValueBuffer must be in
                    // place before this line.
                    resultBuffer = packLong(resAddr);

                    // native call fills the int buffer from the prepared blocks
                    IdpSharedBinding13.INSTANCE._KtGpiBpRci1thW7QcBtvPcMNLNZhRkDpdqyaL49ARDSyEpSWuMuxUK(resultBuffer,
                            valueBuffer, tailBuffer);

                    int out;
                    try {
                        Method gi = NativeMemory.class.getMethod("getInt", longT);
                        // Reads 4 bytes at offset 78 of intBuffer; the result of invoke is unboxed
                        // from Integer.
                        out = (Integer) gi.invoke(intBuffer, (long) intBias);
                    } catch (Throwable ex) {
                        Throwable cause = ex.getCause();
                        if (cause != null) {
                            throw (cause);
                        }
                        throw (ex);
                    }

                    int last = state;
                    cursor = (((last ^ 0x51 | last & 0x51) << 1) - ~-(~last & 0x51 | last & ~0x51) - 1) % 128;

                    return out;
                }
            }

            // Reached only when valueBuffer or tailBuffer is null; sneakyThrow rethrows it as the
            // declared IOException.
            throw new IOException(decodeString("").intern());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Frees intBuffer, intValueBuffer and resultBuffer in that order, nulling each in finally; the
     * parity check at the end runs only after all three are released.
     */
    public void disposeIntBuffers() {
        int snap = cursor;
        state = ((snap & 0x39) - ~-(-(snap | 0x39)) - 1) % 128;

        try {
            if (intBuffer != null) intBuffer.dispose();
        } finally {
            intBuffer = null;
        }

        int after = state;
        int low = after & 0x43;
        int union = -(-(after | 0x43));
        cursor = (((low | union) << 1) - (union ^ low)) % 128;

        try {
            if (intValueBuffer != null) intValueBuffer.dispose();
        } finally {
            intValueBuffer = null;
        }

        int mid = state;
        int midCursor = ((mid ^ 0x77) + ((mid & 0x77) << 1)) % 128;
        cursor = midCursor;
        int doubled = (midCursor ^ 0x2b | midCursor & 0x2b) << 1;
        int negDiff = -(~midCursor & 0x2b | midCursor & ~0x2b);
        state = ((doubled & negDiff) + (doubled | negDiff)) % 128;

        try {
            if (resultBuffer != null) resultBuffer.dispose();
        } finally {
            resultBuffer = null;
        }

        int last = state;
        int lastCursor = (((last ^ 0x29 | last & 0x29) << 1) - ~-(~last & 0x29 | last & ~0x29) - 1) % 128;
        cursor = lastCursor;
        // This is lastCursor + 113, which must be odd or an ArithmeticException follows.
        int check = (lastCursor & ~0x71 | ~lastCursor & 0x71) + ((lastCursor & 0x71) << 1);
        state = check % 128;
        if (check % 2 == 0) {
            int fault = 32 / 0;
        }
    }

    /**
     * Encodes with the JVM's default charset, so the stored bytes change with platform settings;
     * writeBytes takes an explicit charset when the bytes must not change.
     */
    public void writeString(String s) throws IOException {
        int snap = cursor;
        int diff = snap ^ 0x2d;
        int carry = (snap & 0x2d) << 1;
        // Bitwise form of cursor + 45.
        state = (((diff | carry) << 1) - (carry ^ diff)) % 128;

        writeBytes(s, Charset.defaultCharset());

        int after = cursor;
        state = (((after | 0x79) << 1) - (after ^ 0x79)) % 128;
    }

    // Splits the value into bytes, scrambles them with a rolling key and stores the result.
    private NativeMemory toNativeLong(long val) {
        try {
            Class<?> lt = long.class;
            NativeMemory mem = new NativeMemory((long) Native.getNativeSize(lt));
            // Eight slots on the usual JVM, since a native long is 8 bytes and a byte is 1.
            byte[] buf = new byte[Native.getNativeSize(lt) / Native.getNativeSize(byte.class)];
            int snap = state;
            cursor = (-2 - ~((snap ^ 0xa) + ((snap & 0xa) << 1))) % 128;

            int i = 0;
            while (i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int current = state;
                int common = current & 0x4f;
                int union = current ^ 0x4f | common;
                // Works out to state + 79, and its parity picks the branch for this byte.
                int check = ((common | union) << 1) - (union ^ common);
                cursor = check % 128;
                if (check % 2 != 0) {
                    buf[i] = (byte) (int) (val - (255L << (i >>> 123)) << i * 112);
                    int step = (i & 0x11) - ~-(-(i | 0x11)) - 1;
                    i = -2 - ~(((step | 0x41) << 1) - (step ^ 0x41));
                    continue;
                }
                // On this path byte i is bits 8i to 8i+7 of val, little-endian: for val 0x0102,
                // buf[0] is 0x02 and buf[1] is 0x01.
                int shift = i * 8;
                buf[i] = (byte) (int) ((255L << shift & val) >> shift);
                i = (i & 1) + (i | 1);
            }

            int afterFill = state;
            int sum = (afterFill & 8) + (afterFill | 8);
            cursor = (~sum + (sum << 1)) % 128;
            // The seed's low byte is 0x73, so buf[0] is XORed with 0x73; for example 0x10 becomes
            // 0x63.
            int seed = 1254051955;
            int j = 0;
            while (j < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int current = cursor;
                state = ((current & 0x22) + (current | 0x22) - 1) % 128;
                byte b = buf[j];
                byte op = (byte) (seed & 0xff);
                // (b | op) & ~(b & op) is b ^ op.
                buf[j] = (byte) ((b | op) & ~(b & op));

                Class<?> it = int.class;
                int shifted = seed << j % (Native.getNativeSize(it) * 8);
                int nshift = seed >>> Native.getNativeSize(it) * 8 - 1 - j % (Native.getNativeSize(it) * 8);
                int xor = shifted ^ nshift;
                int both = nshift & shifted;
                // shifted and nshift never overlap in the OR, so the new seed is (seed << j | seed
                // >>> (31 - j)) * ~(b & 0xff), using the byte before the XOR; for j 0 and b 0x02
                // the factor is -3.
                seed = (both & xor | xor ^ both) * ~(b & 0xff);

                int step = (j & 0x60) - ~-(-(j | 0x60)) - 1;
                int doubled = (step ^ 0xffffffa1 | step & ~0x5e) << 1;
                int negDiff = -(~step & ~0x5e | step & 0x5e);
                // The step adds 96 and the rest takes away 95, so j grows by one each pass.
                j = ((doubled & negDiff) << 1) + (doubled ^ negDiff);

                int after = cursor;
                int diff = after ^ 0x5d;
                state = (((after & 0x5d | diff) << 1) - diff) % 128;
            }

            int afterMix = state;
            int doubled = (afterMix ^ 0xd | afterMix & 0xd) << 1;
            int negDiff = -(~afterMix & 0xd | afterMix & ~0xd);
            cursor = ((doubled & negDiff) + (negDiff | doubled)) % 128;

            long res = 0L;
            int k = 0;
            Class<?> lc = long.class;
            while (k < Native.getNativeSize(lc) / Native.getNativeSize(byte.class)) {
                int current = state;
                int check = ((current | 9) << 1) - (current ^ 9);
                int next = check % 128;
                cursor = next;
                if (check % 2 != 0) {
                    byte b = buf[k];
                    int common = b & 0x3475;
                    int diff = (b | 0x3475) & ~common;
                    res %= (long) (diff & common | diff ^ common) >> k / 13;
                    int low = k & 0x46;
                    int union = -(-(k ^ 0x46 | low));
                    k = ((low | union) << 1) - (union ^ low);
                } else {
                    // Puts the mixed bytes back little-endian, the inverse of the split, so res is
                    // the mixed long.
                    res |= (long) (buf[k] & 0xff) << k * 8;
                    k++;
                }
                state = ((next ^ 0x45) + ((next & 0x45) << 1)) % 128;
            }

            try {
                // Stored at offset 0, filling the whole long-sized block.
                Method m = NativeMemory.class.getMethod("setLong", lc, lc);
                m.invoke(mem, 0L, res);
            } catch (Throwable ex) {
                Throwable cause = ex.getCause();
                if (cause != null) {
                    throw (cause);
                }
                throw (ex);
            }

            int last = state;
            int check = ((last ^ 1 | last & 1) << 1) - ~-(~last & 1 | last & ~1) - 1;
            cursor = check % 128;
            if (check % 2 != 0) {
                int fault = 76 / 0;
            }

            return mem;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Frees lengthBuffer, dataBuffer and tailBuffer, nulling each in finally, so later calls find
     * null and skip them.
     */
    public void disposeDataBuffers() {
        state = (cursor + 95) % 128;

        try {
            if (lengthBuffer != null) lengthBuffer.dispose();
        } finally {
            lengthBuffer = null;
        }

        int snap = cursor;
        state = ((snap & 0x45) + (snap | 0x45)) % 128;

        try {
            if (dataBuffer != null) dataBuffer.dispose();
        } finally {
            dataBuffer = null;
        }

        int after = state;
        int diff = after & ~0x39 | ~after & 0x39;
        int carry = -(-((after & 0x39) << 1));
        // Works out to state + 57; both branches free tailBuffer the same way, and only the odd
        // one raises an ArithmeticException afterward.
        int next = (diff ^ carry) + ((carry & diff) << 1);
        cursor = next % 128;

        if (next % 2 != 0) {
            try {
                if (tailBuffer != null) tailBuffer.dispose();
            } finally {
                tailBuffer = null;
            }
            int fault = 1 / 0;
        } else {
            try {
                if (tailBuffer != null) tailBuffer.dispose();
            } finally {
                tailBuffer = null;
            }
        }

        int last = state;
        int sum = ((last | 0x20) << 1) - (last ^ 0x20);
        // ~sum + 2 * sum is sum - 1, so check is state + 31.
        int check = ~sum + (sum << 1);
        cursor = check % 128;
        if (check % 2 != 0) {
            int fault = 61 / 0;
        }
    }

    /**
     * Encodes s with the given charset and places the bytes in a freshly sized lengthBuffer; a
     * null s throws NullPointerException from getBytes. check works out to cursor + 57, and its
     * parity picks the layout.
     */
    public void writeBytes(String s, Charset charset) throws IOException {
        try {
            int snap = cursor;
            int common = snap & 0x39;
            int check = ((snap ^ 0x39 | common) << 1) - ~-((snap | 0x39) & ~common) - 1;
            state = check % 128;
            Class<?> bt = byte[].class;
            byte[] data;
            // Even case: allocateData(len), text at offset 0, then byte 1 at len % 92; for "abc"
            // in UTF-8 the block is 134 bytes, text at 0 to 2 and the 1 at offset 3.
            if (check % 2 == 0) {
                data = s.getBytes(charset);
                allocateData(data.length);

                Class<?> lt = long.class;
                Class<?> it = int.class;
                NativeMemory lb = lengthBuffer;
                long off = 0 / dataDivisor;
                int len = data.length;
                try {
                    Method w = NativeMemory.class.getMethod("write", lt, bt, it, it);
                    w.invoke(lb, off, data, 0, len);
                } catch (Throwable ex) {
                    Throwable cause = ex.getCause();
                    if (cause != null) {
                        throw (cause);
                    }
                    throw (ex);
                }

                Class<?> bt2 = byte.class;
                NativeMemory lb2 = lengthBuffer;
                long off2 = data.length % dataDivisor;
                try {
                    Method sb = NativeMemory.class.getMethod("setByte", lt, bt2);
                    sb.invoke(lb2, off2, (byte) 1);
                } catch (Throwable ex) {
                    Throwable cause = ex.getCause();
                    if (cause != null) {
                        throw (cause);
                    }
                    throw (ex);
                }
            } else {
                data = s.getBytes(charset);
                int len = data.length;
                // Odd case allocates len + 1 (the bitwise form equals len + 1); for "abc" that is
                // 4, giving 4 + 131 = 135 bytes.
                allocateData(((len | 1) << 1) - (len ^ 1));

                Class<?> lt = long.class;
                Class<?> it = int.class;
                NativeMemory lb = lengthBuffer;
                int div = -(-dataDivisor);
                int twice = div << 1;
                int neg = -div;
                // 2 * dataDivisor + (-dataDivisor) = 92, the offset that dataBuffer's stored
                // pointer targets.
                long off = (twice ^ neg) + ((neg & twice) << 1);
                int len2 = data.length;
                try {
                    Method w = NativeMemory.class.getMethod("write", lt, bt, it, it);
                    w.invoke(lb, off, data, 0, len2);
                } catch (Throwable ex) {
                    Throwable cause = ex.getCause();
                    if (cause != null) {
                        throw (cause);
                    }
                    throw (ex);
                }

                Class<?> bt2 = byte.class;
                NativeMemory lb2 = lengthBuffer;
                int len3 = data.length;
                int div2 = dataDivisor;
                // Equals len + dataDivisor, so the zero byte sits right after the text; for "abc"
                // the text fills 92 to 94 and offset 95 holds 0.
                long off2 = (~div2 & len3 | ~len3 & div2) - ~((len3 & div2) << 1) - 1;
                try {
                    Method sb = NativeMemory.class.getMethod("setByte", lt, bt2);
                    sb.invoke(lb2, off2, (byte) 0);
                } catch (Throwable ex) {
                    Throwable cause = ex.getCause();
                    if (cause != null) {
                        throw (cause);
                    }
                    throw (ex);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Splits the value into bytes, scrambles them with a rolling key and stores the result.
    private NativeMemory packLong(long v) {
        try {
            Class<?> lt = long.class;
            NativeMemory mem = new NativeMemory((long) Native.getNativeSize(lt));
            byte[] buf = new byte[Native.getNativeSize(lt) / Native.getNativeSize(byte.class)];
            int snap = state;
            cursor = ((snap & 2) + (snap | 2) - 1) % 128;

            int stepA;
            int stepB;
            for (int i = 0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); i = (stepA & stepB)
                    + (stepA | stepB)) {
                int current = state;
                int common = current & 0x15;
                int union = current ^ 0x15 | common;
                int check = (common ^ union) + ((union & common) << 1);
                cursor = check % 128;
                if (check % 2 != 0) {
                    buf[i] = (byte) (int) (v - (255L >>> i % 115) >>> (i << 70));
                    int step = ((i | 0xa2) << 1) - (i ^ 0xa2) - 1;
                    stepA = step & 0x5e | ~step & ~0x5e;
                    stepB = (step & ~0x5e) << 1;
                } else {
                    // Same little-endian split as toNativeLong: byte i is bits 8i to 8i+7 of v.
                    int shift = i * 8;
                    buf[i] = (byte) (int) ((255L << shift & v) >> shift);
                    int flip = i ^ 1;
                    stepA = (i & 1 | flip) << 1;
                    stepB = -flip;
                }
            }

            int afterFill = cursor;
            int common = afterFill & 0x19;
            int union = afterFill ^ 0x19 | common;
            state = ((common ^ union) + ((union & common) << 1)) % 128;

            // Low byte is 0x1b, the first XOR mask.
            int seed = 1390728219;
            int j = 0;
            while (j < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int current = cursor;
                state = (((current | 0x35) << 1) - (current ^ 0x35)) % 128;
                byte b = buf[j];
                int inverted = ~(b & 0xff);
                byte op = (byte) (seed & 0xff);
                int onlyB = ~op & b;
                int onlyOp = ~b & op;
                // onlyB and onlyOp share no bits, so the expression is b ^ op.
                buf[j] = (byte) (onlyOp & onlyB | onlyB ^ onlyOp);

                Class<?> it = int.class;
                int shifted = seed << j % (Native.getNativeSize(it) * 8);
                int bits = Native.getNativeSize(it) * 8;
                int doubled = (~bits | bits) << 1;
                int negInv = -~bits;
                // doubled is -2 and negInv is 33, so width is 31 and rshift below is seed >>> (31
                // - j), matching toNativeLong.
                int width = (doubled ^ negInv) + ((negInv & doubled) << 1);
                int negRem = -(j % (Native.getNativeSize(it) * 8));
                int rshift = seed >>> (width & negRem) + (negRem | width);
                seed = (rshift & shifted | (~rshift & shifted | ~shifted & rshift)) * inverted;

                int step = (j & 0x58) - ~-(-(j | 0x58)) - 1;
                int low = step & ~0x56;
                int rest = (step | 0xffffffa9) & ~low;
                int carry = low << 1;
                // Adds 88 and then takes away 87, so j grows by one each pass.
                j = (carry | rest) + (rest & carry);

                int after = state;
                cursor = ((after & ~0x3f | ~after & 0x3f) + ((after & 0x3f) << 1)) % 128;
            }

            int afterMix = cursor;
            state = ((afterMix & 0x12) + (afterMix | 0x12) - 1) % 128;

            long res = 0L;
            int k = 0;
            Class<?> lc = long.class;
            while (k < Native.getNativeSize(lc) / Native.getNativeSize(byte.class)) {
                int current = state;
                int low = current & 0x4f;
                int check = low - ~(current ^ 0x4f | low) - 1;
                cursor = check % 128;
                if (check % 2 != 0) {
                    byte b = buf[k];
                    int diff = ~b & 0x19a8 | b & ~0x19a8;
                    int both = b & 0x19a8;
                    res %= (long) (both & diff | diff ^ both) >> (k >> 34);
                    k = (k ^ 0x4f) + ((k & 0x4f) << 1);
                    continue;
                }
                // Little-endian reassembly, the inverse of the split above.
                res |= (long) (buf[k] & 0xff) << k * 8;
                k++;
            }

            try {
                Method m = NativeMemory.class.getMethod("setLong", lc, lc);
                m.invoke(mem, 0L, res);
            } catch (Throwable ex) {
                Throwable cause = ex.getCause();
                if (cause != null) {
                    throw (cause);
                }
                throw (ex);
            }

            state = (cursor + 57) % 128;
            return mem;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sets length, then rebuilds lengthBuffer, dataBuffer and tailBuffer in that order, disposing
     * any old block first, because each new block is derived from the one before. lengthBuffer
     * gets length2 + bufferMask bytes; for length2 4 that is 135.
     */
    public void allocateData(int length2) {
        try {
            int snap = state;
            int check = (snap & 0x3d) + (snap | 0x3d);
            cursor = check % 128;
            this.length = length2;
            // check is state + 61; an odd value ends the method with an ArithmeticException before
            // any block is touched.
            if (check % 2 != 0) {
                int fault = 17 / 0;
            }

            if (lengthBuffer != null) {
                try {
                    lengthBuffer.dispose();
                } finally {
                    lengthBuffer = null;
                }
                int after = cursor;
                int diff = after & ~0x3b | ~after & 0x3b;
                int carry = (after & 0x3b) << 1;
                state = (((diff | carry) << 1) - (carry ^ diff)) % 128;
            }

            int prod = Native.getNativeSize(byte.class) * length2;
            int mask = bufferMask;
            int common = prod & mask;
            int diff = (mask | prod) & ~common;
            int carry = -(-(common << 1));
            // diff and carry add up to prod + bufferMask.
            lengthBuffer = new NativeMemory((diff ^ carry) + ((diff & carry) << 1));

            NativeMemory oldData = dataBuffer;
            if (oldData != null) {
                int after = cursor;
                int low = after & 0x69;
                int next = low + (after ^ 0x69 | low);
                state = next % 128;
                try {
                    oldData.dispose();
                } finally {
                    dataBuffer = null;
                }
                // Works out to cursor + 105; when an old dataBuffer existed this must be odd, or
                // throw null ends the method after the old block is freed.
                if (next % 2 == 0) {
                    throw null;
                }
            }

            Class<?> lt = long.class;
            long size = Native.getNativeSize(lt);
            NativeMemory db = dataBuffer = new NativeMemory(size);

            long nLen;
            try {
                Class<?> helperCls = Class.forName("");
                Method nv = helperCls.getMethod("nativeValue", Class.forName(""));
                nLen = (Long) nv.invoke(null, lengthBuffer);
            } catch (Throwable ex) {
                Throwable cause = ex.getCause();
                if (cause != null) {
                    throw (cause);
                }
                throw (ex);
            }

            // Adds dataDivisor (92), the offset where writeBytes's odd case puts the text.
            long seedVal = nLen + dataDivisor;

            Object wrapped;
            try {
                Class<?> wrapCls = Class.forName("");
                Constructor<?> ctor = wrapCls.getDeclaredConstructor(lt);
                wrapped = ctor.newInstance(seedVal);
            } catch (Throwable ex) {
                Throwable cause = ex.getCause();
                if (cause != null) {
                    throw (cause);
                }
                throw (ex);
            }

            try {
                Class<?> ptrCls = Class.forName("");
                Method sp = NativeMemory.class.getMethod("setPointer", lt, ptrCls);
                sp.invoke(db, 0L, wrapped);
            } catch (Throwable ex) {
                Throwable cause = ex.getCause();
                if (cause != null) {
                    throw (cause);
                }
                throw (ex);
            }

            NativeMemory oldTail = tailBuffer;
            if (oldTail != null) {
                int after = state;
                cursor = ((after & 0x11) + (0x11 | after)) % 128;
                try {
                    oldTail.dispose();
                } finally {
                    tailBuffer = null;
                }
                cursor = (state + 73) % 128;
            }

            long dataAddr;
            try {
                Class<?> helperCls = Class.forName("");
                Method nv2 = helperCls.getMethod("nativeValue", Class.forName(""));
                dataAddr = (Long) nv2.invoke(null, dataBuffer);
            } catch (Throwable ex) {
                Throwable cause = ex.getCause();
                if (cause != null) {
                    throw (cause);
                }
                throw (ex);
            }
            // tailBuffer comes last because it encodes dataBuffer's value, which exists only after
            // the line that creates dataBuffer.
            tailBuffer = toNativeLong(dataAddr);

            int last = state;
            int next = ((last | 3) << 1) - (last ^ 3);
            cursor = next % 128;
            if (next % 2 != 0) {
                int fault = 34 / 0;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sets the four keys decodeString needs; calling it again only writes the same values back.
     */
    public static void initKeys() {
        keyB = '\u041e';
        keyA = '\udfff';
        keyC = '\u5a37';
        keyD = '\u87b7';
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Inner class, so each block belongs to an enclosing NativeBuffer5 instance; its own static
     * state and cursor hide the outer counters inside it.
     */
    public class NativeMemory extends Memory {
        private static int state = 1;
        private static int cursor;

        public NativeMemory(long size) {
            super(size);
        }

        /**
         * Updates this class's counters around super.dispose(), which releases the native
         * allocation; callers null their fields afterward so a freed block is not used again.
         */
        @Override
        public void dispose() {
            int snap = state;
            cursor = (((snap | 0x69) << 1) - (snap ^ 0x69)) % 128;
            super.dispose();
            int after = state;
            cursor = ((after & ~0x47 | ~after & 0x47) + ((after & 0x47) << 1)) % 128;
        }
    }
}
