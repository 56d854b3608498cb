/*
 * Stores secret byte values as entries of a password-protected KeyStore. The store is kept in a
 * file named by alias and opened through the Context, with every file and store call looked up by
 * decoded name at run time. Each public operation opens the file and builds a KeyStore through
 * openKeyStore, then checks, reads or adds an entry and writes the whole store back. replaceSecret
 * instead writes a fresh store without reading the file. Two passwords come from static byte
 * blobs: keyBytes XOR passBytes goes with the file stream, and keyBytes XOR ivBytes protects each
 * entry. Exception failures surface as StorageException with a fixed code per operation, while
 * other Throwables pass through unchanged.
 */
package util.crypto3;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;

import javax.crypto.SecretKey;

import util.codec3.ByteArrays;
import util.keystore3.ContextHolder;
import util.keystore3.StorageException;

/**
 * Each instance binds one file name to the process-wide Context. The decoding tables, the mask and
 * the two branch counters are static, so all instances and threads share and change them. No
 * method here synchronizes on them, so a maintainer adding calls should expect the counter values,
 * and so the branch each call takes, to depend on everything that ran before in the process.
 */
public class SecureStore {
    /**
     * Delta table read by decodeSecret. Callers also index it directly, at positions such as 0,
     * 21, 27, 32, 39 and 74, to get offsets, lengths and seeds for the names they decode. Its
     * layout is therefore fixed by every call site, and moving or changing a byte changes several
     * decoded names at once.
     */
    private static byte[] lookupBytes = null;
    /**
     * Set to 2 by initTableBytes. Callers subtract 2 from it, or combine it with constants, to
     * form decodeLookup offsets, so changing it shifts every Context and Throwable name decoded
     * from tableBytes.
     */
    private static int lookupShift;
    /**
     * Delta table read by decodeLookup. Callers also index it directly, for example at 32, 40, 65
     * and 71, to get lengths and seeds, so its byte positions are tied to those call sites as well
     * as to the decoder.
     */
    private static byte[] tableBytes = null;
    /**
     * First of two branch counters. Every update reduces a non-negative sum with % 128, so the
     * value always stays in 0..127. Many methods advance it and test the parity of a sum built
     * from it to choose between code paths.
     */
    private static int scratch;
    /**
     * Partner counter to scratch, updated in turn with it. The static block leaves it at 63, so
     * the first decode in a process starts from that value. Any call that adds a counter update
     * changes which branch later calls take.
     */
    private static int scratchNext;
    /**
     * Encoded characters that decodeText reads at position start + idx. Callers pass fixed start
     * offsets and lengths, so entries must stay in place for their strings to come out the same.
     */
    private static char[] xorChars;
    /**
     * Multiplier in decodeText's per-index XOR term. The product idx * xorKey is computed as a
     * long and only its low 16 bits survive the casts to int and then char.
     */
    private static long xorKey;
    /**
     * Shared half of both passwords. XOR with passBytes gives the chars passed when the store file
     * is read or written, and XOR with ivBytes gives the per-entry password. It is assigned once
     * in the static block from FingerprintConstants.
     */
    private static final byte[] keyBytes;
    /**
     * XOR partner of keyBytes for the per-entry password, used by createProtection when writing an
     * entry and by loadSecret when reading one back. Both sites must derive the same value or
     * stored entries cannot be read.
     */
    private static final byte[] ivBytes;
    /**
     * XOR partner of keyBytes for the store-file password that loadKeyChars builds. openKeyStore,
     * storeSecret and replaceSecret all use it, so the file can only be reloaded with the same
     * blobs it was written with.
     */
    private static final byte[] passBytes;
    /**
     * Set to 117 or 121 by initLookupBytes, depending on counter parity at class load. Several
     * decodeSecret lengths and offsets are formed from it, such as mask & 0x1ee, mask & 0x1e and
     * mask + 5. Its value therefore selects which names those calls decode.
     */
    private static int mask;
    /**
     * Captured once at construction from the ContextHolder instance. Every open, write and delete
     * of the store file is invoked on this object.
     */
    private final Context context;
    /**
     * Name of the store file, passed to each Context call. It is distinct from the key parameter
     * of the public methods, which names an entry inside the store.
     */
    private final String alias;

    /**
     * Rejects a null or empty name with code 10308 before ContextHolder is touched, so a bad name
     * fails without needing a Context. Otherwise the current Context and the name are kept for the
     * life of the instance.
     */
    public SecureStore(String aliasName) throws StorageException {
        if (aliasName == null || aliasName.length() == 0) {
            throw new StorageException(decodeText(0, 46, '\u5888').intern(), 10308);
        }
        // All later file operations use this one Context. If ContextHolder's context changes
        // later, an existing instance keeps using the one it got here.
        this.context = ContextHolder.obtainInstance().getContext();
        this.alias = aliasName;
    }

    // Decodes a run of characters from the static character table.
    private static String decodeText(int start, int length, char seed) {
        // The parity of scratchNext + 37 picks whether filling starts at index 0 or 1, and the sum
        // also advances scratch. From the counters the static block leaves, 63 + 37 = 100, which
        // is even, so the first call in a process fills from index 0 and sets scratch to 100.
        int state = scratchNext + 37;
        scratch = state % 128;
        char[] buffer;
        int idx;
        if (state % 2 != 0) {
            buffer = new char[length];
            // Starting at 1 leaves buffer[0] as the zero char, so strings decoded on this parity
            // always begin with '\0'.
            idx = 1;
        } else {
            buffer = new char[length];
            idx = 0;
        }
        while (idx < length) {
            // scratch is not changed inside the loop, so step is the same on every pass and one
            // formula is used for the whole string. With scratch at 100, step is 215, which is
            // odd, so the XOR form below applies and idx advances by one.
            int step = scratch + 115;
            scratchNext = step % 128;
            if (step % 2 == 0) {
                // Division form: each char is the table char divided by (idx + xorKey), taken
                // modulo seed and truncated. idx then advances by 83, so only positions 0, 83, 166
                // and so on are written and the rest stay zero.
                buffer[idx] = (char) (int) (xorChars[start + idx] / (idx + xorKey) % seed);
                idx += 83;
                continue;
            }
            // Each char is the table char XOR (idx * xorKey) XOR seed, computed as a long and cut
            // to 16 bits. At idx 0 the middle term is 0, so the first char is just the table char
            // XOR seed. Later chars also depend on their position, so moving a string to another
            // start offset changes every char after the first.
            buffer[idx] = (char) (int) (xorChars[start + idx] ^ idx * xorKey ^ seed);
            idx++;
        }
        // The result always has exactly length chars, whatever branch filled it. A length of 0
        // skips the loop and yields an empty string.
        return new String(buffer);
    }

    private char[] loadKeyChars() {
        int state = scratchNext;
        // This expression equals state + 11, since for any ints 2 * (a | b) - (a ^ b) = a + b. For
        // example, a scratchNext of 63 gives 74, which is even, so control skips the branch below
        // and reaches the normal path.
        int next = ((state | 0xb) << 1) - (state ^ 0xb);
        scratch = next % 128;
        if (next % 2 != 0) {
            byte[] mixed = ByteArrays.xor(keyBytes, passBytes);
            ByteArrays.toChars(mixed);
            ByteArrays.wipe(mixed);
            throw null;
        }
        // XOR of the two blobs gives the file-password bytes, which become chars and are wiped at
        // once. Afterwards only the returned char array holds the password, and every caller wipes
        // that array with ByteArrays.wipeChars once the store call is done.
        byte[] mixed = ByteArrays.xor(keyBytes, passBytes);
        char[] chars = ByteArrays.toChars(mixed);
        ByteArrays.wipe(mixed);
        // scratchNext has not changed since the first check, and 0x79 (121) is odd like 11. This
        // sum therefore has the same parity as the first: 63 gives 184, which is even, so the
        // chars are returned.
        int after = scratchNext;
        int step = (after & 0x79) + (after | 0x79);
        scratch = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return chars;
    }

    // Decodes a string from the lookup byte table.
    private static String decodeSecret(short index, int modulo, byte xorKey) {
        // The parity of scratch + 3 picks one of two parameter sets and also advances scratchNext.
        // The parameter xorKey shadows the static field of the same name: here it is a small byte
        // that seeds the first output byte, not the decodeText multiplier.
        int state = scratch;
        int step = state + 3;
        scratchNext = step % 128;
        byte[] decoded;
        decode: {
            int cursor;
            int current;
            byte[] buffer;
            int last;
            int delta;
            int pos;
            fill: {
                int first;
                start: {
                    if (step % 2 == 0) {
                        // Even branch: it decodes from a different table start, seeds the first
                        // byte with 94 shifted right by xorKey, and allocates index + 35 bytes.
                        cursor = modulo + 66;
                        current = 94 >> xorKey;
                        buffer = lookupBytes;
                        decoded = new byte[index + 35];
                        last = index + 38;
                        if (buffer != null) {
                            first = 1;
                            break start;
                        }
                        pos = 1;
                    } else {
                        // Odd branch: the output holds index + 4 bytes with last index index + 3,
                        // the first byte is 115 - xorKey, and deltas come from lookupBytes
                        // starting at modulo + 4. For example, an index of 2 gives 6 bytes, and a
                        // xorKey of 15 gives a first byte of 100.
                        cursor = modulo + 4;
                        current = 115 - xorKey;
                        buffer = lookupBytes;
                        decoded = new byte[index + 4];
                        last = index + 3;
                        // With the table present, the first byte is written directly below.
                        // Otherwise control goes straight into the loop with the seed moved into
                        // delta and the start position into current.
                        if (buffer != null) {
                            first = 0;
                            break start;
                        }
                        pos = 0;
                    }
                    state += 111;
                    scratchNext = state % 128;
                    delta = current;
                    current = cursor;
                    break fill;
                }
                // The first output byte is the seed itself. A one-byte result, where first equals
                // last, ends decoding here without reading the table.
                decoded[first] = (byte) current;
                if (first == last) {
                    break decode;
                }
                pos = first + 1;
                // The first delta is read from lookupBytes at the start position. The loop
                // advances cursor before each later read, so the deltas come from consecutive
                // table positions.
                delta = buffer[cursor];
            }
            while (true) {
                cursor++;
                // Each next byte is the previous byte minus the current delta minus 3, wrapped to
                // 8 bits by the cast. For example, 100 followed by a delta of 7 gives 90, and a
                // delta of -10 gives 107.
                current = current + -delta - 3;
                decoded[pos] = (byte) current;
                // The end test comes after the store and before the next read, so exactly last -
                // first + 1 bytes are written and no delta is read past the final byte.
                if (pos == last) {
                    break;
                }
                pos++;
                delta = buffer[cursor];
            }
        }
        // new String(bytes, 0) is the hibyte String constructor: each char is the byte's unsigned
        // value with a zero high byte. This gives one char per byte in the 0..255 range, with no
        // charset lookup.
        return new String(decoded, 0);
    }

