/*
 * Holds one process-wide Android Context behind a lazily created singleton, and builds the class
 * names, method names and messages it needs at run time from static tables. initialize must run
 * before obtainInstance; it passes through setUp, which reflectively derives a Context from the
 * caller's, calls a (String, int) method on it, reads a value from the returned object and hands
 * that value with a name to a static two-String method. The instance is created only after all of
 * these succeed. Nearly every method also advances the shared stateIndex and counter fields, and
 * several branch on their parity.
 */
package util.keystore3;

import android.content.Context;

public class ContextHolder {
    /**
     * XOR key for decodeString; each output char is mixed with position * key.
     */
    private static long key;
    private static int keyLength;
    private static Context context;
    private static byte[] dataA = null;
    private static ContextHolder instance;
    private static char[] charTable;
    /**
     * stateIndex and counter are kept in 0..127 by % 128 after every update, so their parity is
     * what the branches below test.
     */
    private static int stateIndex;
    private static int counter;
    private static final byte[] bytesTable;
    private static int tableIndex;

    static {
        // Both table initialisers run before any decoding, so every decode helper reads filled
        // fields.
        ContextHolder.initBuffers();
        ContextHolder.stateIndex = 0;
        ContextHolder.counter = 1;
        ContextHolder.initTables();
        bytesTable = new byte[]{};
        ContextHolder.tableIndex = 174;
        int next = ContextHolder.counter + 3;
        ContextHolder.stateIndex = next % 128;
        if ((next % 2) != 0) {
            throw null;
        }
    }

    public ContextHolder() {
        super();
    }

    /**
     * Checks for an instance only on the branch where counter + 49 is even; there a missing
     * instance raises IllegalStateException, meaning initialize has not completed.
     */
    private static synchronized ContextHolder getInstance() {
        int next = ContextHolder.counter + 49;
        int state = next % 128;
        ContextHolder.stateIndex = state;
        if ((next % 2) == 0) {
            ContextHolder holder = ContextHolder.instance;
            if (holder == null) {
                throw new IllegalStateException(ContextHolder.decodeString(0, '\0', 19).intern());
            }
            state += 43;
            ContextHolder.counter = state % 128;
            if ((state % 2) != 0) {
                return holder;
            }
            throw null;
        }

        throw null;
    }

    // Builds a string from the obfuscated data buffer, one byte delta at a time
    private static String decodeFromData(byte start, byte seed, short offset) {
        byte[] data = ContextHolder.dataA;
        // First output byte is 103 - 6 * seed, e.g. seed 1 gives 97; each later byte adds
        // data[index] - 8 to the previous one.
        int value = 103 - (seed * 6);
        int index = 52 - offset;
        // Output holds 23 - start bytes, so start 20 yields 3 bytes and last = 2.
        byte[] out = new byte[23 - start];
        int last = 22 - start;
        int position = 0;
        if (data == null) {
            value = index + value - 8;
        }

        while (true) {
            // index is advanced before the first delta read, so deltas start at data[53 - offset].
            ++index;
            out[position] = ((byte) value);
            if (position == last) {
                // The String(byte[], int) constructor with high byte 0 maps each byte straight to
                // a char in 0..255.
                return new String(out, 0);
            }

            byte delta = data[index];
            ++position;
            value = value + delta - 8;
        }
    }

    // Builds a string from the obfuscated byte table, one byte delta at a time
    private static String decodeFromTable(short offset, int length, short seed) {
        // Output has length + 7 bytes starting from 103 + 3 * seed; each next byte adds
        // table[index] - 1, reading from table[offset + 5] onward.
        int value = (seed * 3) + 103;
        int index = offset + 4;
        byte[] table = ContextHolder.bytesTable;
        byte[] out = new byte[length + 7];
        int last = length + 6;
        int position = 0;
        if (table == null) {
            ContextHolder.stateIndex = ((ContextHolder.counter + 81) % 128);
            value = last + value - 1;
        }

        while (true) {
            out[position] = ((byte) value);
            int nextPosition = position + 1;
            if (position == last) {
                String result = new String(out, 0);
                int next = ContextHolder.counter + 23;
                ContextHolder.stateIndex = next % 128;
                if ((next % 2) != 0) {
                    throw null;
                }

                return result;
            }

            ++index;
            value = value + table[index] - 1;
            position = nextPosition;
        }
    }

