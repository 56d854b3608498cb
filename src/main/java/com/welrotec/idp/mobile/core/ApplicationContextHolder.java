/*
 * Holds one application context for the whole process and, when a context is set, prepares storage
 * paths and loads a native library. setContext resolves the given context through a reflective
 * call, stores the result in appContext and then runs initNativeLibrary, which reads it back
 * through getContext. Class names, method names and messages are rebuilt at run time by decodeName
 * and decodeString from byte tables that the static initializer fills, so those tables must exist
 * before any other member runs. Most methods also step the shared flowState and flowStep counters.
 */
package com.welrotec.idp.mobile.core;

import android.content.Context;

import util.errors2.KeyStoreHelper;
import util.errors2.ReflectiveCallback;

/**
 * Manage storage of global application context.
 */
public class ApplicationContextHolder {

    // Delta-encoded class and method names used for the reflective calls
    private static byte[] nameBytes;
    // Encoded messages and library name
    private static byte[] stringTable;
    /**
     * The resolved context stored by setContext; it stays null until then, and getContext throws
     * while it is null.
     */
    private static Object appContext;
    /**
     * Added to every decodeString offset; for example -1824742857 + 1824742881 gives index 24 into
     * stringTable.
     */
    private static int stringOffset;
    private static int charBase;
    /**
     * Added to each lengthSeed; every call here passes -4, so the sum is -1 and the length is read
     * from the table instead.
     */
    private static int stringBias;
    private static int nameMarker;
    /**
     * Read by decodeString in place of stringTable whenever stringTable is null.
     */
    private static short[] stringTableShorts;
    // Counters stepped along the control flow
    private static int flowState;
    private static int flowStep;
    /**
     * Created by initNativeLibrary and handed to KeyStoreHelper; once it is non-null, later calls
     * reuse it rather than registering another.
     */
    private static ReflectiveCallback libraryHook = null;

    static {
        // Both tables must be filled before the first decodeName or decodeString call, and every
        // public method ends up in one of those.
        initNameBytes();
        flowState = 0;
        flowStep = 1;
        initStringTable();
        libraryHook = null;
        flowState = (flowStep + 5) % 128;
    }

    /**
     * Return global application context.
     *
     * @return application {@link Context}.
     * @throws IllegalStateException if application context is not set
     */
    public static Context getContext() {
        int step = (flowStep + 109) % 128;
        flowState = step;
        Object current = appContext;
        // The message is decoded from stringTable at index 24, the offset plus stringOffset.
        if (current == null) {
            throw new IllegalStateException(decodeString(-1824742857, (short) -95, -2005927163, (byte) 9, -4).intern());
        }
        flowStep = (step + 75) % 128;
        Context context = (Context) current;
        step += 47;
        flowStep = step % 128;
        return context;
    }