    // Decodes a string from the second byte table.
    private static String decodeLookup(byte offset, short length, int bias) {
        byte[] table = tableBytes;
        // The same delta scheme as decodeSecret, but each step subtracts 8 instead of 3. The first
        // byte is bias + 97, and each next byte is the previous one minus a tableBytes value minus
        // 8, with deltas read from offset + 4 onward. For example, a bias of 3 gives 100, and a
        // delta of 2 then gives 90.
        int index = offset + 4;
        int state = bias + 97;
        // The result has length + 8 bytes at indices 0 through length + 7. The limit is that last
        // index, not a count.
        byte[] buffer = new byte[length + 8];
        int limit = length + 7;
        int idx;
        if (table == null) {
            index++;
            state = limit + -state - 8;
            idx = 0;
        } else {
            idx = 0;
        }
        while (true) {
            buffer[idx] = (byte) state;
            int nextIdx = idx + 1;
            // The limit test sits after the store and before the next read, so exactly length + 8
            // bytes are written and no delta is read past the last one.
            if (idx == limit) {
                // The zero hibyte maps each byte to the char with the same unsigned value, exactly
                // as in decodeSecret.
                return new String(buffer, 0);
            }
            byte delta = table[index];
            index++;
            state = state + -delta - 8;
            idx = nextIdx;
        }
    }

    /**
     * Installs the decodeText table and multiplier. The method is public, and calling it again
     * resets both to these values for every later decodeText call in the process.
     */
    public static void initXorKey() {
        xorChars = new char[]{};
        xorKey = -1787692385674836261L;
    }

    private static void initLookupBytes() {
        // The static block runs this with scratch at 0. 0 + 51 = 51 is odd, so mask becomes 117. 0
        // + 63 = 63 is also odd, so the method returns normally and leaves scratchNext at 63.
        int state = scratch;
        int step = state + 51;
        scratchNext = step % 128;
        int maskValue;
        if (step % 2 == 0) {
            lookupBytes = new byte[]{};
            maskValue = 121;
        } else {
            lookupBytes = new byte[]{};
            maskValue = 117;
        }
        // The mask chosen here is read by every decodeSecret call that derives a length or offset
        // from it, so a different counter state at class load would change those decoded names.
        mask = maskValue;
        state += 63;
        scratchNext = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
    }