    public Context getContext() {
        int current = ContextHolder.stateIndex;
        // (a ^ b) + ((a & b) << 1) equals a + b, so this is current + 93.
        int next = (current ^ 93) + ((current & 93) << 1);
        ContextHolder.counter = next % 128;
        if ((next % 2) == 0) {
            throw null;
        }

        return ContextHolder.context;
    }

    public static synchronized ContextHolder obtainInstance() {
        ContextHolder.stateIndex = ((ContextHolder.counter + 3) % 128);
        ContextHolder holder = ContextHolder.getInstance();
        int next = ContextHolder.stateIndex + 39;
        ContextHolder.counter = next % 128;
        if ((next % 2) != 0) {
            return holder;
        }

        throw null;
    }

    private static void initBuffers() {
        ContextHolder.dataA = new byte[]{};
        ContextHolder.keyLength = 93;
    }

    private static synchronized void setUp(Context context) throws StorageException {
        try {
            ContextHolder.stateIndex = ((ContextHolder.counter + 91) % 128);
            // Only the first successful call does any work; once instance is set, later calls
            // return without touching the context.
            if (ContextHolder.instance == null) {
                if (context == null) {
                    throw new StorageException(ContextHolder.decodeString(19, '\uC433', 24).intern());
                }

                byte[] data = ContextHolder.dataA;
                Context appContext;
                try {
                    byte first = data[2];
                    byte negated = ((byte) (-first));
                    // A class is resolved by name and a no-arg method on it is invoked on the
                    // caller's context; its result becomes the held context.
                    Class<?> contextClass = Class.forName(ContextHolder.decodeFromData(((byte) (first + 1)), negated, ((byte) (negated | 48))));
                    byte nameStart = ((byte) data[8]);
                    appContext = ((Context) contextClass.getMethod(ContextHolder.decodeFromData(nameStart, ((byte) (nameStart - 2)), ((byte) data[12]))).invoke(context));
                } catch (Throwable error) {
                    // Reflective failures arrive wrapped, so the cause is rethrown when present to
                    // expose the real exception.
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }

                    throw error;
                }

                ContextHolder.context = appContext;
                // From here any Exception becomes a StorageException with code 10402; failures in
                // the step above propagate unchanged instead.
                try {
                    String name = ContextHolder.decodeString(43, '\u585C', 14).intern();
                    Context current = ContextHolder.context;
                    String argument = ContextHolder.decodeString(57, '\0', 5).intern();
                    Object handle;
                    try {
                        // The int 0 is boxed to Integer, which invoke unboxes for the int.class
                        // parameter.
                        Object[] arguments = new Object[]{argument, 0};
                        byte first = data[2];
                        byte negated = ((byte) (-first));
                        Class<?> contextClass = Class.forName(ContextHolder.decodeFromData(((byte) (first + 1)), negated, ((byte) (negated | 48))));
                        byte nameStart = ((byte) data[16]);
                        byte nameSeed = ((byte) (data[2] + 1));
                        handle = contextClass.getMethod(ContextHolder.decodeFromData(nameStart, nameSeed, ((byte) nameSeed)), String.class, int.class).invoke(current, arguments);
                    } catch (Throwable error) {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }

                        throw error;
                    }

                    ContextHolder.counter = ((ContextHolder.stateIndex + 3) % 128);
                    byte[] table;
                    Object value;
                    try {
                        table = ContextHolder.bytesTable;
                        Class<?> handleClass = Class.forName(ContextHolder.decodeFromTable(((byte) table[10]), ((byte) (-table[15])), ((byte) table[3])));
                        byte nameStart = ((byte) table[33]);
                        byte nameLength = ((byte) (table[3] - 1));
                        // The result is later passed as a String argument, so a non-String value
                        // makes invoke fail and ends in code 10402.
                        value = handleClass.getMethod(ContextHolder.decodeFromTable(nameStart, nameLength, ((byte) nameLength))).invoke(handle);
                    } catch (Throwable error) {
                        throw ContextHolder.unwrap(error);
                    }

                    ContextHolder.counter = ((ContextHolder.stateIndex + 69) % 128);
                    try {
                        Object[] arguments = new Object[]{name, value};
                        Class<?> targetClass = Class.forName(ContextHolder.decodeFromTable(((byte) table[40]), ((byte) table[18]), ((byte) table[3])));
                        byte nameStart = ((byte) table[26]);
                        byte nameLength = ((byte) table[28]);
                        // invoke with a null receiver targets a static method taking the name and
                        // the value read above.
                        targetClass.getMethod(ContextHolder.decodeFromTable(nameStart, nameLength, ((byte) nameLength)), String.class, String.class).invoke(null, arguments);
                    } catch (Throwable error) {
                        throw ContextHolder.unwrap(error);
                    }

                    // Set only after every reflective step succeeds, so a failed setUp leaves
                    // instance null and a later initialize tries again.
                    ContextHolder.instance = new ContextHolder();
                    return;
                } catch (Exception error) {
                    throw new StorageException(ContextHolder.decodeString(62, '\0', 24).intern(), 10402);
                }
            }
        } catch (Throwable error) {
            // Rethrows unchanged, so the StorageException for a null context and any Error reach
            // the caller as they are.
            throw ContextHolder.sneakyThrow(error);
        }
    }

    // Resolves the underlying cause of a failed reflective call through reflection
    private static Throwable unwrap(Throwable error) throws Throwable {
        // Every path ends in a throw: the reflectively obtained cause if non-null, otherwise the
        // original error, so callers' throw is never reached.
        Throwable cause;
        try {
            byte[] data = ContextHolder.dataA;
            cause = ((Throwable) Throwable.class.getMethod(ContextHolder.decodeFromData(((byte) (data[14] + 1)), ((byte) (data[2] + 1)), ((byte) data[24]))).invoke(error));
        } catch (Throwable reflectionError) {
            Throwable inner = reflectionError.getCause();
            if (inner != null) {
                throw inner;
            }

            throw reflectionError;
        }

        if (cause != null) {
            throw cause;
        }

        throw error;
    }

    /**
     * Both parity branches call setUp with the same context.
     */
    public static synchronized void initialize(Context context) throws StorageException {
        int next = ContextHolder.counter + 51;
        ContextHolder.stateIndex = next % 128;
        if ((next % 2) == 0) {
            ContextHolder.setUp(context);
            ContextHolder.stateIndex = ((ContextHolder.counter + 39) % 128);
            return;
        }

        ContextHolder.setUp(context);
        throw null;
    }

    // Decodes a string from the char table using the position-dependent key
    private static String decodeString(int offset, char mask, int length) {
        ContextHolder.stateIndex = ((ContextHolder.counter + 67) % 128);
        char[] chars = new char[length];
        for (int position = 0; position < length; position++) {
            ContextHolder.counter = ((ContextHolder.stateIndex + 69) % 128);
            // position * key is a long, so the XOR is done in 64 bits and the cast keeps the low
            // 16; at position 0 that term is 0, leaving table char ^ mask.
            chars[position] = (char) (ContextHolder.charTable[offset + position] ^ position * ContextHolder.key ^ mask);
        }

        return new String(chars);
    }

    public static void initTables() {
        ContextHolder.charTable = new char[]{};
        ContextHolder.key = -1377681953391846626L;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes the cast unchecked, so a checked Throwable leaves a method that
        // does not declare it.
        throw (T) thrown;
    }
}