    /**
     * Set global application context.
     *
     * @param context an Application context.
     * @throws IllegalArgumentException if the context or the context it resolves to is null
     */
    public static void setContext(Context context) {
        // Every throwable, including checked ones raised by reflection, is routed through
        // sneakyThrow so the method needs no throws clause.
        try {
            int step = flowStep + 89;
            flowState = step % 128;
            if (step % 2 != 0) {
                throw null;
            }
            // This is checked before the reflective call, which would otherwise be invoked on a
            // null target.
            if (context == null) {
                throw new IllegalArgumentException(decodeString(-1824742881, (short) 54, -2005927163, (byte) -106, -4).intern());
            }
            Object resolved;
            try {
                // The class and a no-argument method are looked up by names rebuilt from
                // nameBytes, and the method is invoked on the given context.
                byte[] table = nameBytes;
                byte seed = (byte) (table[2] + 1);
                resolved = Class.forName(decodeName(seed, (byte) (seed + 1), (byte) table[23]))
                        .getMethod(decodeName((byte) table[10], (byte) -table[60], (byte) table[21]), null).invoke(context, null);
            } catch (Throwable e) {
                // Reflection wraps the invoked method's own exception in an
                // InvocationTargetException; unwrapping rethrows the original, and a failure with
                // no cause is rethrown unchanged.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // A null result gets the same message as a null argument; offset -1824742881 maps to
            // index 0.
            if (resolved == null) {
                throw new IllegalArgumentException(decodeString(-1824742881, (short) 54, -2005927163, (byte) -106, -4).intern());
            }

            // This must be stored before initNativeLibrary runs, because that method reads the
            // context through getContext; in the other order getContext would throw, the failure
            // would be swallowed and the library would not load.
            appContext = resolved;

            // Initialize native library
            initNativeLibrary();
            flowStep = (flowState + 31) % 128;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Prepares the storage paths and the hook callback, then loads the native library; failures are ignored
    private static void initNativeLibrary() {
        // The whole body is guarded, so any failure, including a library that cannot be loaded,
        // ends the method quietly and setContext still returns normally.
        try {
            Context context = getContext();
            // The decoded string is the single argument to a one-String method on the context, and
            // its result becomes handle.
            String argument = decodeString(-1824742838, (short) 63, -2005927133, (byte) 89, -4).intern();
            byte[] table;
            Object handle;
            try {
                Object[] args = {argument};
                table = nameBytes;
                byte seed = (byte) (table[2] + 1);
                handle = Class.forName(decodeName(seed, (byte) (seed + 1), (byte) table[23]))
                        .getMethod(decodeName((byte) table[10], (byte) table[22], (byte) table[63]), String.class).invoke(context, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // getContext returns the same stored value again; a second no-argument call on it
            // yields otherHandle.
            Context currentContext = getContext();
            Object otherHandle;
            try {
                byte seed = (byte) (table[2] + 1);
                otherHandle = Class.forName(decodeName(seed, (byte) (seed + 1), (byte) table[23]))
                        .getMethod(decodeName((byte) table[10], (byte) 97, (byte) (table[2] + 1)), null).invoke(currentContext, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            Object resolved;
            try {
                resolved = Class.forName(decodeName((byte) table[4], (byte) table[34], (byte) table[2]))
                        .getMethod(decodeName((byte) table[10], (byte) table[0], (byte) table[114]), null).invoke(handle, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            String path;
            try {
                // The same class and method are later used on otherHandle, so both calls produce
                // path strings.
                path = (String) Class.forName(decodeName((byte) table[4], (byte) table[34], (byte) table[2]))
                        .getMethod(decodeName((byte) table[10], (byte) (table[7] + 1), (byte) table[63]), null).invoke(resolved, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            Object file;
            try {
                Object[] args = {path};
                // A new object of that same class is built from path through its String
                // constructor.
                file = Class.forName(decodeName((byte) table[4], (byte) table[34], (byte) table[2])).getDeclaredConstructor(String.class)
                        .newInstance(args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            boolean present;
            try {
                Class<?> type = Class.forName(decodeName((byte) table[4], (byte) table[34], (byte) table[2]));
                byte seed = (byte) table[63];
                present = (Boolean) type.getMethod(decodeName(seed, (byte) (seed | 0x54), (byte) table[26]), null).invoke(file, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // When the check on file returns false, a second no-argument method is called on it,
            // and its boolean result is not examined.
            if (!present) {
                try {
                    Class<?> type = Class.forName(decodeName((byte) table[4], (byte) table[34], (byte) table[2]));
                    byte seed = (byte) table[23];
                    ((Boolean) type.getMethod(decodeName(seed, (byte) (seed | 0x6b), (byte) table[18]), null).invoke(file, null))
                            .booleanValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            KeyStoreHelper helper = KeyStoreHelper.INSTANCE;
            String otherPath;
            try {
                otherPath = (String) Class.forName(decodeName((byte) table[4], (byte) table[34], (byte) table[2]))
                        .getMethod(decodeName((byte) table[10], (byte) (table[7] + 1), (byte) table[63]), null).invoke(otherHandle, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // The base path comes from otherHandle, not from path.
            helper.setBasePath(otherPath);
            KeyStoreHelper pathHelper = KeyStoreHelper.INSTANCE;
            String otherPathAgain;
            try {
                // The same call on otherHandle is repeated so setPaths receives both directory
                // strings.
                otherPathAgain = (String) Class.forName(decodeName((byte) table[4], (byte) table[34], (byte) table[2]))
                        .getMethod(decodeName((byte) table[10], (byte) (table[7] + 1), (byte) table[63]), null).invoke(otherHandle, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            pathHelper.setPaths(path, otherPathAgain);
            // This guard keeps a single hook across repeated setContext calls.
            if (libraryHook == null) {
                libraryHook = new ReflectiveCallback();
                KeyStoreHelper.INSTANCE.writeEntry(libraryHook);
            }
            // The library is loaded last, after the paths and the hook are in place.
            System.loadLibrary(decodeString(-1824742835, (short) 83, -2005927125, (byte) -6, -4).intern());
        } catch (Throwable failure) {
            // On failure only the counter changes; no exception leaves the method.
            flowState = (flowStep + 125) % 128;
            return;
        }
        flowState = (flowStep + 35) % 128;
        flowState = (flowStep + 125) % 128;
    }

    // Decodes a name from the delta-encoded bytes in nameBytes
    private static String decodeName(byte charSeed, short start, short lengthBase) {
        // Output length is 23 - lengthBase and the first byte is 109 - charSeed; each later byte
        // adds table[index] - 5, with index starting at start + 5. For example, lengthBase 21
        // gives two bytes, and charSeed 9 followed by a table entry of 7 gives 100 then 102.
        int index = start + 4;
        int current = 109 - charSeed;
        byte[] table = nameBytes;
        byte[] out = new byte[23 - lengthBase];
        int last = 22 - lengthBase;
        int pos = -1;
        if (table == null) {
            current = index + last - 5;
        }
        while (true) {
            pos++;
            out[pos] = (byte) current;
            if (pos == last) {
                // This String constructor sets each character's high byte to 0, so every output
                // byte becomes a character from 0 to 255.
                return new String(out, 0);
            }
            index++;
            current = current + table[index] - 5;
        }
    }

    // Decodes a string from stringTable, reading the characters backwards from the given offset
    private static String decodeString(int offset, short delta, int firstChar, byte mask, int lengthSeed) {
        // Callers pass an offset, a per-character delta, the first character's base, an XOR mask
        // and a length seed.
        StringBuilder builder = new StringBuilder();
        int bias = stringBias;
        int length = lengthSeed + bias;
        int extra = 0;
        int count = 1;
        int lengthFromTable;
        if (length == -1) {
            flowState = (flowStep + 1) % 128;
            lengthFromTable = 1;
        } else {
            lengthFromTable = 0;
        }
        if (lengthFromTable != 0) {
            byte[] bytes = stringTable;
            if (bytes != null) {
                flowState = (flowStep + 51) % 128;
                // The length byte sits at stringOffset + offset and is adjusted by stringBias.
                length = (byte) (bytes[stringOffset + offset] + bias);
            } else {
                length = (short) (stringTableShorts[stringOffset + offset] + bias);
            }
        }
        // A length of zero or below skips the loop and yields an empty string.
        if (length > 0) {
            // When the length came from the table, reading starts at offset + length - 1 +
            // stringOffset and moves backward one entry per character.
            int base = offset + length - 2 + stringOffset;
            if (lengthFromTable != 0) {
                flowStep = (flowState + 81) % 128;
                extra = 1;
            }
            int pos = base + extra;
            // The first character comes from firstChar plus charBase rather than from the table.
            char ch = (char) (firstChar + charBase);
            builder.append(ch);
            while (count < length) {
                int step = flowState + 113;
                flowStep = step % 128;
                if (step % 2 == 0) {
                    throw null;
                }
                byte[] bytes = stringTable;
                int nextPos;
                short value;
                if (bytes != null) {
                    nextPos = pos - 1;
                    value = (byte) (bytes[pos] + delta);
                } else {
                    short[] shorts = stringTableShorts;
                    nextPos = pos - 1;
                    value = (short) (shorts[pos] + delta);
                }
                // Each step adds delta to a table entry, XORs the result with mask and adds it to
                // the previous character; char arithmetic wraps at 16 bits.
                ch += value ^ mask;
                pos = nextPos;
                builder.append(ch);
                count++;
                flowState = (flowStep + 41) % 128;
            }
        }
        return builder.toString();
    }

    private static void initNameBytes() {
        // These entries are the deltas that decodeName reads; callers pass some of them back in as
        // seeds.
        nameBytes = new byte[]{80, 113, 11, 27, 3, 20, -43, 34, 24, -14, 6, 4, 23, -9, -16, 22, 24, -7, 18, -5, 19, 2, -1, 0,
                -49, 58, 17, 4, 11, -10, 14, 11, -65, 26, 49, 4, 11, -10, 24, 1, 3, 20, -46, 38, 22, 1, 2, 14, 4, -10,
                -16, 22, 24, -7, -4, 26, -16, -46, 64, 11, -60, 29, 40, 8, -2, 3, 20, -46, 52, 5, 1, 2, -1, 3, 24, -6,
                11, 4, -38, 49, 4, 11, -10, 24, 1, 3, 20, -31, 22, 22, -8, 14, 11, -41, 40, 8, -2, 24, -10, 15, 6, 4, 3,
                20, -41, 40, 8, -2, 19, -42, 42, 14, 3, -2, 10, 14};
        nameMarker = 180;
    }

    /**
     * Being public, this can be called again, and it resets stringTable, stringBias, stringOffset
     * and charBase together.
     */
    public static void initStringTable() {
        stringTable = new byte[]{21, -19, 96, 43, 91, -94, -9, 95, -98, 4, 93, 97, -94, -18, 101, 50, -97, 4, 52, 79, 49, 90, 51,
                -124, 16, 3, 101, 90, -71, 4, 107, 103, -90, 3, 98, -97, 4, 84, 121, 87, 110, 85, -124, 0, 25, 25, 7,
                -78, -74, -104, -80, -68, 105, -12, -93, -82};
        stringBias = 3;
        stringOffset = 1824742881;
        charBase = 2005927230;
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is rethrown unchanged;
        // the return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