    public void storeSecret(String key, byte[] secretBytes) throws StorageException {
        // Replaces the entry under key in the existing store file and writes the whole store back.
        // It proceeds only when containsAlias reports the key as already present. Exception
        // failures map to codes 10604 for the check, 10602 for reading, closing the input, or the
        // first store call, and 10603 for the write. Any other Throwable is rethrown unchanged.
        try {
            int state = scratchNext;
            // Equals scratchNext + 0x45 reduced into 0..127, since (a ^ b) + ((a & b) << 1) = a +
            // b. For example, 63 gives 132 % 128 = 4.
            scratch = ((state ^ 0x45) + ((state & 0x45) << 1)) % 128;
            try {
                // The not-found exception is thrown inside this try, so the catch below turns it,
                // like any failure of the check, into the 10604 exception. containsAlias reads the
                // store file too, so the file must already exist and load for this method to go
                // on.
                if (!containsAlias(key)) {
                    throw new StorageException(decodeText(128, 19, '\ubfb5').intern());
                }
            } catch (Exception checkError) {
                throw new StorageException(decodeText(49, 79, '\ue89b').intern(), 10604);
            }
            failed: {
                FileInputStream stream;
                Exception failure;
                try {
                    Context ctx = context;
                    String fileName = alias;
                    try {
                        Object[] args = {fileName};
                        int shift = lookupShift;
                        byte[] names = tableBytes;
                        // Looks up, by decoded name, a Context method that takes the file name and
                        // returns a FileInputStream, then invokes it on the stored Context. The
                        // result is cast, so a method with another return type would fail here
                        // with ClassCastException.
                        stream = (FileInputStream) Class.forName(decodeLookup((byte) (shift - 2), (byte) -names[71], (byte) (shift - 2)))
                                .getMethod(decodeLookup((byte) -names[61], (byte) names[65], (byte) names[40]), String.class)
                                .invoke(ctx, args);
                    } catch (Throwable invokeError) {
                        // Reflection reports a failure inside the invoked method as a wrapper.
                        // Rethrowing its cause surfaces the method's own exception, while a
                        // failure without a cause, such as a failed name lookup, is rethrown as it
                        // is.
                        Throwable cause = invokeError.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw invokeError;
                    }
                } catch (Exception openError) {
                    // Any Exception while opening skips all store work and ends in the 10602
                    // exception at the method's single exit.
                    failure = openError;
                    break failed;
                }
                Throwable pending;
                closing: {
                    KeyStore store;
                    try {
                        // openKeyStore reads the stream with the file password. A failure is held
                        // in pending instead of propagating, so the input stream is closed before
                        // the failure surfaces.
                        store = openKeyStore(stream);
                    } catch (Throwable loadError) {
                        pending = loadError;
                        break closing;
                    }
                    scratch = (scratchNext + 63) % 128;
                    byte[] table;
                    short typeLength;
                    try {
                        Object[] args = {key};
                        table = lookupBytes;
                        byte typeOffset = (byte) table[32];
                        typeLength = (short) 79;
                        // Invokes on the loaded store a one-String method, found by decoded name,
                        // passing key. The class offset table[32] with length 79 names the store
                        // type in every method of this class, so all store calls resolve against
                        // the same class.
                        Class.forName(decodeSecret(typeOffset, typeLength, (byte) table[0]))
                                .getMethod(decodeSecret((byte) -table[39], (short) 129, (byte) -table[14]), String.class)
                                .invoke(store, args);
                    } catch (Throwable callError) {
                        Throwable unwrapped;
                        try {
                            // Unwrapping step used after each reflective call: a no-argument
                            // Throwable method found by decoded name is invoked on the failure.
                            // When that returns non-null, the result is rethrown in place of the
                            // failure itself. If the lookup fails, its own cause, or the lookup
                            // failure itself, is rethrown instead.
                            Class<Throwable> throwableType = Throwable.class;
                            byte[] names = tableBytes;
                            unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6], (byte) (lookupShift - 2), (byte) names[32]), null)
                                    .invoke(callError, null);
                        } catch (Throwable lookupError) {
                            try {
                                Throwable cause = lookupError.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw lookupError;
                            } catch (Throwable rethrown) {
                                pending = rethrown;
                                break closing;
                            }
                        }
                        try {
                            if (unwrapped != null) {
                                throw unwrapped;
                            }
                            throw callError;
                        } catch (Throwable rethrown) {
                            pending = rethrown;
                            break closing;
                        }
                    }
                    // On success the input stream is closed now, before the output is opened, by
                    // invoking a decoded no-argument method on it. A close failure that is an
                    // Exception ends in the 10602 exception, and the entry is never written.
                    if (stream != null) {
                        int current = scratch;
                        scratch = ((scratchNext = (((current | 0x79) << 1) - (current ^ 0x79)) % 128) + 17) % 128;
                        try {
                            Class<?> streamType = Class.forName(decodeSecret((byte) table[71], (short) (mask & 0x1ee), (byte) table[0]));
                            byte nameOffset = (byte) table[74];
                            // nameOffset | 0x94 is the same value that the other close sites
                            // compute as (nameOffset ^ 0x94) | (nameOffset & 0x94). Every close
                            // call therefore decodes the same method name.
                            streamType.getMethod(decodeSecret(nameOffset, (short) (nameOffset | 0x94), (byte) table[21]), null)
                                    .invoke(stream, null);
                        } catch (Throwable closeError) {
                            Throwable unwrapped;
                            try {
                                Class<Throwable> throwableType = Throwable.class;
                                byte[] names = tableBytes;
                                unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6], (byte) (lookupShift - 2), (byte) names[32]), null)
                                        .invoke(closeError, null);
                            } catch (Throwable lookupError) {
                                try {
                                    Throwable cause = lookupError.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw lookupError;
                                } catch (Exception rethrown) {
                                    failure = rethrown;
                                    break failed;
                                }
                            }
                            if (unwrapped != null) {
                                try {
                                    throw unwrapped;
                                } catch (Exception rethrown) {
                                    failure = rethrown;
                                    break failed;
                                }
                            }
                            try {
                                throw closeError;
                            } catch (Exception rethrown) {
                                failure = rethrown;
                                break failed;
                            }
                        }
                    }
                    // The parity of scratch + 37 only chooses which of two key-kind decodings is
                    // used later. Both branches open the output with identical arguments.
                    int step = scratch + 37;
                    scratchNext = step % 128;
                    int parity = step % 2;
                    char[] chars = null;
                    Throwable error;
                    wipe: {
                        unexpected: {
                            cleanup: {
                                Object output;
                                Throwable writeError;
                                Exception cleanupError;
                                writeFailed: {
                                    entryFailed: {
                                        String keyKind;
                                        kindReady: {
                                            outputReady: {
                                                try {
                                                    if (parity == 0) {
                                                        Context ctx = context;
                                                        String fileName = alias;
                                                        try {
                                                            // Opens the output with the file name and mode 0
                                                            // through a decoded Context method taking a String
                                                            // and an int. The store file is opened for writing
                                                            // only after the input stream has been closed.
                                                            Object[] args = new Object[2];
                                                            args[1] = 0;
                                                            args[0] = fileName;
                                                            int shift = lookupShift;
                                                            byte[] names = tableBytes;
                                                            output = Class.forName(decodeLookup((byte) (shift - 2), (byte) -names[71], (byte) (shift - 2)))
                                                                    .getMethod(decodeLookup((byte) -names[3], (byte) names[32], (byte) names[40]), String.class, int.class)
                                                                    .invoke(ctx, args);
                                                            break outputReady;
                                                        } catch (Throwable invokeError) {
                                                            Throwable cause = invokeError.getCause();
                                                            if (cause != null) {
                                                                throw cause;
                                                            }
                                                            throw invokeError;
                                                        }
                                                    }
                                                    Context ctx = context;
                                                    String fileName = alias;
                                                    try {
                                                        Object[] args = new Object[2];
                                                        args[1] = 0;
                                                        args[0] = fileName;
                                                        int shift = lookupShift;
                                                        byte[] names = tableBytes;
                                                        output = Class.forName(decodeLookup((byte) (shift - 2), (byte) -names[71], (byte) (shift - 2)))
                                                                .getMethod(decodeLookup((byte) -names[3], (byte) names[32], (byte) names[40]), String.class, int.class)
                                                                .invoke(ctx, args);
                                                    } catch (Throwable invokeError) {
                                                        Throwable cause = invokeError.getCause();
                                                        if (cause != null) {
                                                            throw cause;
                                                        }
                                                        throw invokeError;
                                                    }
                                                } catch (Exception openError) {
                                                    // An Exception while opening the output skips the
                                                    // write and ends in the 10603 exception, after the
                                                    // password wipe, which at this point has nothing to
                                                    // clear.
                                                    break unexpected;
                                                } catch (Throwable openError) {
                                                    error = openError;
                                                    ByteArrays.wipeChars(new char[][]{chars});
                                                    throw error;
                                                }
                                                try {
                                                    // On odd parity the key kind comes from three chars
                                                    // at offset 147. The even path below uses four chars
                                                    // at offset 2283 with the same seed. replaceSecret
                                                    // always uses the three-char form.
                                                    keyKind = decodeText(147, 3, '\u13b4');
                                                    break kindReady;
                                                } catch (Throwable kindError) {
                                                    writeError = kindError;
                                                    break entryFailed;
                                                }
                                            }
                                            try {
                                                keyKind = decodeText(2283, 4, '\u13b4');
                                            } catch (Throwable kindError) {
                                                writeError = kindError;
                                                break entryFailed;
                                            }
                                        }
                                        byte[] keyTable;
                                        try {
                                            String internedKind = keyKind.intern();
                                            SecretKey secretKey;
                                            try {
                                                Object[] args = new Object[2];
                                                args[1] = internedKind;
                                                args[0] = secretBytes;
                                                keyTable = lookupBytes;
                                                // Builds the SecretKey reflectively through a
                                                // constructor taking the secret bytes and the key
                                                // kind. The same table offsets name this class in
                                                // loadSecret, which calls a no-argument method on it
                                                // to get the bytes back.
                                                secretKey = (SecretKey) Class.forName(decodeSecret((byte) -keyTable[67], (short) -keyTable[33], (byte) keyTable[0]))
                                                        .getDeclaredConstructor(byte[].class, String.class)
                                                        .newInstance(args);
                                            } catch (Throwable createError) {
                                                Throwable unwrapped;
                                                try {
                                                    Class<Throwable> throwableType = Throwable.class;
                                                    byte[] names = tableBytes;
                                                    unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6], (byte) (lookupShift - 2), (byte) names[32]), null)
                                                            .invoke(createError, null);
                                                } catch (Throwable lookupError) {
                                                    Throwable cause = lookupError.getCause();
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw lookupError;
                                                }
                                                if (unwrapped != null) {
                                                    throw unwrapped;
                                                }
                                                throw createError;
                                            }
                                            // The entry is protected with keyBytes XOR ivBytes
                                            // from createProtection, the same password loadSecret
                                            // passes when it reads the entry back.
                                            KeyStore.SecretKeyEntry entry = new KeyStore.SecretKeyEntry(secretKey);
                                            KeyStore.ProtectionParameter parameter = createProtection();
                                            try {
                                                Object[] args = new Object[3];
                                                args[2] = parameter;
                                                args[1] = entry;
                                                args[0] = key;
                                                // Invokes the store method taking the key, the entry
                                                // and its protection. Until the write below
                                                // succeeds, the change exists only in this in-memory
                                                // store.
                                                Class.forName(decodeSecret((byte) keyTable[32], typeLength, (byte) keyTable[0]))
                                                        .getMethod(decodeSecret((byte) keyTable[70], (short) 153, (byte) keyTable[27]),
                                                                String.class, KeyStore.Entry.class, KeyStore.ProtectionParameter.class)
                                                        .invoke(store, args);
                                            } catch (Throwable setError) {
                                                Throwable unwrapped;
                                                try {
                                                    Class<Throwable> throwableType = Throwable.class;
                                                    byte[] names = tableBytes;
                                                    unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6], (byte) (lookupShift - 2), (byte) names[32]), null)
                                                            .invoke(setError, null);
                                                } catch (Throwable lookupError) {
                                                    Throwable cause = lookupError.getCause();
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw lookupError;
                                                }
                                                if (unwrapped != null) {
                                                    throw unwrapped;
                                                }
                                                throw setError;
                                            }
                                            // The file password is fetched only after the entry
                                            // has been set. From here on, every exit path wipes
                                            // it.
                                            chars = loadKeyChars();
                                        } catch (Throwable entryError) {
                                            writeError = entryError;
                                            break entryFailed;
                                        }
                                        try {
                                            Object[] args = new Object[2];
                                            // Writes the store to the output with the file
                                            // password, through a store method taking an
                                            // OutputStream and a char[].
                                            args[1] = chars;
                                            args[0] = output;
                                            Class<?> storeType = Class.forName(decodeSecret((byte) keyTable[32], typeLength, (byte) keyTable[0]));
                                            byte nameOffset = (byte) keyTable[74];
                                            int maskValue = mask;
                                            // (maskValue ^ 5) + ((maskValue & 5) << 1) equals mask
                                            // + 5, which is 122 when mask is 117. This is the same
                                            // length replaceSecret computes directly as mask + 5.
                                            storeType.getMethod(decodeSecret(nameOffset, (short) ((maskValue ^ 5) + ((maskValue & 5) << 1)), (byte) keyTable[27]),
                                                    OutputStream.class, char[].class).invoke(store, args);
                                        } catch (Throwable storeError) {
                                            unwrapWrite: {
                                                Throwable unwrapped;
                                                try {
                                                    Class<Throwable> throwableType = Throwable.class;
                                                    byte[] names = tableBytes;
                                                    unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6], (byte) (lookupShift - 2), (byte) names[32]), null)
                                                            .invoke(storeError, null);
                                                } catch (Throwable lookupError) {
                                                    try {
                                                        Throwable cause = lookupError.getCause();
                                                        if (cause != null) {
                                                            throw cause;
                                                        }
                                                        throw lookupError;
                                                    } catch (Throwable rethrown) {
                                                        writeError = rethrown;
                                                        break unwrapWrite;
                                                    }
                                                }
                                                try {
                                                    if (unwrapped != null) {
                                                        throw unwrapped;
                                                    }
                                                    throw storeError;
                                                } catch (Throwable rethrown) {
                                                    writeError = rethrown;
                                                }
                                            }
                                            // A write failure goes to the close-then-rethrow path,
                                            // where an Exception becomes the 10603 exception once
                                            // the output has been closed.
                                            break writeFailed;
                                        }
                                        // After a successful write the output is closed. The
                                        // method returns normally, wiping the password first, only
                                        // when that close also succeeds.
                                        if (output != null) {
                                            int current = scratchNext;
                                            scratch = ((current & 0x3f) + (current | 0x3f)) % 128;
                                            try {
                                                // mask & 0x1e is 20 when mask is 117. It names the
                                                // output's class for the close call, paired with
                                                // length -keyTable[35].
                                                Class<?> outputType = Class.forName(decodeSecret((byte) (mask & 0x1e), (short) -keyTable[35], (byte) keyTable[0]));
                                                byte nameOffset = (byte) keyTable[74];
                                                outputType.getMethod(decodeSecret(nameOffset, (short) (nameOffset ^ 0x94 | nameOffset & 0x94), (byte) keyTable[21]), null)
                                                        .invoke(output, null);
                                            } catch (Throwable closeError) {
                                                Throwable unwrapped;
                                                try {
                                                    Class<Throwable> throwableType = Throwable.class;
                                                    byte[] names = tableBytes;
                                                    unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6], (byte) (lookupShift - 2), (byte) names[32]), null)
                                                            .invoke(closeError, null);
                                                } catch (Throwable lookupError) {
                                                    try {
                                                        try {
                                                            Throwable cause = lookupError.getCause();
                                                            if (cause != null) {
                                                                throw cause;
                                                            }
                                                            throw lookupError;
                                                        } catch (Exception rethrown) {
                                                            cleanupError = rethrown;
                                                            break cleanup;
                                                        }
                                                    } catch (Throwable rethrown) {
                                                        error = rethrown;
                                                        break wipe;
                                                    }
                                                }
                                                if (unwrapped != null) {
                                                    try {
                                                        try {
                                                            throw unwrapped;
                                                        } catch (Exception rethrown) {
                                                            cleanupError = rethrown;
                                                            break cleanup;
                                                        }
                                                    } catch (Throwable rethrown) {
                                                        error = rethrown;
                                                        break wipe;
                                                    }
                                                }
                                                try {
                                                    try {
                                                        throw closeError;
                                                    } catch (Exception rethrown) {
                                                        cleanupError = rethrown;
                                                        break cleanup;
                                                    }
                                                } catch (Throwable rethrown) {
                                                    error = rethrown;
                                                    break wipe;
                                                }
                                            }
                                            scratchNext = (scratch + 71) % 128;
                                        }
                                        // Success exit: the file password is wiped just before
                                        // returning.
                                        ByteArrays.wipeChars(new char[][]{chars});
                                        return;
                                    }
                                    // Exits taken before loadKeyChars returned reach here with no
                                    // password held.
                                    chars = null;
                                }
                                try {
                                    throw writeError;
                                } catch (Throwable failureCause) {
                                    // The output is closed before the write failure propagates. If
                                    // the close fails, that failure is passed to a one-Throwable
                                    // method of Throwable invoked on writeError. writeError stays
                                    // the failure that surfaces.
                                    if (output != null) {
                                        int current = scratchNext;
                                        scratch = ((current & 0x61) + (current | 0x61)) % 128;
                                        try {
                                            byte typeOffset = (byte) (mask & 0x1e);
                                            byte[] closeTable = lookupBytes;
                                            Class<?> outputType = Class.forName(decodeSecret(typeOffset, (short) -closeTable[35], (byte) closeTable[0]));
                                            byte nameOffset = (byte) closeTable[74];
                                            outputType.getMethod(decodeSecret(nameOffset, (short) (nameOffset ^ 0x94 | nameOffset & 0x94), (byte) closeTable[21]), null)
                                                    .invoke(output, null);
                                        } catch (Throwable closeError) {
                                            Throwable closeFailure;
                                            unwrapClose: {
                                                Throwable unwrapped;
                                                try {
                                                    Class<Throwable> throwableType = Throwable.class;
                                                    byte[] names = tableBytes;
                                                    unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6], (byte) (lookupShift - 2), (byte) names[32]), null)
                                                            .invoke(closeError, null);
                                                } catch (Throwable lookupError) {
                                                    try {
                                                        Throwable cause = lookupError.getCause();
                                                        if (cause != null) {
                                                            throw cause;
                                                        }
                                                        throw lookupError;
                                                    } catch (Throwable rethrown) {
                                                        closeFailure = rethrown;
                                                        break unwrapClose;
                                                    }
                                                }
                                                try {
                                                    if (unwrapped != null) {
                                                        throw unwrapped;
                                                    }
                                                    throw closeError;
                                                } catch (Throwable rethrown) {
                                                    closeFailure = rethrown;
                                                }
                                            }
                                            try {
                                                Object[] args = {closeFailure};
                                                // lookupShift | 0x34 is 0x36 (54) when lookupShift
                                                // is 2. The length comes from tableBytes[65] and the
                                                // seed is that length minus 5.
                                                byte methodOffset = (byte) (lookupShift | 0x34);
                                                byte methodLength = (byte) tableBytes[65];
                                                String methodName = decodeLookup(methodOffset, methodLength, (byte) (methodLength - 5));
                                                Class<?>[] parameterTypes = {Throwable.class};
                                                Throwable.class.getMethod(methodName, parameterTypes).invoke(writeError, args);
                                            } catch (Throwable suppressError) {
                                                try {
                                                    try {
                                                        Throwable cause = suppressError.getCause();
                                                        if (cause != null) {
                                                            throw cause;
                                                        }
                                                        throw suppressError;
                                                    } catch (Exception rethrown) {
                                                        cleanupError = rethrown;
                                                        break cleanup;
                                                    }
                                                } catch (Throwable rethrown) {
                                                    error = rethrown;
                                                    break wipe;
                                                }
                                            }
                                        }
                                    }
                                    // The original failure wins over any close failure. An
                                    // Exception becomes the 10603 exception, and anything else is
                                    // rethrown unchanged after the password wipe.
                                    try {
                                        try {
                                            throw failureCause;
                                        } catch (Exception rethrown) {
                                            cleanupError = rethrown;
                                        }
                                    } catch (Throwable rethrown) {
                                        error = rethrown;
                                        break wipe;
                                    }
                                }
                            }
                        }
                        try {
                            // Code 10603 marks a failure while opening or writing the output. The
                            // failure that led here is not attached to it.
                            throw new StorageException(decodeText(49, 79, '\ue89b').intern(), 10603);
                        } catch (Throwable generic) {
                            error = generic;
                        }
                    }
                    // Every failing exit from the write phase passes through this wipe before
                    // throwing.
                    ByteArrays.wipeChars(new char[][]{chars});
                    throw error;
                }
                try {
                    // Failures from openKeyStore or from the first store call land here. The input
                    // stream is closed first, and any close failure is passed to pending the same
                    // way.
                    throw pending;
                } catch (Throwable closeReason) {
                    suppressed: {
                        if (stream != null) {
                            scratchNext = ((scratch = (scratchNext + 3) % 128) + 73) % 128;
                            try {
                                byte[] closeTable = lookupBytes;
                                Class<?> streamType = Class.forName(decodeSecret((byte) closeTable[71], (short) (mask & 0x1ee), (byte) closeTable[0]));
                                byte nameOffset = (byte) closeTable[74];
                                streamType.getMethod(decodeSecret(nameOffset, (short) (nameOffset ^ 0x94 | nameOffset & 0x94), (byte) closeTable[21]), null)
                                        .invoke(stream, null);
                            } catch (Throwable closeError) {
                                Throwable closeFailure;
                                unwrapStreamClose: {
                                    Throwable unwrapped;
                                    try {
                                        Class<Throwable> throwableType = Throwable.class;
                                        byte[] names = tableBytes;
                                        unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6], (byte) (lookupShift - 2), (byte) names[32]), null)
                                                .invoke(closeError, null);
                                    } catch (Throwable lookupError) {
                                        try {
                                            Throwable cause = lookupError.getCause();
                                            if (cause != null) {
                                                throw cause;
                                            }
                                            throw lookupError;
                                        } catch (Throwable rethrown) {
                                            closeFailure = rethrown;
                                            break unwrapStreamClose;
                                        }
                                    }
                                    try {
                                        if (unwrapped != null) {
                                            throw unwrapped;
                                        }
                                        throw closeError;
                                    } catch (Throwable rethrown) {
                                        closeFailure = rethrown;
                                    }
                                }
                                try {
                                    Object[] args = {closeFailure};
                                    byte methodOffset = (byte) (lookupShift | 0x34);
                                    byte methodLength = (byte) tableBytes[65];
                                    String methodName = decodeLookup(methodOffset, methodLength, (byte) (methodLength - 5));
                                    Class<?>[] parameterTypes = {Throwable.class};
                                    Throwable.class.getMethod(methodName, parameterTypes).invoke(pending, args);
                                    break suppressed;
                                } catch (Throwable suppressError) {
                                    try {
                                        Throwable cause = suppressError.getCause();
                                        if (cause != null) {
                                            throw cause;
                                        }
                                        throw suppressError;
                                    } catch (Exception rethrown) {
                                        failure = rethrown;
                                        break failed;
                                    }
                                }
                            }
                            int current = scratch;
                            scratchNext = (((current | 0x41) << 1) - (current ^ 0x41)) % 128;
                        }
                    }
                    // Only an Exception is converted into the 10602 exception. Any other Throwable
                    // leaves this throw and reaches the outer catch, which rethrows it unchanged.
                    try {
                        throw closeReason;
                    } catch (Exception rethrown) {
                        failure = rethrown;
                    }
                }
            }
            // Every Exception path from opening, reading or closing the input converges here. The
            // recorded failure is not attached, so callers see only code 10602.
            throw new StorageException(decodeText(49, 79, '\ue89b').intern(), 10602);
        } catch (Throwable undeclared) {
            // rethrow lets the StorageExceptions thrown above, and any other Throwable, leave
            // unwrapped. A StorageException keeps its own message and code.
            throw rethrow(undeclared);
        }
    }

    public boolean containsAlias(String aliasName) throws StorageException {
        try {
            // A null alias is rejected with code 10309. The throw is inside the outer try, but
            // rethrow passes the StorageException on unchanged. An empty string is not rejected
            // here.
            if (aliasName == null) {
                throw new StorageException(decodeText(0, 46, '\u5888').intern(), 10309);
            }
            failed: {
                FileInputStream stream;
                Exception failure;
                try {
                    Context ctx = context;
                    String fileName = alias;
                    try {
                        Object[] args = {fileName};
                        int shift = lookupShift;
                        byte[] names = tableBytes;
                        // Opens the store file for reading exactly as storeSecret does. Any
                        // Exception, for example from a missing file, becomes the 10602 exception
                        // rather than a false result.
                        stream = (FileInputStream) Class.forName(decodeLookup((byte) (shift - 2), (byte) -names[71], (byte) (shift - 2)))
                                .getMethod(decodeLookup((byte) -names[61], (byte) names[65], (byte) names[40]), String.class)
                                .invoke(ctx, args);
                    } catch (Throwable invokeError) {
                        Throwable cause = invokeError.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw invokeError;
                    }
                } catch (Exception openError) {
                    failure = openError;
                    break failed;
                }
                Throwable pending;
                closing: {
                    KeyStore store;
                    try {
                        // The store is loaded with the file password before the lookup. A loading
                        // failure is held so the stream can be closed first.
                        store = openKeyStore(stream);
                    } catch (Throwable loadError) {
                        pending = loadError;
                        break closing;
                    }
                    int state = scratch;
                    scratchNext = (state + 37) % 128;
                    // The first assignment is overwritten at once, so only scratch + 0x3d, reduced
                    // mod 128, survives. For example, a scratch of 4 gives 65.
                    scratchNext = ((state ^ 0x3d) + ((0x3d & state) << 1)) % 128;
                    byte[] table;
                    boolean found;
                    try {
                        Object[] args = {aliasName};
                        table = lookupBytes;
                        // Invokes on the store a one-String method returning a Boolean, found by
                        // decoded name, with aliasName. That result is what the method returns
                        // once the stream has been closed.
                        found = (Boolean) Class.forName(decodeSecret((byte) table[32], (short) 79, (byte) table[0]))
                                .getMethod(decodeSecret((byte) table[0], (short) -table[93], (byte) table[21]), String.class)
                                .invoke(store, args);
                    } catch (Throwable callError) {
                        Throwable unwrapped;
                        try {
                            Class<Throwable> throwableType = Throwable.class;
                            byte[] names = tableBytes;
                            unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6], (byte) (lookupShift - 2), (byte) names[32]), null)
                                    .invoke(callError, null);
                        } catch (Throwable lookupError) {
                            try {
                                Throwable cause = lookupError.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw lookupError;
                            } catch (Throwable rethrown) {
                                pending = rethrown;
                                break closing;
                            }
                        }
                        try {
                            if (unwrapped != null) {
                                throw unwrapped;
                            }
                            throw callError;
                        } catch (Throwable rethrown) {
                            pending = rethrown;
                            break closing;
                        }
                    }
                    // The stream is closed before returning. If the close throws an Exception, the
                    // lookup result is dropped and the 10602 exception is thrown instead.
                    if (stream != null) {
                        int current = scratch;
                        scratchNext = ((current ^ 0x53) + ((current & 0x53) << 1)) % 128;
                        try {
                            Class<?> streamType = Class.forName(decodeSecret((byte) table[71], (short) (mask & 0x1ee), (byte) table[0]));
                            byte nameOffset = (byte) table[74];
                            streamType.getMethod(decodeSecret(nameOffset, (short) (nameOffset ^ 0x94 | nameOffset & 0x94), (byte) table[21]), null)
                                    .invoke(stream, null);
                        } catch (Throwable closeError) {
                            Throwable unwrapped;
                            try {
                                Class<Throwable> throwableType = Throwable.class;
                                byte[] names = tableBytes;
                                unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6], (byte) (lookupShift - 2), (byte) names[32]), null)
                                        .invoke(closeError, null);
                            } catch (Throwable lookupError) {
                                try {
                                    Throwable cause = lookupError.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw lookupError;
                                } catch (Exception rethrown) {
                                    failure = rethrown;
                                    break failed;
                                }
                            }
                            if (unwrapped != null) {
                                try {
                                    throw unwrapped;
                                } catch (Exception rethrown) {
                                    failure = rethrown;
                                    break failed;
                                }
                            }
                            try {
                                throw closeError;
                            } catch (Exception rethrown) {
                                failure = rethrown;
                                break failed;
                            }
                        }
                    }
                    return found;
                }
                // Read failures close the stream first. A close failure is passed to pending, and
                // then an Exception from pending becomes the 10602 exception.
                try {
                    throw pending;
                } catch (Throwable closeReason) {
                    suppressed: {
                        if (stream != null) {
                            scratchNext = (scratch + 89) % 128;
                            try {
                                byte[] closeTable = lookupBytes;
                                Class<?> streamType = Class.forName(decodeSecret((byte) closeTable[71], (short) (mask & 0x1ee), (byte) closeTable[0]));
                                byte nameOffset = (byte) closeTable[74];
                                streamType.getMethod(decodeSecret(nameOffset, (short) (nameOffset ^ 0x94 | nameOffset & 0x94), (byte) closeTable[21]), null)
                                        .invoke(stream, null);
                            } catch (Throwable closeError) {
                                Throwable closeFailure;
                                unwrapClose: {
                                    Throwable unwrapped;
                                    try {
                                        Class<Throwable> throwableType = Throwable.class;
                                        byte[] names = tableBytes;
                                        unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6], (byte) (lookupShift - 2), (byte) names[32]), null)
                                                .invoke(closeError, null);
                                    } catch (Throwable lookupError) {
                                        try {
                                            Throwable cause = lookupError.getCause();
                                            if (cause != null) {
                                                throw cause;
                                            }
                                            throw lookupError;
                                        } catch (Throwable rethrown) {
                                            closeFailure = rethrown;
                                            break unwrapClose;
                                        }
                                    }
                                    try {
                                        if (unwrapped != null) {
                                            throw unwrapped;
                                        }
                                        throw closeError;
                                    } catch (Throwable rethrown) {
                                        closeFailure = rethrown;
                                    }
                                }
                                try {
                                    Object[] args = {closeFailure};
                                    byte methodOffset = (byte) (lookupShift | 0x34);
                                    byte methodLength = (byte) tableBytes[65];
                                    String methodName = decodeLookup(methodOffset, methodLength, (byte) (methodLength - 5));
                                    Class<?>[] parameterTypes = {Throwable.class};
                                    Throwable.class.getMethod(methodName, parameterTypes).invoke(pending, args);
                                    break suppressed;
                                } catch (Throwable suppressError) {
                                    try {
                                        Throwable cause = suppressError.getCause();
                                        if (cause != null) {
                                            throw cause;
                                        }
                                        throw suppressError;
                                    } catch (Exception rethrown) {
                                        failure = rethrown;
                                        break failed;
                                    }
                                }
                            }
                            int current = scratchNext;
                            scratch = ((current & 0xd) + (current | 0xd)) % 128;
                        }
                    }
                    try {
                        throw closeReason;
                    } catch (Exception rethrown) {
                        failure = rethrown;
                    }
                }
            }
            throw new StorageException(decodeText(49, 79, '\ue89b').intern(), 10602);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public byte[] loadSecret(String key) throws StorageException {
        try {
            // On even parity of scratchNext + 37, presence is checked once and decides the path
            // directly. A missing key leads to the not-found exception, which is then replaced by
            // the 10604 exception. An Exception from containsAlias itself also ends in 10604.
            int step = scratchNext + 37;
            scratch = step % 128;
            int parity = step % 2;
            failed: {
                Exception failure;
                missing: {
                    present: {
                        boolean found;
                        try {
                            if (parity == 0) {
                                if (containsAlias(key)) {
                                    break present;
                                }
                                break missing;
                            }
                            found = containsAlias(key);
                        } catch (Exception checkError) {
                            failure = checkError;
                            break failed;
                        }
                        try {
                            int trap = 88 / 0;
                        } catch (Exception trapError) {
                            failure = trapError;
                            break failed;
                        }
                        if (!found) {
                            break missing;
                        }
                    }
                    // A present key leads here: the store file is read again, the entry is fetched
                    // with the entry password, and its raw bytes are returned.
                    scratchNext = (scratch + 93) % 128;
                    char[] chars = null;
                    Throwable error;
                    unexpected: {
                        FileInputStream stream;
                        try {
                            try {
                                Context ctx = context;
                                String fileName = alias;
                                try {
                                    Object[] args = {fileName};
                                    int shift = lookupShift;
                                    byte[] names = tableBytes;
                                    stream = (FileInputStream) Class.forName(decodeLookup((byte) (shift - 2), (byte) -names[71], (byte) (shift - 2)))
                                            .getMethod(decodeLookup((byte) -names[61], (byte) names[65], (byte) names[40]), String.class)
                                            .invoke(ctx, args);
                                } catch (Throwable invokeError) {
                                    Throwable cause = invokeError.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw invokeError;
                                }
                            } catch (Exception openError) {
                                // An Exception while opening the file ends in the 10605 exception.
                                // No store has been loaded and no password built yet.
                                break unexpected;
                            }
                        } catch (Throwable openError) {
                            error = openError;
                            ByteArrays.wipeChars(new char[][]{chars});
                            throw error;
                        }
                        cleanup: {
                            Exception cleanupError;
                            Throwable readError;
                            closing: {
                                KeyStore store;
                                try {
                                    store = openKeyStore(stream);
                                    // The entry password is keyBytes XOR ivBytes, matching
                                    // createProtection. openKeyStore has already used and wiped
                                    // the separate file password.
                                    byte[] mixed = ByteArrays.xor(keyBytes, ivBytes);
                                    chars = ByteArrays.toChars(mixed);
                                    ByteArrays.wipe(mixed);
                                } catch (Throwable loadError) {
                                    readError = loadError;
                                    break closing;
                                }
                                scratchNext = (scratch + 53) % 128;
                                byte[] table;
                                Object storedKey;
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = chars;
                                    args[0] = key;
                                    table = lookupBytes;
                                    // Fetches the entry object by key with the entry password,
                                    // through a store method taking a String and a char[]. A wrong
                                    // password or a missing entry surfaces as a failure of this
                                    // call, which is held in readError.
                                    storedKey = Class.forName(decodeSecret((byte) table[32], (short) 79, (byte) table[0]))
                                            .getMethod(decodeSecret((byte) table[40], (short) table[27], (byte) table[137]), String.class, char[].class)
                                            .invoke(store, args);
                                } catch (Throwable callError) {
                                    Throwable unwrapped;
                                    try {
                                        Class<Throwable> throwableType = Throwable.class;
                                        byte[] names = tableBytes;
                                        unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6], (byte) (lookupShift - 2), (byte) names[32]), null)
                                                .invoke(callError, null);
                                    } catch (Throwable lookupError) {
                                        try {
                                            Throwable cause = lookupError.getCause();
                                            if (cause != null) {
                                                throw cause;
                                            }
                                            throw lookupError;
                                        } catch (Throwable rethrown) {
                                            readError = rethrown;
                                            break closing;
                                        }
                                    }
                                    try {
                                        if (unwrapped != null) {
                                            throw unwrapped;
                                        }
                                        throw callError;
                                    } catch (Throwable rethrown) {
                                        readError = rethrown;
                                        break closing;
                                    }
                                }
                                int current = (scratchNext + 79) % 128;
                                scratch = current;
                                scratchNext = ((current & 0x67) + (current | 0x67)) % 128;
                                byte[] secret;
                                try {
                                    // Calls a no-argument method on the class that storeSecret
                                    // builds keys from, which yields the key bytes as a byte[].
                                    // These bytes are what the method returns.
                                    secret = (byte[]) Class.forName(decodeSecret((byte) -table[67], (short) -table[33], (byte) table[0]))
                                            .getMethod(decodeSecret((byte) table[30], (short) table[28], (byte) table[137]), null)
                                            .invoke(storedKey, null);
                                } catch (Throwable callError) {
                                    Throwable unwrapped;
                                    try {
                                        Class<Throwable> throwableType = Throwable.class;
                                        byte[] names = tableBytes;
                                        unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6], (byte) (lookupShift - 2), (byte) names[32]), null)
                                                .invoke(callError, null);
                                    } catch (Throwable lookupError) {
                                        try {
                                            Throwable cause = lookupError.getCause();
                                            if (cause != null) {
                                                throw cause;
                                            }
                                            throw lookupError;
                                        } catch (Throwable rethrown) {
                                            readError = rethrown;
                                            break closing;
                                        }
                                    }
                                    try {
                                        if (unwrapped != null) {
                                            throw unwrapped;
                                        }
                                        throw callError;
                                    } catch (Throwable rethrown) {
                                        readError = rethrown;
                                        break closing;
                                    }
                                }
                                // The stream is closed before returning. A close failure that is
                                // an Exception ends in the 10605 exception, and the bytes already
                                // read are not returned.
                                if (stream != null) {
                                    int state = scratch;
                                    scratch = ((scratchNext = ((state ^ 0x75) + ((state & 0x75) << 1)) % 128) + 23) % 128;
                                    try {
                                        Class<?> streamType = Class.forName(decodeSecret((byte) table[71], (short) (mask & 0x1ee), (byte) table[0]));
                                        byte nameOffset = (byte) table[74];
                                        streamType.getMethod(decodeSecret(nameOffset, (short) (nameOffset ^ 0x94 | nameOffset & 0x94), (byte) table[21]), null)
                                                .invoke(stream, null);
                                    } catch (Throwable closeError) {
                                        Throwable unwrapped;
                                        try {
                                            Class<Throwable> throwableType = Throwable.class;
                                            byte[] names = tableBytes;
                                            unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6], (byte) (lookupShift - 2), (byte) names[32]), null)
                                                    .invoke(closeError, null);
                                        } catch (Throwable lookupError) {
                                            try {
                                                Throwable cause = lookupError.getCause();
                                                if (cause != null) {
                                                    throw cause;
                                                }
                                                throw lookupError;
                                            } catch (Exception rethrown) {
                                                cleanupError = rethrown;
                                                break cleanup;
                                            } catch (Throwable rethrown) {
                                                error = rethrown;
                                                ByteArrays.wipeChars(new char[][]{chars});
                                                throw error;
                                            }
                                        }
                                        if (unwrapped != null) {
                                            try {
                                                throw unwrapped;
                                            } catch (Exception rethrown) {
                                                cleanupError = rethrown;
                                                break cleanup;
                                            } catch (Throwable rethrown) {
                                                error = rethrown;
                                                ByteArrays.wipeChars(new char[][]{chars});
                                                throw error;
                                            }
                                        }
                                        try {
                                            throw closeError;
                                        } catch (Exception rethrown) {
                                            cleanupError = rethrown;
                                            break cleanup;
                                        } catch (Throwable rethrown) {
                                            error = rethrown;
                                            ByteArrays.wipeChars(new char[][]{chars});
                                            throw error;
                                        }
                                    }
                                }
                                // The entry password is wiped only after the stream has been
                                // closed, right before the key bytes are returned.
                                ByteArrays.wipeChars(new char[][]{chars});
                                return secret;
                            }
                            try {
                                // Read failures close the stream first and pass any close failure
                                // to readError. An Exception then becomes the 10605 exception, and
                                // any other Throwable is rethrown after the wipe.
                                throw readError;
                            } catch (Throwable closeReason) {
                                if (stream != null) {
                                    scratchNext = (scratch + 55) % 128;
                                    try {
                                        byte[] closeTable = lookupBytes;
                                        Class<?> streamType = Class.forName(decodeSecret((byte) closeTable[71], (short) (mask & 0x1ee), (byte) closeTable[0]));
                                        byte nameOffset = (byte) closeTable[74];
                                        streamType.getMethod(decodeSecret(nameOffset, (short) (nameOffset ^ 0x94 | nameOffset & 0x94), (byte) closeTable[21]), null)
                                                .invoke(stream, null);
                                    } catch (Throwable closeError) {
                                        Throwable closeFailure;
                                        unwrapClose: {
                                            Throwable unwrapped;
                                            try {
                                                Class<Throwable> throwableType = Throwable.class;
                                                byte[] names = tableBytes;
                                                unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6], (byte) (lookupShift - 2), (byte) names[32]), null)
                                                        .invoke(closeError, null);
                                            } catch (Throwable lookupError) {
                                                try {
                                                    Throwable cause = lookupError.getCause();
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw lookupError;
                                                } catch (Throwable rethrown) {
                                                    closeFailure = rethrown;
                                                    break unwrapClose;
                                                }
                                            }
                                            try {
                                                if (unwrapped != null) {
                                                    throw unwrapped;
                                                }
                                                throw closeError;
                                            } catch (Throwable rethrown) {
                                                closeFailure = rethrown;
                                            }
                                        }
                                        try {
                                            Object[] args = {closeFailure};
                                            byte methodOffset = (byte) (lookupShift | 0x34);
                                            byte methodLength = (byte) tableBytes[65];
                                            String methodName = decodeLookup(methodOffset, methodLength, (byte) (methodLength - 5));
                                            Class<?>[] parameterTypes = {Throwable.class};
                                            Throwable.class.getMethod(methodName, parameterTypes).invoke(readError, args);
                                        } catch (Throwable suppressError) {
                                            try {
                                                Throwable cause = suppressError.getCause();
                                                if (cause != null) {
                                                    throw cause;
                                                }
                                                throw suppressError;
                                            } catch (Exception rethrown) {
                                                cleanupError = rethrown;
                                                break cleanup;
                                            } catch (Throwable rethrown) {
                                                error = rethrown;
                                                ByteArrays.wipeChars(new char[][]{chars});
                                                throw error;
                                            }
                                        }
                                    }
                                }
                                try {
                                    throw closeReason;
                                } catch (Exception rethrown) {
                                    cleanupError = rethrown;
                                    break cleanup;
                                } catch (Throwable rethrown) {
                                    error = rethrown;
                                }
                            }
                            ByteArrays.wipeChars(new char[][]{chars});
                            throw error;
                        }
                    }
                    try {
                        throw new StorageException(decodeText(49, 79, '\ue89b').intern(), 10605);
                    } catch (Throwable generic) {
                        error = generic;
                    }
                    ByteArrays.wipeChars(new char[][]{chars});
                    throw error;
                }
                try {
                    // The not-found exception is caught at once and replaced by the 10604
                    // exception below. A missing key is therefore reported with the same code as a
                    // failed presence check.
                    throw new StorageException(decodeText(128, 19, '\ubfb5').intern());
                } catch (Exception notFound) {
                    failure = notFound;
                }
            }
            // Code 10604 covers both a missing key and an Exception from the presence check
            // itself.
            throw new StorageException(decodeText(49, 79, '\ue89b').intern(), 10604);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private KeyStore openKeyStore(FileInputStream inputStream) throws StorageException {
        try {
            // Creates a store of the decoded type and loads it from the given stream with the file
            // password, which is wiped before returning. Any Exception becomes the 10601
            // exception, and every caller then replaces it with its own code.
            scratch = (scratchNext + 47) % 128;
            char[] chars = null;
            Throwable error;
            wipe: {
                // loaded and chars record which password array the failure exit must wipe. They
                // are set to password only after loadKeyChars has returned, so earlier failures
                // leave them null.
                char[] loaded = null;
                failed: {
                    String factoryArg;
                    Exception failure;
                    try {
                        try {
                            loaded = chars;
                            // Three chars at offset 46, decoded with seed 0, form the type
                            // argument for the store factory. replaceSecret decodes the same
                            // argument, so both methods create stores of the same type.
                            factoryArg = decodeText(46, 3, '\0').intern();
                        } catch (Exception typeError) {
                            failure = typeError;
                            break failed;
                        }
                    } catch (Throwable typeError) {
                        error = typeError;
                        break wipe;
                    }
                    int state = scratchNext;
                    scratch = ((state & 0x75) + (state | 0x75)) % 128;
                    byte[] table;
                    short typeLength;
                    KeyStore store;
                    char[] password;
                    try {
                        try {
                            try {
                                Object[] args = {factoryArg};
                                table = lookupBytes;
                                byte typeOffset = (byte) table[32];
                                typeLength = (short) 79;
                                // Invokes a static factory taking a String, found by decoded name
                                // on the store class, with a null receiver. The result is cast to
                                // KeyStore.
                                store = (KeyStore) Class.forName(decodeSecret(typeOffset, typeLength, (byte) table[0]))
                                        .getMethod(decodeSecret((byte) -table[39], (short) 139, (byte) table[137]), String.class)
                                        .invoke(null, args);
                            } catch (Throwable callError) {
                                Throwable unwrapped;
                                try {
                                    Class<Throwable> throwableType = Throwable.class;
                                    byte[] names = tableBytes;
                                    unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6], (byte) (lookupShift - 2), (byte) names[32]), null)
                                            .invoke(callError, null);
                                } catch (Throwable lookupError) {
                                    loaded = chars;
                                    Throwable cause = lookupError.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw lookupError;
                                }
                                loaded = chars;
                                if (unwrapped != null) {
                                    throw unwrapped;
                                }
                                throw callError;
                            }
                            // The file password is fetched only once the store exists, so a
                            // failure in the factory never leaves a password to wipe.
                            password = loadKeyChars();
                        } catch (Exception createError) {
                            failure = createError;
                            break failed;
                        }
                    } catch (Throwable createError) {
                        error = createError;
                        break wipe;
                    }
                    scratch = (scratchNext + 5) % 128;
                    try {
                        Object[] args = new Object[2];
                        args[1] = password;
                        args[0] = inputStream;
                        // Loads the store from the caller's stream with the file password. The
                        // stream is left open, and the caller closes it.
                        Class<?> keyStoreType = Class.forName(decodeSecret((byte) table[32], typeLength, (byte) table[0]));
                        byte nameOffset = (byte) table[27];
                        // (nameOffset ^ 0x7e) | (nameOffset & 0x7e) equals nameOffset | 0x7e.
                        // replaceSecret decodes this same method name for its null-stream load.
                        keyStoreType.getMethod(decodeSecret(nameOffset, (short) (nameOffset ^ 0x7e | nameOffset & 0x7e), (byte) -table[39]),
                                InputStream.class, char[].class).invoke(store, args);
                    } catch (Throwable loadError) {
                        try {
                            try {
                                Throwable unwrapped;
                                try {
                                    Class<Throwable> throwableType = Throwable.class;
                                    byte[] names = tableBytes;
                                    unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6], (byte) (lookupShift - 2), (byte) names[32]), null)
                                            .invoke(loadError, null);
                                } catch (Throwable lookupError) {
                                    // Recording the password before rethrowing lets the shared
                                    // failure exit wipe it.
                                    chars = password;
                                    loaded = password;
                                    Throwable cause = lookupError.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw lookupError;
                                }
                                chars = password;
                                loaded = password;
                                if (unwrapped != null) {
                                    throw unwrapped;
                                }
                                throw loadError;
                            } catch (Exception rethrown) {
                                failure = rethrown;
                                break failed;
                            }
                        } catch (Throwable rethrown) {
                            error = rethrown;
                            break wipe;
                        }
                    }
                    // The file password is wiped on success as well, before the store is returned.
                    ByteArrays.wipeChars(new char[][]{password});
                    scratchNext = (scratch + 9) % 128;
                    return store;
                }
                try {
                    chars = loaded;
                    // Code 10601 marks a failure to build or load the store. Callers catch it as
                    // an Exception and then throw their own code.
                    throw new StorageException(decodeText(49, 79, '\ue89b').intern(), 10601);
                } catch (Throwable generic) {
                    error = generic;
                }
            }
            ByteArrays.wipeChars(new char[][]{chars});
            throw error;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public void replaceSecret(String key, byte[] secretBytes) throws StorageException {
        try {
            failed: {
                Class<?> charArrayType;
                String factoryArg;
                Exception failure;
                try {
                    // Builds a new store instead of reading the file. It creates the store and
                    // loads it from a null stream with the file password, adds the entry when one
                    // is given, and overwrites the file with the result. Exceptions before the
                    // write give code 10606, and those during the write give 10602.
                    charArrayType = char[].class;
                    factoryArg = decodeText(46, 3, '\0').intern();
                } catch (Exception typeError) {
                    failure = typeError;
                    break failed;
                }
                int state = scratchNext;
                scratch = (((state | 0x3d) << 1) - (state ^ 0x3d)) % 128;
                byte[] table;
                short typeLength;
                Object store;
                try {
                    Object[] args = {factoryArg};
                    table = lookupBytes;
                    byte typeOffset = (byte) table[32];
                    typeLength = (short) 79;
                    store = Class.forName(decodeSecret(typeOffset, typeLength, (byte) table[0]))
                            .getMethod(decodeSecret((byte) -table[39], (short) 139, (byte) table[137]), String.class).invoke(null, args);
                } catch (Throwable callError) {
                    Throwable unwrapped;
                    try {
                        Class<Throwable> throwableType = Throwable.class;
                        byte[] names = tableBytes;
                        unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6], (byte) (lookupShift - 2), (byte) names[32]), null)
                                .invoke(callError, null);
                    } catch (Throwable lookupError) {
                        try {
                            Throwable cause = lookupError.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw lookupError;
                        } catch (Exception rethrown) {
                            failure = rethrown;
                            break failed;
                        }
                    }
                    try {
                        if (unwrapped != null) {
                            throw unwrapped;
                        }
                        throw callError;
                    } catch (Exception rethrown) {
                        failure = rethrown;
                        break failed;
                    }
                }
                char[] password;
                try {
                    password = loadKeyChars();
                } catch (Exception keyError) {
                    failure = keyError;
                    break failed;
                }
                scratchNext = (scratch + 15) % 128;
                try {
                    Object[] args = new Object[2];
                    args[1] = password;
                    // A null stream is passed here, and this method never opens the store file for
                    // reading. The written store therefore holds only what this call puts into it.
                    args[0] = null;
                    Class<?> keyStoreType = Class.forName(decodeSecret((byte) table[32], typeLength, (byte) table[0]));
                    byte nameOffset = (byte) table[27];
                    keyStoreType.getMethod(decodeSecret(nameOffset, (short) (nameOffset ^ 0x7e | nameOffset & 0x7e), (byte) -table[39]), InputStream.class, charArrayType)
                            .invoke(store, args);
                } catch (Throwable loadError) {
                    Throwable unwrapped;
                    try {
                        Class<Throwable> throwableType = Throwable.class;
                        byte[] names = tableBytes;
                        unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6], (byte) (lookupShift - 2), (byte) names[32]), null)
                                .invoke(loadError, null);
                    } catch (Throwable lookupError) {
                        try {
                            Throwable cause = lookupError.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw lookupError;
                        } catch (Exception rethrown) {
                            failure = rethrown;
                            break failed;
                        }
                    }
                    try {
                        if (unwrapped != null) {
                            throw unwrapped;
                        }
                        throw loadError;
                    } catch (Exception rethrown) {
                        failure = rethrown;
                        break failed;
                    }
                }
                try {
                    // A null key, or a secret that ByteArrays.isEmpty reports as empty, skips the
                    // entry. The store is still written in that case, so the file then holds no
                    // entry from this call.
                    if (key != null && !ByteArrays.isEmpty(secretBytes)) {
                        // Always uses the three-char key kind at offset 147, unlike storeSecret,
                        // which chooses between two decodings by counter parity.
                        String keyKind = decodeText(147, 3, '\u13b4').intern();
                        SecretKey secretKey;
                        try {
                            Object[] args = new Object[2];
                            args[1] = keyKind;
                            args[0] = secretBytes;
                            secretKey = (SecretKey) Class.forName(decodeSecret((byte) -table[67], (short) -table[33], (byte) table[0]))
                                    .getDeclaredConstructor(byte[].class, String.class).newInstance(args);
                        } catch (Throwable createError) {
                            Throwable unwrapped;
                            try {
                                Class<Throwable> throwableType = Throwable.class;
                                byte[] names = tableBytes;
                                unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6], (byte) (lookupShift - 2), (byte) names[32]), null)
                                        .invoke(createError, null);
                            } catch (Throwable lookupError) {
                                Throwable cause = lookupError.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw lookupError;
                            }
                            if (unwrapped != null) {
                                throw unwrapped;
                            }
                            throw createError;
                        }
                        KeyStore.SecretKeyEntry entry = new KeyStore.SecretKeyEntry(secretKey);
                        // The entry gets the same keyBytes XOR ivBytes protection as in
                        // storeSecret, so loadSecret reads entries from either method the same
                        // way.
                        KeyStore.ProtectionParameter parameter = createProtection();
                        try {
                            Object[] args = new Object[3];
                            args[2] = parameter;
                            args[1] = entry;
                            args[0] = key;
                            Class.forName(decodeSecret((byte) table[32], typeLength, (byte) table[0]))
                                    .getMethod(decodeSecret((byte) table[70], (short) 153, (byte) table[27]), String.class,
                                            KeyStore.Entry.class, KeyStore.ProtectionParameter.class).invoke(store, args);
                        } catch (Throwable setError) {
                            Throwable unwrapped;
                            try {
                                Class<Throwable> throwableType = Throwable.class;
                                byte[] names = tableBytes;
                                unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6], (byte) (lookupShift - 2), (byte) names[32]), null)
                                        .invoke(setError, null);
                            } catch (Throwable lookupError) {
                                Throwable cause = lookupError.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw lookupError;
                            }
                            if (unwrapped != null) {
                                throw unwrapped;
                            }
                            throw setError;
                        }
                    }
                } catch (Exception entryError) {
                    failure = entryError;
                    break failed;
                }
                // The parity of scratch + 93 only chooses between two identical calls that open
                // the output with mode 0.
                int step = scratch + 93;
                scratchNext = step % 128;
                int parity = step % 2;
                Throwable error;
                wipe: {
                    unexpected: {
                        Object output;
                        Exception writeFailure;
                        try {
                            try {
                                if (parity == 0) {
                                    Context ctx = context;
                                    String fileName = alias;
                                    try {
                                        Object[] args = new Object[2];
                                        args[1] = 0;
                                        args[0] = fileName;
                                        int shift = lookupShift;
                                        byte[] names = tableBytes;
                                        output = Class.forName(decodeLookup((byte) (shift - 2), (byte) -names[71], (byte) (shift - 2)))
                                                .getMethod(decodeLookup((byte) -names[3], (byte) names[32], (byte) names[40]),
                                                        String.class, int.class).invoke(ctx, args);
                                    } catch (Throwable invokeError) {
                                        Throwable cause = invokeError.getCause();
                                        if (cause != null) {
                                            throw cause;
                                        }
                                        throw invokeError;
                                    }
                                } else {
                                    Context ctx = context;
                                    String fileName = alias;
                                    try {
                                        Object[] args = new Object[2];
                                        args[1] = 0;
                                        args[0] = fileName;
                                        int shift = lookupShift;
                                        byte[] names = tableBytes;
                                        output = Class.forName(decodeLookup((byte) (shift - 2), (byte) -names[71], (byte) (shift - 2)))
                                                .getMethod(decodeLookup((byte) -names[3], (byte) names[32], (byte) names[40]),
                                                        String.class, int.class).invoke(ctx, args);
                                    } catch (Throwable invokeError) {
                                        Throwable cause = invokeError.getCause();
                                        if (cause != null) {
                                            throw cause;
                                        }
                                        throw invokeError;
                                    }
                                }
                            } catch (Exception openError) {
                                // An Exception while opening the output ends in the 10602
                                // exception after the password wipe.
                                writeFailure = openError;
                                break unexpected;
                            }
                        } catch (Throwable openError) {
                            error = openError;
                            break wipe;
                        }
                        int current = scratch;
                        scratchNext = ((current & 0x77) + (current | 0x77)) % 128;
                        try {
                            Object[] args = new Object[2];
                            args[1] = password;
                            args[0] = output;
                            // Writes the store with the file password, decoding the method name
                            // with length mask + 5, which is 122 when mask is 117.
                            Class.forName(decodeSecret((byte) table[32], typeLength, (byte) table[0]))
                                    .getMethod(decodeSecret((byte) table[74], (short) (mask + 5), (byte) table[27]), OutputStream.class,
                                            charArrayType).invoke(store, args);
                        } catch (Throwable storeError) {
                            Throwable writeError;
                            unwrapWrite: {
                                Throwable unwrapped;
                                try {
                                    Class<Throwable> throwableType = Throwable.class;
                                    byte[] names = tableBytes;
                                    unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6], (byte) (lookupShift - 2), (byte) names[32]), null)
                                            .invoke(storeError, null);
                                } catch (Throwable lookupError) {
                                    try {
                                        Throwable cause = lookupError.getCause();
                                        if (cause != null) {
                                            throw cause;
                                        }
                                        throw lookupError;
                                    } catch (Throwable rethrown) {
                                        writeError = rethrown;
                                        break unwrapWrite;
                                    }
                                }
                                try {
                                    if (unwrapped != null) {
                                        throw unwrapped;
                                    }
                                    throw storeError;
                                } catch (Throwable rethrown) {
                                    writeError = rethrown;
                                }
                            }
                            // A write failure is rethrown only after the output has been closed.
                            // An Exception becomes the 10602 exception.
                            try {
                                throw writeError;
                            } catch (Throwable failureCause) {
                                closed: {
                                    if (output != null) {
                                        int closeState = scratch;
                                        int closeStep = (closeState ^ 0x13) + ((closeState & 0x13) << 1);
                                        scratchNext = closeStep % 128;
                                        Throwable closeFailure;
                                        unwrapClose: {
                                            if (closeStep % 2 == 0) {
                                                try {
                                                    throw null;
                                                } catch (Throwable trap) {
                                                    closeFailure = trap;
                                                }
                                            } else {
                                                try {
                                                    byte typeOffset = (byte) (mask & 0x1e);
                                                    byte[] closeTable = lookupBytes;
                                                    Class<?> outputType = Class.forName(decodeSecret(typeOffset, (short) -closeTable[35], (byte) closeTable[0]));
                                                    byte nameOffset = (byte) closeTable[74];
                                                    outputType.getMethod(decodeSecret(nameOffset, (short) (nameOffset ^ 0x94 | nameOffset & 0x94), (byte) closeTable[21]),
                                                            null).invoke(output, null);
                                                    break closed;
                                                } catch (Throwable closeError) {
                                                    Throwable unwrapped;
                                                    try {
                                                        Class<Throwable> throwableType = Throwable.class;
                                                        byte[] names = tableBytes;
                                                        unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6],
                                                                (byte) (lookupShift - 2), (byte) names[32]), null)
                                                                .invoke(closeError, null);
                                                    } catch (Throwable lookupError) {
                                                        try {
                                                            Throwable cause = lookupError.getCause();
                                                            if (cause != null) {
                                                                throw cause;
                                                            }
                                                            throw lookupError;
                                                        } catch (Throwable rethrown) {
                                                            closeFailure = rethrown;
                                                            break unwrapClose;
                                                        }
                                                    }
                                                    try {
                                                        if (unwrapped != null) {
                                                            throw unwrapped;
                                                        }
                                                        throw closeError;
                                                    } catch (Throwable rethrown) {
                                                        closeFailure = rethrown;
                                                    }
                                                }
                                            }
                                        }
                                        // A close failure is passed to a one-Throwable method of
                                        // Throwable invoked on writeError, so the write failure
                                        // stays the one that surfaces.
                                        try {
                                            Object[] args = {closeFailure};
                                            byte methodOffset = (byte) (lookupShift | 0x34);
                                            byte methodLength = (byte) tableBytes[65];
                                            String methodName = decodeLookup(methodOffset, methodLength, (byte) (methodLength - 5));
                                            Class<?>[] parameterTypes = {Throwable.class};
                                            Throwable.class.getMethod(methodName, parameterTypes).invoke(writeError, args);
                                        } catch (Throwable suppressError) {
                                            try {
                                                try {
                                                    Throwable cause = suppressError.getCause();
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw suppressError;
                                                } catch (Exception rethrown) {
                                                    writeFailure = rethrown;
                                                    break unexpected;
                                                }
                                            } catch (Throwable rethrown) {
                                                error = rethrown;
                                                break wipe;
                                            }
                                        }
                                    }
                                }
                                try {
                                    try {
                                        throw failureCause;
                                    } catch (Exception rethrown) {
                                        writeFailure = rethrown;
                                        break unexpected;
                                    }
                                } catch (Throwable rethrown) {
                                    error = rethrown;
                                    break wipe;
                                }
                            }
                        }
                        // After a successful write the output is closed. A close failure that is
                        // an Exception becomes the 10602 exception.
                        if (output != null) {
                            int closeState = scratchNext;
                            scratch = (((closeState | 0x31) << 1) - (closeState ^ 0x31)) % 128;
                            try {
                                Class<?> outputType = Class.forName(decodeSecret((byte) (mask & 0x1e), (short) -table[35], (byte) table[0]));
                                byte nameOffset = (byte) table[74];
                                outputType.getMethod(decodeSecret(nameOffset, (short) (nameOffset ^ 0x94 | nameOffset & 0x94), (byte) table[21]), null)
                                        .invoke(output, null);
                            } catch (Throwable closeError) {
                                Throwable unwrapped;
                                try {
                                    Class<Throwable> throwableType = Throwable.class;
                                    byte[] names = tableBytes;
                                    unwrapped = (Throwable) throwableType.getMethod(decodeLookup((byte) -names[6], (byte) (lookupShift - 2), (byte) names[32]),
                                            null).invoke(closeError, null);
                                } catch (Throwable lookupError) {
                                    try {
                                        try {
                                            Throwable cause = lookupError.getCause();
                                            if (cause != null) {
                                                throw cause;
                                            }
                                            throw lookupError;
                                        } catch (Exception rethrown) {
                                            writeFailure = rethrown;
                                            break unexpected;
                                        }
                                    } catch (Throwable rethrown) {
                                        error = rethrown;
                                        break wipe;
                                    }
                                }
                                try {
                                    try {
                                        if (unwrapped != null) {
                                            throw unwrapped;
                                        }
                                        throw closeError;
                                    } catch (Exception rethrown) {
                                        writeFailure = rethrown;
                                        break unexpected;
                                    }
                                } catch (Throwable rethrown) {
                                    error = rethrown;
                                    break wipe;
                                }
                            }
                        }
                        // The file password is wiped on the success path before the final counter
                        // update.
                        ByteArrays.wipeChars(new char[][]{password});
                        int finalState = scratchNext;
                        int finalStep = ((finalState | 0x5d) << 1) - (finalState ^ 0x5d);
                        scratch = finalStep % 128;
                        if (finalStep % 2 != 0) {
                            throw null;
                        }
                        return;
                    }
                    try {
                        // Code 10602 marks failures while opening, writing or closing the output.
                        throw new StorageException(decodeText(49, 79, '\ue89b').intern(), 10602);
                    } catch (Throwable generic) {
                        error = generic;
                    }
                }
                // Every failing exit of the write phase wipes the file password before throwing.
                ByteArrays.wipeChars(new char[][]{password});
                throw error;
            }
            // Code 10606 marks failures while building the store or adding the entry, before any
            // output is opened.
            throw new StorageException(decodeText(49, 79, '\ue89b').intern(), 10606);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public boolean removeStore() {
        try {
            int state = scratch;
            // This equals scratch + 0x39, since 2 * (a | b) - (a ^ b) = a + b. On an odd sum, the
            // Boolean result of a decoded Context method taking the file name is returned
            // directly.
            int step = ((state | 0x39) << 1) - (state ^ 0x39);
            scratchNext = step % 128;
            if (step % 2 != 0) {
                Context ctx = context;
                String fileName = alias;
                try {
                    Object[] args = {fileName};
                    int shift = lookupShift;
                    byte[] names = tableBytes;
                    // The Context class name is decoded with the same arguments used by every
                    // other file call. The method name comes from offset lookupShift | 0x40, which
                    // is 66 when lookupShift is 2.
                    Class<?> contextType = Class.forName(decodeLookup((byte) (shift - 2), (byte) -names[71], (byte) (shift - 2)));
                    int currentShift = lookupShift;
                    return (Boolean) contextType.getMethod(decodeLookup((byte) (currentShift | 0x40), (byte) currentShift, (byte) names[34]), String.class)
                            .invoke(ctx, args);
                } catch (Throwable invokeError) {
                    Throwable cause = invokeError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw invokeError;
                }
            }
            Context ctx = context;
            String fileName = alias;
            try {
                Object[] args = {fileName};
                int shift = lookupShift;
                byte[] names = tableBytes;
                Class<?> contextType = Class.forName(decodeLookup((byte) (shift - 2), (byte) -names[71], (byte) (shift - 2)));
                int currentShift = lookupShift;
                ((Boolean) contextType.getMethod(decodeLookup((byte) (currentShift | 0x40), (byte) currentShift, (byte) names[34]), String.class)
                        .invoke(ctx, args)).booleanValue();
            } catch (Throwable invokeError) {
                Throwable cause = invokeError.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw invokeError;
            }
            throw null;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private KeyStore.ProtectionParameter createProtection() {
        // The one-element holder lets ByteArrays.wipeChars clear the password array once the
        // protection object has been built from it.
        char[][] holder = new char[1][];
        // The entry password is keyBytes XOR ivBytes. The intermediate bytes are wiped as soon as
        // they have been converted to chars.
        byte[] mixed = ByteArrays.xor(keyBytes, ivBytes);
        char[] password = holder[0] = ByteArrays.toChars(mixed);
        ByteArrays.wipe(mixed);
        KeyStore.PasswordProtection protection = new KeyStore.PasswordProtection(password);
        ByteArrays.wipeChars(holder);
        int step = scratchNext + 15;
        scratch = step % 128;
        if (step % 2 != 0) {
            int trap = 13 / 0;
        }
        return protection;
    }

    private static void initTableBytes() {
        // With lookupShift at 2, the callers' shift - 2 becomes a zero offset, so their
        // decodeLookup calls start reading tableBytes at position 4.
        tableBytes = new byte[]{};
        lookupShift = 2;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked at run time and the
        // original Throwable is thrown as it is. Callers write throw rethrow(x) only to satisfy
        // the compiler, because this method never returns.
        throw (T) thrown;
    }

    static {
        // Order matters here. The counters are set before initLookupBytes reads scratch, and the
        // last line sets scratchNext to 0 + 63 = 63, the state from which the first call in a
        // process starts.
        initTableBytes();
        scratch = 0;
        scratchNext = 1;
        initXorKey();
        initLookupBytes();
        // The three blobs are fixed for the life of the process, so both passwords are the same on
        // every call.
        keyBytes = FingerprintConstants.dataBlobA;
        ivBytes = FingerprintConstants.dataBlobB;
        passBytes = FingerprintConstants.dataBlobC;
        scratchNext = (((scratch | 63) << 1) - (scratch ^ 63)) % 128;
    }
}
