/*
 * Derives several keys for one backing store and keeps each one masked in memory: cipherText is a
 * hash permuted by ivBytes, payloadBytes is a stretched provider or keystore key permuted by
 * macBytes, and sessionKey is XORed with tagBytes. loadFrom or loadFromSecret must run first,
 * because loadKeyBlob sets the 64-byte keyBuffer whose 16-byte slices salt every derivation. The
 * public crypt methods rebuild unmasked copies through getPayload, getSessionIv and getSessionKey,
 * run layered BlockCipher calls and then wipe the copies. verifySignature rewraps the stored
 * record under a new password, and clearKeys and reset drop the keys. Two static counters advance
 * throughout, and their parity picks branches.
 */
package util.crypto3;

import android.content.Context;

import java.nio.ByteBuffer;

import util.cipher.BlockCipher;
import util.cipher.CipherFacade;
import util.codec3.ByteArrays;
import util.codec3.Guard;
import util.sdk.core.keys.ByteArrayProvider;
import util.sdk.core.keys.KeyDescriptor;
import util.keystore3.BuilderOption;
import util.keystore3.ContextHolder;
import util.keystore3.Options;
import util.keystore3.StorageException;
import util.crypto.provider.DeviceIdProvider;
import util.crypto.provider.KeyStore2;

/**
 * The tables, the decoded-string sources and the two parity counters are static, so every instance
 * shares them. The masked keys, their masks and backingStore are instance fields, so two instances
 * opened on different files share counter state but keep their derived keys apart.
 */
class SecureKeyStore {

    /**
     * Filled by loadCharTable and read only by decodeString, at offset plus index. The offset and
     * length pairs that callers pass tile it end to end: 0+72, 72+26, 98+40, 138+39, 177+31,
     * 208+39, 247+24, 271+39, 310+46, 356+24, 380+16, 396+47 and 443+79. The last pair ends
     * exactly at 522, so a new message range needs the table to grow.
     */
    private static char[] charTable;
    /**
     * Byte table read by decodeTag. Callers also take single bytes from it at indexes 7, 8, 13, 19
     * and 38 and pass them as decodeTag's start, count and base arguments. Those entries and every
     * name decoded from them therefore depend on each other.
     */
    private static byte[] keyMaterial = null;
    /**
     * Multiplier used by decodeString. On its even path, each char is XORed with index * seed,
     * which is computed as a long and cut to its low 16 bits by the char cast. loadCharTable sets
     * it in the same call that fills charTable.
     */
    private static long seed;
    private static int tableOffset;
    private static int tableLength;
    /**
     * Byte table read by decodeName. Callers also take single bytes from it at indexes 9, 10, 11,
     * 18, 26, 33, 54 and 60 and pass them as decodeName's base, start and count. Moving any entry
     * changes every class and method name resolved from it.
     */
    private static byte[] lookupTable = null;
    // Counters whose parity decides the guarded branches below.
    private static int stateCursor;
    /**
     * Each update sets one counter from the other plus a constant, modulo 128, often written with
     * bitwise identities: ((a|b)<<1)-(a^b), (a^b)+((a&b)<<1) and (a&b)+(a|b) all equal a+b. For
     * a=5 and b=0x17, the first form gives (23<<1)-18 = 28 = 5+23. Parity checks read the
     * unreduced sums, so changing any constant can send a call down a different branch, and some
     * of those branches throw.
     */
    private static int stateNext;
    /**
     * saltA to saltF are used in pairs as xorWithMask's mask and pad: A and B in
     * generateSessionKey, C and D in applyKey, E and F in fetchKeyMaterial. Each pair contributes
     * mask.length leading bytes, and the pad is indexed by the same positions as its mask.
     */
    private static final byte[] saltA;
    private static final byte[] saltB;
    private static final byte[] saltC;
    private static final byte[] saltD;
    private static final byte[] saltE;
    private static final byte[] saltF;
    /**
     * Turned into a String with the platform default charset. It is the alias under which
     * loadKeyBlob and verifySignature read and write the key record in backingStore.
     */
    private static final byte[] storeTag;
    /**
     * defaultKey, primaryKey and secondaryKey come from FingerprintConstants and act as fixed
     * inputs. defaultKey is the key tag for generateSessionKey, primaryKey is the secret for
     * applyKey, and secondaryKey is the secret for fetchKeyMaterial.
     */
    private static final byte[] defaultKey;
    private static final byte[] primaryKey;
    private static final byte[] secondaryKey;
    /**
     * Random mask of sessionKey's length, set by generateSessionKey. getIvBytes XORs it back into
     * a copy of sessionKey to recover the usable key.
     */
    private byte[] tagBytes;
    /**
     * Mask built by ByteArrays.fillWithIndices followed by shuffleBytes and sized to payloadBytes.
     * It is set in applyKey, and decryptSessionKey passes it to ByteArrays.unpermute to recover
     * the key.
     */
    private byte[] macBytes;
    /**
     * Same kind of shuffled index mask, sized to cipherText. It is set in fetchKeyMaterial and
     * undone by decryptPayload.
     */
    private byte[] ivBytes;
    /**
     * The 64 bytes that lead the stored record: random when loadKeyBlob creates the record,
     * otherwise copied from the record's first 64 bytes. Its 16-byte slices at offsets 0, 16, 32
     * and 48 feed processBlocksWithKey, generateSessionKey, applyKey and fetchKeyMaterial as
     * salts.
     */
    private byte[] keyBuffer;
    /**
     * Result of CipherFacade.process with 256 as the last argument, held XORed with tagBytes.
     * getIvBytes returns the unmasked copy, which is the innermost key of every layered call.
     */
    private byte[] sessionKey;
    /**
     * Hash produced by fetchKeyMaterial, held permuted by ivBytes. decryptPayload unpermutes it,
     * and the result serves as the outer key of the three-layer scheme.
     */
    private byte[] cipherText;
    /**
     * Output of applyKey, held permuted by macBytes. decryptSessionKey recovers it as the middle
     * key, the one finalizeBlockKey and unwrapBlock use with a zero IV.
     */
    private byte[] payloadBytes;
    /**
     * Holds the key record under storeTag's alias. The constructor opens it, and reset removes it.
     */
    private SecureStore backingStore;

    static {
        // Runs once on class load. initBuffers sets keyMaterial, which the reflective error
        // handlers read. The counters are reset to 0 and 1 before initLookupTable advances them,
        // and the salts and fixed keys are assigned last. An exception thrown here fails class
        // initialisation, and every later use of the class fails with it.
        initBuffers();
        stateCursor = 0;
        stateNext = 1;
        loadCharTable();
        initLookupTable();
        saltA = new byte[]{};
        saltB = new byte[]{};
        saltC = new byte[]{};
        saltD = new byte[]{};
        saltE = new byte[]{};
        saltF = new byte[]{};
        storeTag = new byte[]{};
        defaultKey = FingerprintConstants.dataBlobA;
        primaryKey = FingerprintConstants.dataBlobB;
        secondaryKey = FingerprintConstants.dataBlobC;
        // Worked trace: initLookupTable leaves stateCursor at (1+55)%128 = 56 and stateNext at
        // (56+87)%128 = 15. So i is 36, stateCursor becomes 36, and the even sum lets the
        // initializer finish without throwing.
        int i = stateNext + 21;
        stateCursor = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }

    /**
     * Opens the SecureStore for fileName; a StorageException from it reaches the caller. No keys
     * exist until loadFrom or loadFromSecret has run.
     */
    public SecureKeyStore(String fileName) throws StorageException {
        backingStore = new SecureStore(fileName);
    }

    /**
     * Rebuilds the outer key. The reflective call receives cipherText and a new buffer of the same
     * length. The value returned is ByteArrays.unpermute of cipherText with the ivBytes mask
     * stored by fetchKeyMaterial. Both fields must be set, so this works only between a load and
     * clearKeys.
     */
    private byte[] decryptPayload() {
        try {
            int i = (stateCursor + 57) % 128;
            stateNext = i;
            byte[] source = cipherText;
            byte[] copy = new byte[source.length];
            int length = source.length;
            // Counter steps: stateNext becomes (stateCursor+57)%128, then next =
            // (i^0x17)+((i&0x17)<<1) = i+23, and ((next|7)<<1)-(next^7) = next+7, each reduced
            // modulo 128. For example, stateCursor 10 gives 67, then 90, then 97.
            int next = ((i ^ 0x17) + ((i & 0x17) << 1)) % 128;
            stateCursor = next;
            stateNext = (((next | 7) << 1) - (next ^ 7)) % 128;
            try {
                // The arguments are laid out as source, 0, buffer, 0, length. They go to a static
                // method whose class and name are decoded from lookupTable bytes at run time and
                // whose parameter types are (Object, int, Object, int, int). The same
                // five-argument shape recurs throughout this class.
                Object[] args = new Object[5];
                args[4] = length;
                args[3] = 0;
                args[2] = copy;
                args[1] = 0;
                args[0] = source;
                byte[] table = lookupTable;
                byte classKey = table[11];
                Class<?> copyClass = Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey));
                String methodName = decodeName((byte) table[18], (byte) 40, (byte) -table[60]);
                Class[] types = new Class[5];
                types[0] = Object.class;
                Class<Integer> intType = int.class;
                types[1] = intType;
                types[2] = Object.class;
                types[3] = intType;
                types[4] = intType;
                copyClass.getMethod(methodName, types).invoke(null, args);
            } catch (Throwable error) {
                Throwable cause;
                try {
                    Class<Throwable> throwableClass = Throwable.class;
                    byte[] tagTable = keyMaterial;
                    cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]), null)
                            .invoke(error, null);
                } catch (Throwable lookupError) {
                    Throwable reason = lookupError.getCause();
                    if (reason != null) {
                        throw reason;
                    }
                    throw lookupError;
                }
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            return ByteArrays.unpermute(cipherText, ivBytes);
        } catch (Throwable undeclared) {
            // rethrow lets any Throwable, checked or not, leave this method even though the method
            // declares no checked exceptions.
            throw rethrow(undeclared);
        }
    }

    /**
     * Rebuilds the wrap key. payloadBytes is fed to the same reflective call, and the result is
     * ByteArrays.unpermute of payloadBytes with the macBytes mask set in applyKey. It fails unless
     * applyKey has run since the last clearKeys.
     */
    private byte[] decryptSessionKey() {
        try {
            int i = stateCursor + 37;
            int next = i % 128;
            stateNext = next;
            byte[] source;
            byte[] copy;
            int length;
            int offset;
            // The parity of stateCursor+37 only changes the offset passed at both offset
            // positions: 1 when the sum is even and 0 when it is odd. Source, buffer and length
            // are the same either way.
            if (i % 2 == 0) {
                source = payloadBytes;
                copy = new byte[source.length];
                length = source.length;
                offset = 1;
            } else {
                source = payloadBytes;
                copy = new byte[source.length];
                length = source.length;
                offset = 0;
            }
            // next grows by 119, then by 11 through the (x^0xb)+((x&0xb)<<1) identity. For
            // example, next 20 gives stateCursor (20+119)%128 = 11 and stateNext 22.
            next += 119;
            int state = next % 128;
            stateCursor = state;
            stateNext = ((state ^ 0xb) + ((state & 0xb) << 1)) % 128;
            try {
                Object[] args = new Object[5];
                args[4] = length;
                args[3] = offset;
                args[2] = copy;
                args[1] = offset;
                args[0] = source;
                byte[] table = lookupTable;
                byte classKey = table[11];
                Class<?> copyClass = Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey));
                String methodName = decodeName((byte) table[18], (byte) 40, (byte) -table[60]);
                Class[] types = new Class[5];
                types[0] = Object.class;
                Class<Integer> intType = int.class;
                types[1] = intType;
                types[2] = Object.class;
                types[3] = intType;
                types[4] = intType;
                copyClass.getMethod(methodName, types).invoke(null, args);
            } catch (Throwable error) {
                Throwable cause;
                try {
                    Class<Throwable> throwableClass = Throwable.class;
                    byte[] tagTable = keyMaterial;
                    cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]), null)
                            .invoke(error, null);
                } catch (Throwable lookupError) {
                    Throwable reason = lookupError.getCause();
                    if (reason != null) {
                        throw reason;
                    }
                    throw lookupError;
                }
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            return ByteArrays.unpermute(payloadBytes, macBytes);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Decodes a string from the character table.
    private static String decodeString(int offset, char key, int length) {
        // Builds length chars one at a time. stateNext is not changed inside the loop, so every
        // char of one call takes the same path. On the even path, char index is
        // charTable[offset+index] XOR index*seed XOR key, and index grows by one; with key '\0'
        // this reduces to the table char XOR index*seed. The odd path multiplies charTable[offset
        // << index] by index % seed, takes that modulo key, and jumps index by 94.
        int i = stateCursor + 117;
        stateNext = i % 128;
        int parity = i % 2;
        int index = 0;
        char[] chars = new char[length];
        while (index < length) {
            int next = stateNext + 43;
            stateCursor = next % 128;
            if (next % 2 != 0) {
                chars[index] = (char) (int) (charTable[offset << index] * (index % seed) % key);
                index += 94;
                continue;
            }
            chars[index] = (char) (int) (charTable[offset + index] ^ index * seed ^ key);
            index++;
        }
        return new String(chars);
    }

    /**
     * Called first from the static initializer. It sets keyMaterial, which decodeTag and every
     * reflective error handler read.
     */
    private static void initBuffers() {
        keyMaterial = new byte[]{};
        tableOffset = 22;
    }

    /**
     * Derives payloadBytes. The key's hash is stretched by CipherFacade.process with 100 and 128
     * against a salt built from the secret and keyBuffer bytes 32..47. The result is stored
     * permuted by a fresh macBytes mask. keyBuffer must already be set by loadKeyBlob.
     */
    private void applyKey(byte[] secret, ByteArrayProvider provider) throws StorageException {
        try {
            int i = stateNext;
            // next = ((i|0x77)<<1)-(i^0x77) = i+119. An odd sum ends the call here, so only an
            // even stateNext+119 reaches the key logic; stateNext 1, for example, gives 120.
            int next = ((i | 0x77) << 1) - (i ^ 0x77);
            stateCursor = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            byte[] key;
            // A provider's null or empty bytes are rejected with the message at charTable
            // 177..207. Keys from the keystore path are tested only by the check that follows.
            if (provider != null) {
                key = provider.getBytes();
                if (ByteArrays.isEmpty(key)) {
                    throw new StorageException(decodeString(177, '\0', 31).intern());
                }
            } else {
                // Without a provider, the key comes from KeyStore2.getInstance().getKey(). If that
                // key is empty, the next check rejects it with the message at charTable 208..246.
                key = KeyStore2.getInstance().getKey();
                stateNext = (stateCursor + 45) % 128;
            }
            if (ByteArrays.isEmpty(key)) {
                throw new StorageException(decodeString(208, '\0', 39).intern());
            }
            // The 16-byte salt comes from keyBuffer starting at offset 32, a slice distinct from
            // the offsets 0, 16 and 48 that the other derivations use.
            byte[] salt = new byte[16];
            byte[] buffer = keyBuffer;
            stateCursor = (stateNext + 105) % 128;
            try {
                Object[] args = new Object[5];
                args[4] = 16;
                args[3] = 0;
                args[2] = salt;
                args[1] = 32;
                args[0] = buffer;
                byte[] table = lookupTable;
                byte classKey = table[11];
                Class<?> copyClass = Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey));
                String methodName = decodeName((byte) table[18], (byte) 40, (byte) -table[60]);
                Class[] types = new Class[5];
                types[0] = Object.class;
                Class<Integer> intType = int.class;
                types[1] = intType;
                types[2] = Object.class;
                types[3] = intType;
                types[4] = intType;
                copyClass.getMethod(methodName, types).invoke(null, args);
            } catch (Throwable error) {
                Throwable cause;
                try {
                    Class<Throwable> throwableClass = Throwable.class;
                    byte[] tagTable = keyMaterial;
                    cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]), null)
                            .invoke(error, null);
                } catch (Throwable lookupError) {
                    Throwable reason = lookupError.getCause();
                    if (reason != null) {
                        throw reason;
                    }
                    throw lookupError;
                }
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            // mixed is (saltC XOR saltD), then salt, then secret. For example, a 4-byte mask, the
            // 16-byte salt and a 10-byte secret give 30 bytes.
            byte[] mixed = xorWithMask(salt, secret, saltC, saltD);
            try {
                // The argument order matches processBlocksWithKey's call: key material, salt, a
                // count (100 here) and 128. The key is hashed first rather than passed directly.
                payloadBytes = CipherFacade.process(CipherFacade.hash(key), mixed, 100, 128);
            } finally {
                // The finally block hands mixed, salt and key to ByteArrays.wipe even when process
                // throws. key may be the array the provider or KeyStore2 returned.
                ByteArrays.wipe(mixed, salt, key);
            }
            int state = stateCursor;
            stateNext = (((state | 0x17) << 1) - (state ^ 0x17)) % 128;
            // macBytes is built from index bytes that ByteArrays shuffles, sized to payloadBytes.
            // payloadBytes is then replaced by its permuted form, so the field never holds the
            // plain key between calls.
            byte[] mask = macBytes = ByteArrays.shuffleBytes(ByteArrays.fillWithIndices(new byte[payloadBytes.length]));
            payloadBytes = ByteArrays.permute(payloadBytes, mask);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Decodes a string from the lookup table.
    private static String decodeName(byte base, short start, int count) {
        // Produces 16 - count bytes. bytes[0] = 106 - base, and each later byte k is the previous
        // byte minus lookupTable[start+4+k] plus 3. For count 10 the loop writes 6 bytes and reads
        // table entries start+5 through start+9.
        byte[] table = lookupTable;
        int length = 16 - count;
        int index = start + 4;
        int value = 106 - base;
        byte[] bytes = new byte[length];
        int position;
        if (table == null) {
            int next = stateCursor + 83;
            stateNext = next % 128;
            if (next % 2 == 0) {
                int trap = 44 / 0;
            }
            value = index + -value + 3;
            position = 0;
        } else {
            position = 0;
        }
        // position and index advance together. The exit test follows each write, so exactly length
        // bytes are written and the table is read length-1 times.
        while (true) {
            int nextPosition = position + 1;
            index++;
            bytes[position] = (byte) value;
            if (nextPosition == length) {
                // String(byte[], int hibyte) puts each byte's unsigned value in the low 8 bits of
                // a char whose high byte is 0, so no charset is involved.
                String result = new String(bytes, 0);
                stateNext = (stateCursor + 25) % 128;
                return result;
            }
            value = value + -table[index] + 3;
            position = nextPosition;
        }
    }

    // Decodes a string from the key material table.
    private static String decodeTag(short start, int count, int base) {
        // Produces 23 - 3*count bytes. bytes[0] = base*6 + 97, and each later byte k adds
        // keyMaterial[33 - start + k - 1] minus 8 to the previous one. For count 2 it writes 17
        // bytes and reads entries 33-start through 48-start.
        byte[] table = keyMaterial;
        int scaled = count * 3;
        int index = 33 - start;
        int value = base * 6 + 97;
        byte[] bytes = new byte[23 - scaled];
        int last = 22 - scaled;
        int position;
        if (table == null) {
            position = 0;
            index++;
            value = value + last - 8;
        } else {
            position = 0;
        }
        // The exit test comes before the table read, so the final byte is written without
        // consuming another entry.
        while (true) {
            bytes[position] = (byte) value;
            if (position == last) {
                // Uses the same hibyte-0 String constructor as decodeName, giving one char per
                // byte.
                return new String(bytes, 0);
            }
            position++;
            byte step = table[index];
            index++;
            value = value + step - 8;
        }
    }

    /**
     * Encodes the embedded string as ISO-8859-1 bytes, views them as chars through ByteBuffer's
     * default big-endian order, and copies 522 chars, two source bytes each, into charTable. It
     * sets seed in the same call, so the two always change together.
     */
    public static void loadCharTable() {
        try {
            char[] table = new char[522];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 522);
            charTable = table;
            seed = 6541653308684710772L;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Steps the counter by 31 through the XOR/AND identity, then fetches the outer key from
     * decryptPayload. Both callers pass the returned array to ByteArrays.wipe once they are done
     * with it.
     */
    private byte[] getPayload() {
        int i = stateCursor;
        int next = (i ^ 0x1f) + ((i & 0x1f) << 1);
        stateNext = next % 128;
        int parity = next % 2;
        byte[] payload = decryptPayload();
        if (parity == 0) {
            int trap = 7 / 0;
        }
        int state = stateNext + 101;
        stateCursor = state % 128;
        if (state % 2 != 0) {
            throw null;
        }
        return payload;
    }

    /**
     * Stretches a password into a key. A salt is filled from source starting at offset 0; every
     * caller passes keyBuffer as source. CipherFacade.process then runs with an iteration count
     * chosen by option. The same password, keyBuffer and option must be used when a record is read
     * as when it was written.
     */
    private byte[] processBlocksWithKey(byte[] password, byte[] source, BuilderOption option) throws StorageException {
        try {
            int i = stateCursor + 125;
            int next = i % 128;
            stateNext = next;
            byte[] salt;
            int length;
            // The parity of stateCursor+125 picks the salt: an odd sum gives a 16-byte salt with
            // length 16, an even sum a 113-byte salt with length 0. For example, stateCursor 4
            // gives 129, which is odd, so 16 bytes are filled.
            if (i % 2 == 0) {
                salt = new byte[113];
                length = 0;
            } else {
                length = 16;
                salt = new byte[16];
            }
            stateCursor = ((next ^ 0xf) + ((next & 0xf) << 1)) % 128;
            int iterations;
            try {
                Object[] args = new Object[5];
                args[4] = length;
                Integer zero = 0;
                // iterations starts at 3 here. The LOW case keeps that value.
                iterations = 3;
                args[3] = zero;
                args[2] = salt;
                args[1] = 0;
                args[0] = source;
                byte[] table = lookupTable;
                byte classKey = table[11];
                Class<?> copyClass = Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey));
                String methodName = decodeName((byte) table[18], (byte) 40, (byte) -table[60]);
                Class[] types = new Class[5];
                types[0] = Object.class;
                Class<Integer> intType = int.class;
                types[1] = intType;
                types[2] = Object.class;
                types[3] = intType;
                types[4] = intType;
                copyClass.getMethod(methodName, types).invoke(null, args);
            } catch (Throwable error) {
                Throwable cause;
                try {
                    Class<Throwable> throwableClass = Throwable.class;
                    byte[] tagTable = keyMaterial;
                    cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]), null)
                            .invoke(error, null);
                } catch (Throwable lookupError) {
                    Throwable reason = lookupError.getCause();
                    if (reason != null) {
                        throw reason;
                    }
                    throw lookupError;
                }
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int state;
            // A null option is handled before the switch, because switching on a null enum throws
            // NullPointerException. It gets 5000, the same as MEDIUM.
            if (option == null) {
                int current = stateCursor;
                state = (current & 0x49) + (current | 0x49);
                stateNext = state % 128;
                iterations = 5000;
            } else {
                // LOW keeps 3, MEDIUM sets 5000 and HIGH sets 8000. Any other constant raises
                // StorageException 10902 with the message at charTable 0..71.
                switch (option) {
                    case LOW:
                        stateCursor = (stateNext + 27) % 128;
                        break;
                    case MEDIUM:
                        {
                            int current = stateCursor;
                            state = ((current | 0x57) << 1) - (current ^ 0x57);
                            stateNext = state % 128;
                            iterations = 5000;
                            break;
                        }
                    case HIGH:
                        iterations = 8000;
                        break;
                    default:
                        throw new StorageException(decodeString(0, '\0', 72).intern(), 10902);
                }
            }
            // The final 128 matches applyKey's call. The derived bytes go straight back to the
            // caller, which wipes them when done.
            return CipherFacade.process(password, salt, iterations, 128);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private void loadKeyFrom(byte[] secret, KeyDescriptor descriptor) throws StorageException {
        // Advances stateCursor by 71 from stateNext and delegates to fetchKeyMaterial. The parity
        // of that sum, taken before the call, decides whether the method throws after
        // fetchKeyMaterial returns.
        int i = stateNext + 71;
        stateCursor = i % 128;
        int parity = i % 2;
        fetchKeyMaterial(secret, descriptor);
        if (parity != 0) {
            throw null;
        }
    }

    public byte[] unwrap(byte[] data) throws StorageException {
        // Strips the three layers with no trailer check and no leading IV, the form
        // encryptBytesPlain produces. finalizeBlock returns null for null or empty data.
        int i = stateCursor;
        stateNext = ((i & 0x67) + (i | 0x67)) % 128;
        byte[] result = processWithKeys(data, false, false);
        int state = stateCursor;
        stateNext = (((state | 0x1b) << 1) - (state ^ 0x1b)) % 128;
        return result;
    }

    public void loadFrom(String name, Options options) throws StorageException {
        // Full load: reads or creates the record through loadKeyBlob, then derives sessionKey,
        // payloadBytes and cipherText, in that order. All three derivations read keyBuffer, which
        // loadKeyBlob sets, so that call must come first. options must be a ConfigSettings, or the
        // casts throw ClassCastException.
        int i = stateNext + 81;
        stateCursor = i % 128;
        if (i % 2 != 0) {
            Guard.check();
            throw null;
        }
        // When Guard.check returns true, loading is refused with a StorageException carrying the
        // message at charTable 72..97.
        if (Guard.check()) {
            throw new StorageException(decodeString(72, '\0', 26).intern());
        }
        byte[] blob = loadKeyBlob(name, options);
        try {
            writeSessionKey(blob, defaultKey);
            // The provider and descriptor are fetched from options under keys decoded from
            // charTable 98..137 and 138..176. A null value makes applyKey fall back to KeyStore2,
            // and fetchKeyMaterial to DeviceIdProvider.
            applyKeyFrom(primaryKey, (ByteArrayProvider) ((ConfigSettings) options).get(decodeString(98, '\ue288', 40).intern()));
            loadKeyFrom(secondaryKey, (KeyDescriptor) ((ConfigSettings) options).get(decodeString(138, '\u7538', 39).intern()));
        } finally {
            // The blob is wiped in finally, so it lives only while the three derivations run,
            // including when one of them throws.
            ByteArrays.wipe(blob);
        }
        stateCursor = (stateNext + 81) % 128;
    }

    public byte[] wrap(byte[] data) throws StorageException {
        // Decrypts with the session key alone, through decryptPart with no trailer check. The
        // outer and wrap keys are not involved.
        int i = stateNext;
        stateCursor = (((i | 0x27) << 1) - (i ^ 0x27)) % 128;
        byte[] result = decryptPart(data, false);
        int state = stateCursor;
        stateNext = ((state ^ 0x53) + ((state & 0x53) << 1)) % 128;
        return result;
    }

    private byte[] finalizeBlock(byte[] outerKey, byte[] wrapKey, byte[] key, byte[] input, boolean withMac, boolean hasIv) throws StorageException {
        // Undoes encryptBlock's layering. An optional 16-byte IV prefix is split off, and the rest
        // is decrypted with outerKey. unwrapBlock then removes the wrapKey layer with a zero IV,
        // and decryptWithKey removes the innermost layer using key. Null or empty input yields
        // null.
        try {
            byte[] data = input;
            int i = stateNext;
            int next = (i & 0x71) + (i | 0x71);
            int state = next % 128;
            stateCursor = state;
            // The labelled block exits to the null return when input is null; both parity paths
            // make the same null test.
            check: {
                if (next % 2 != 0) {
                    int trap = 22 / 0;
                    if (input == null) {
                        break check;
                    }
                } else if (input == null) {
                    break check;
                }
                if (input.length != 0) {
                    byte[] blockIv;
                    // Without a prefix, the outer layer uses BlockCipher.zeroIv and data stays the
                    // whole input. With a prefix, blockIv is a new 16-byte array filled from
                    // input's first 16 bytes.
                    if (!hasIv) {
                        blockIv = BlockCipher.zeroIv();
                        stateCursor = (stateNext + 95) % 128;
                    } else {
                        blockIv = new byte[16];
                    }
                    if (hasIv) {
                        int current = stateNext;
                        stateCursor = ((current ^ 0x11) + ((current & 0x11) << 1)) % 128;
                        byte[] table;
                        byte nameKey;
                        Class<Integer> intType;
                        try {
                            Object[] args = new Object[5];
                            args[4] = 16;
                            args[3] = 0;
                            args[2] = blockIv;
                            args[1] = 0;
                            args[0] = input;
                            table = lookupTable;
                            byte classKey = table[11];
                            Class<?> copyClass = Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey));
                            byte methodKey = (byte) table[18];
                            nameKey = (byte) 40;
                            String methodName = decodeName(methodKey, nameKey, (byte) -table[60]);
                            Class[] types = new Class[5];
                            types[0] = Object.class;
                            intType = int.class;
                            types[1] = intType;
                            types[2] = Object.class;
                            types[3] = intType;
                            types[4] = intType;
                            copyClass.getMethod(methodName, types).invoke(null, args);
                        } catch (Throwable error) {
                            Throwable cause;
                            try {
                                Class<Throwable> throwableClass = Throwable.class;
                                byte[] tagTable = keyMaterial;
                                cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]), null)
                                        .invoke(error, null);
                            } catch (Throwable lookupError) {
                                Throwable reason = lookupError.getCause();
                                if (reason != null) {
                                    throw reason;
                                }
                                throw lookupError;
                            }
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        }
                        // The remaining ciphertext is everything after the IV, so input must hold
                        // at least the 16 IV bytes when hasIv is set.
                        data = new byte[input.length - 16];
                        int length = input.length;
                        // ((length|0xfffffff0)<<1)-(length^0xfffffff0) equals length + (-16), so
                        // 48 gives 32, matching data's size. This part is read from input offset
                        // 16.
                        int remaining = ((length | 0xfffffff0) << 1) - (length ^ 0xfffffff0);
                        stateCursor = ((stateNext = (stateCursor + 83) % 128) + 119) % 128;
                        try {
                            Object[] args = new Object[5];
                            args[4] = remaining;
                            args[3] = 0;
                            args[2] = data;
                            args[1] = 16;
                            args[0] = input;
                            byte classKey = table[11];
                            Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey))
                                    .getMethod(decodeName((byte) table[18], nameKey, (byte) -table[60]), Object.class, intType, Object.class,
                                    intType, intType).invoke(null, args);
                        } catch (Throwable error) {
                            Throwable cause;
                            try {
                                Class<Throwable> throwableClass = Throwable.class;
                                byte[] tagTable = keyMaterial;
                                cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]), null)
                                        .invoke(error, null);
                            } catch (Throwable lookupError) {
                                Throwable reason = lookupError.getCause();
                                if (reason != null) {
                                    throw reason;
                                }
                                throw lookupError;
                            }
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        }
                        stateCursor = (stateNext + 31) % 128;
                    }
                    try {
                        // blockIv goes to ByteArrays.wipe in finally whether decryption succeeds
                        // or throws.
                        return unwrapBlock(wrapKey, key, BlockCipher.decrypt(outerKey, data, blockIv), withMac);
                    } finally {
                        ByteArrays.wipe(blockIv);
                    }
                }
            }
            int current = ((state | 0x71) << 1) - (state ^ 0x71);
            stateNext = current % 128;
            if (current % 2 == 0) {
                throw null;
            }
            return null;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Derives sessionKey. The key material is secret followed by keyTag, and the salt is (saltA
     * XOR saltB), then keyBuffer bytes 16..31, then keyTag. CipherFacade.process runs with 100 and
     * 256. The result is held XORed with a fresh random tagBytes.
     */
    private void generateSessionKey(byte[] secret, byte[] keyTag) throws StorageException {
        try {
            // combined is sized for secret followed by keyTag. For example, a 16-byte blob and a
            // 32-byte tag give 48 bytes, with the tag starting at offset 16. An empty blob leaves
            // combined equal to keyTag alone.
            byte[] combined = new byte[secret.length + keyTag.length];
            int length = secret.length;
            stateCursor = (stateNext + 61) % 128;
            byte[] table;
            byte nameKey;
            Class<Integer> intType;
            try {
                Object[] args = new Object[5];
                args[4] = length;
                args[3] = 0;
                args[2] = combined;
                args[1] = 0;
                args[0] = secret;
                table = lookupTable;
                byte classKey = table[11];
                Class<?> copyClass = Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey));
                byte methodKey = (byte) table[18];
                nameKey = (byte) 40;
                String methodName = decodeName(methodKey, nameKey, (byte) -table[60]);
                Class[] types = new Class[5];
                types[0] = Object.class;
                intType = int.class;
                types[1] = intType;
                types[2] = Object.class;
                types[3] = intType;
                types[4] = intType;
                copyClass.getMethod(methodName, types).invoke(null, args);
            } catch (Throwable error) {
                Throwable cause;
                try {
                    Class<Throwable> throwableClass = Throwable.class;
                    byte[] tagTable = keyMaterial;
                    cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]), null)
                            .invoke(error, null);
                } catch (Throwable lookupError) {
                    Throwable reason = lookupError.getCause();
                    if (reason != null) {
                        throw reason;
                    }
                    throw lookupError;
                }
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            int offset = secret.length;
            int tagLength = keyTag.length;
            try {
                Object[] args = new Object[5];
                args[4] = tagLength;
                args[3] = offset;
                args[2] = combined;
                args[1] = 0;
                args[0] = keyTag;
                byte classKey = table[11];
                Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey))
                        .getMethod(decodeName((byte) table[18], nameKey, (byte) -table[60]), Object.class, intType, Object.class, intType, intType)
                        .invoke(null, args);
            } catch (Throwable error) {
                Throwable cause;
                try {
                    Class<Throwable> throwableClass = Throwable.class;
                    byte[] tagTable = keyMaterial;
                    cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]), null)
                            .invoke(error, null);
                } catch (Throwable lookupError) {
                    Throwable reason = lookupError.getCause();
                    if (reason != null) {
                        throw reason;
                    }
                    throw lookupError;
                }
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            // The salt comes from keyBuffer at offset 16, so keyBuffer must hold at least 32
            // bytes; loadKeyBlob always gives it 64.
            byte[] salt = new byte[16];
            byte[] buffer = keyBuffer;
            int i = stateNext;
            stateCursor = ((i & 0x51) + (i | 0x51)) % 128;
            try {
                Object[] args = new Object[5];
                args[4] = 16;
                args[3] = 0;
                args[2] = salt;
                args[1] = 16;
                args[0] = buffer;
                byte classKey = table[11];
                Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey))
                        .getMethod(decodeName((byte) table[18], nameKey, (byte) -table[60]), Object.class, intType, Object.class, intType, intType)
                        .invoke(null, args);
            } catch (Throwable error) {
                Throwable cause;
                try {
                    Class<Throwable> throwableClass = Throwable.class;
                    byte[] tagTable = keyMaterial;
                    cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]), null)
                            .invoke(error, null);
                } catch (Throwable lookupError) {
                    Throwable reason = lookupError.getCause();
                    if (reason != null) {
                        throw reason;
                    }
                    throw lookupError;
                }
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            byte[] mixed = xorWithMask(salt, keyTag, saltA, saltB);
            try {
                sessionKey = CipherFacade.process(combined, mixed, 100, 256);
            } finally {
                // salt, combined and mixed are wiped in finally whether process succeeds or
                // throws.
                ByteArrays.wipe(salt, combined, mixed);
            }
            int state = stateCursor;
            int next = (state ^ 0xb) + ((state & 0xb) << 1);
            stateNext = next % 128;
            // Both parity paths draw a random mask of sessionKey's length from
            // BlockCipher.randomBytes and XOR it in the same way. getIvBytes undoes this with the
            // stored tagBytes.
            if (next % 2 == 0) {
                byte[] mask = tagBytes = BlockCipher.randomBytes(sessionKey.length);
                sessionKey = ByteArrays.xor(sessionKey, mask);
                int trap = 31 / 0;
            } else {
                byte[] mask = tagBytes = BlockCipher.randomBytes(sessionKey.length);
                sessionKey = ByteArrays.xor(sessionKey, mask);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public byte[] seal(byte[] data) throws StorageException {
        // Decrypts with the session key alone and expects the ciphertext-plus-32-byte-trailer
        // layout that encryptWithKeyOrBlock writes when withMac is set. A trailer mismatch, or
        // input under 32 bytes, gives null.
        stateNext = (stateCursor + 117) % 128;
        byte[] result = decryptPart(data, true);
        int i = stateCursor;
        int next = (i & 0x47) + (i | 0x47);
        stateNext = next % 128;
        if (next % 2 == 0) {
            int trap = 83 / 0;
        }
        return result;
    }

    public byte[] unseal(byte[] data) throws StorageException {
        // Reverses encryptBlock with withMac and withIv set. It reads a 16-byte IV prefix, peels
        // the outer, wrap and session-key layers, and checks the trailing 32 bytes.
        int i = stateNext + 113;
        stateCursor = i % 128;
        int parity = i % 2;
        byte[] result = processWithKeys(data, true, true);
        int state = stateCursor;
        stateNext = ((state & 0x1b) + (state | 0x1b)) % 128;
        return result;
    }

    public void loadFromSecret(String name, Options options) throws StorageException {
        // A lighter load that derives only sessionKey. payloadBytes and cipherText stay unset, so
        // only the session-key-only methods (processBytes, decryptBytes, seal, wrap) have the keys
        // they need. The layered methods need a full loadFrom.
        int i = stateCursor + 47;
        stateNext = i % 128;
        if (i % 2 == 0) {
            Guard.check();
            throw null;
        }
        if (Guard.check()) {
            throw new StorageException(decodeString(72, '\0', 26).intern());
        }
        byte[] blob = loadKeyBlob(name, options);
        try {
            writeSessionKey(blob, defaultKey);
        } finally {
            ByteArrays.wipe(blob);
        }
        int state = stateCursor;
        stateNext = ((state ^ 0x59) + ((state & 0x59) << 1)) % 128;
    }

    private void writeSessionKey(byte[] secret, byte[] keyTag) throws StorageException {
        // Steps the counter by 69 and delegates to generateSessionKey. Afterwards, the parity of
        // stateCursor+0x73 decides whether the method returns normally.
        stateCursor = (stateNext + 69) % 128;
        generateSessionKey(secret, keyTag);
        int i = stateCursor;
        int next = (i ^ 0x73) + ((i & 0x73) << 1);
        stateNext = next % 128;
        if (next % 2 == 0) {
            int trap = 40 / 0;
        }
    }

    private void fetchKeyMaterial(byte[] secret, KeyDescriptor descriptor) throws StorageException {
        // Derives cipherText as CipherFacade.hash of mixed followed by key. key comes from the
        // descriptor or from DeviceIdProvider. mixed is (saltE XOR saltF), then keyBuffer bytes
        // 48..63, then secret. The hash is stored permuted by a new ivBytes mask.
        try {
            stateCursor = (stateNext + 111) % 128;
            byte[] key;
            if (descriptor != null) {
                key = descriptor.getBytes();
                // A descriptor that yields empty bytes is rejected with the message at charTable
                // 247..270, before any salt work starts.
                if (ByteArrays.isEmpty(key)) {
                    throw new StorageException(decodeString(247, '\u8c85', 24).intern());
                }
            } else {
                // Without a descriptor, DeviceIdProvider supplies the bytes. An empty result fails
                // the next check with the message at charTable 271..309.
                key = DeviceIdProvider.getInstance().getBytes();
                int current = stateCursor;
                stateNext = ((current & 0x47) + (current | 0x47)) % 128;
            }
            if (ByteArrays.isEmpty(key)) {
                throw new StorageException(decodeString(271, '\u029c', 39).intern());
            }
            byte[] salt = new byte[16];
            byte[] mixed = null;
            byte[] buffer;
            byte[] combined;
            Throwable failure;
            // Each failure below is recorded in failure; the temporaries mixed, combined, salt and
            // key are handed to ByteArrays.wipe, and failure is rethrown. So salt and key are
            // wiped on every error exit, while mixed and combined may still be null at that point.
            try {
                buffer = keyBuffer;
            } catch (Throwable error) {
                failure = error;
                combined = null;
                ByteArrays.wipe(mixed, combined, salt, key);
                throw failure;
            }
            int i = stateNext;
            stateCursor = (((i | 0x5f) << 1) - (i ^ 0x5f)) % 128;
            byte[] table;
            byte nameKey;
            Class<Integer> intType;
            try {
                Object[] args = new Object[5];
                args[4] = 16;
                args[3] = 0;
                args[2] = salt;
                // The salt is taken from keyBuffer offset 48, the last 16 bytes of the 64-byte
                // buffer.
                args[1] = 48;
                args[0] = buffer;
                table = lookupTable;
                byte classKey = table[11];
                Class<?> copyClass = Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey));
                byte methodKey = (byte) table[18];
                nameKey = (byte) 40;
                String methodName = decodeName(methodKey, nameKey, (byte) -table[60]);
                Class[] types = new Class[5];
                types[0] = Object.class;
                intType = int.class;
                types[1] = intType;
                types[2] = Object.class;
                types[3] = intType;
                types[4] = intType;
                copyClass.getMethod(methodName, types).invoke(null, args);
            } catch (Throwable error) {
                Throwable cause;
                try {
                    Class<Throwable> throwableClass = Throwable.class;
                    byte[] tagTable = keyMaterial;
                    cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]), null)
                            .invoke(error, null);
                } catch (Throwable lookupError) {
                    try {
                        Throwable reason = lookupError.getCause();
                        if (reason != null) {
                            throw reason;
                        }
                        throw lookupError;
                    } catch (Throwable thrown) {
                        failure = thrown;
                        combined = null;
                        ByteArrays.wipe(mixed, combined, salt, key);
                        throw failure;
                    }
                }
                try {
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                } catch (Throwable thrown) {
                    failure = thrown;
                    combined = null;
                    ByteArrays.wipe(mixed, combined, salt, key);
                    throw failure;
                }
            }
            try {
                mixed = xorWithMask(salt, secret, saltE, saltF);
                combined = null;
            } catch (Throwable error) {
                failure = error;
                combined = null;
                ByteArrays.wipe(mixed, combined, salt, key);
                throw failure;
            }
            int mixedLength;
            int keyLength;
            try {
                int firstLength = mixed.length;
                int secondLength = key.length;
                // (a&b)+(a|b) equals a+b, so combined holds mixed followed by key. For example, a
                // 42-byte mixed and a 32-byte key give 74 bytes.
                combined = new byte[(firstLength & secondLength) + (firstLength | secondLength)];
                int copyLength = mixed.length;
                try {
                    Object[] args = new Object[5];
                    args[4] = copyLength;
                    args[3] = 0;
                    args[2] = combined;
                    args[1] = 0;
                    args[0] = mixed;
                    byte classKey = table[11];
                    Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey))
                            .getMethod(decodeName((byte) table[18], nameKey, (byte) -table[60]), Object.class, intType, Object.class, intType, intType)
                            .invoke(null, args);
                } catch (Throwable error) {
                    Throwable cause;
                    try {
                        Class<Throwable> throwableClass = Throwable.class;
                        byte[] tagTable = keyMaterial;
                        cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]), null)
                                .invoke(error, null);
                    } catch (Throwable lookupError) {
                        Throwable reason = lookupError.getCause();
                        if (reason != null) {
                            throw reason;
                        }
                        throw lookupError;
                    }
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                mixedLength = mixed.length;
                keyLength = key.length;
            } catch (Throwable error) {
                failure = error;
                ByteArrays.wipe(mixed, combined, salt, key);
                throw failure;
            }
            // key is placed at offset mixedLength, directly after mixed, filling combined exactly.
            stateCursor = (stateNext + 71) % 128;
            try {
                Object[] args = new Object[5];
                args[4] = keyLength;
                args[3] = mixedLength;
                args[2] = combined;
                args[1] = 0;
                args[0] = key;
                byte classKey = table[11];
                Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey))
                        .getMethod(decodeName((byte) table[18], nameKey, (byte) -table[60]), Object.class, intType, Object.class, intType, intType)
                        .invoke(null, args);
            } catch (Throwable error) {
                Throwable cause;
                try {
                    Class<Throwable> throwableClass = Throwable.class;
                    byte[] tagTable = keyMaterial;
                    cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]), null)
                            .invoke(error, null);
                } catch (Throwable lookupError) {
                    try {
                        Throwable reason = lookupError.getCause();
                        if (reason != null) {
                            throw reason;
                        }
                        throw lookupError;
                    } catch (Throwable thrown) {
                        failure = thrown;
                        ByteArrays.wipe(mixed, combined, salt, key);
                        throw failure;
                    }
                }
                try {
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                } catch (Throwable thrown) {
                    failure = thrown;
                    ByteArrays.wipe(mixed, combined, salt, key);
                    throw failure;
                }
            }
            try {
                cipherText = CipherFacade.hash(combined);
            } catch (Throwable error) {
                failure = error;
                ByteArrays.wipe(mixed, combined, salt, key);
                throw failure;
            }
            // On the success path the temporaries are wiped before the hash is masked, so only the
            // permuted cipherText remains.
            ByteArrays.wipe(mixed, combined, salt, key);
            byte[] mask = ivBytes = ByteArrays.shuffleBytes(ByteArrays.fillWithIndices(new byte[cipherText.length]));
            cipherText = ByteArrays.permute(cipherText, mask);
            int next = stateCursor + 89;
            stateNext = next % 128;
            if (next % 2 == 0) {
                int trap = 42 / 0;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public byte[] getSessionKey() {
        // Returns an unmasked copy of sessionKey built by getIvBytes. It is the innermost key, and
        // every caller wipes it after use.
        int i = stateCursor;
        int next = (i & 0x69) + (i | 0x69);
        stateNext = next % 128;
        int parity = next % 2;
        byte[] key = getIvBytes();
        if (parity == 0) {
            int trap = 73 / 0;
        }
        return key;
    }

    private byte[] encryptWithKeyOrBlock(byte[] key, byte[] data, boolean withMac) throws StorageException {
        // Innermost layer: encrypts data under key with a zero IV. Without withMac the whole key
        // is used. With withMac the first half encrypts, and CipherFacade.decryptData over the
        // ciphertext, using the second half, produces a trailer appended after it. decryptWithKey
        // checks that layout. An empty ciphertext gives null.
        try {
            int i = stateNext + 53;
            stateCursor = i % 128;
            if (i % 2 != 0) {
                ByteArrays.isEmpty(key);
                throw null;
            }
            // A null or empty key or data raises StorageException 10312 with the message at
            // charTable 310..355. loadKeyBlob uses the same text with code 10311.
            if (ByteArrays.isEmpty(key) || ByteArrays.isEmpty(data)) {
                throw new StorageException(decodeString(310, '\0', 46).intern(), 10312);
            }
            byte[] iv = BlockCipher.zeroIv();
            byte[] encrypted;
            encrypt: {
                Throwable failure;
                // On failure, iv is wiped before the error is rethrown; on success it is wiped
                // after the labelled block.
                if (!withMac) {
                    try {
                        encrypted = BlockCipher.encryptRange(key, 0, key.length, data, iv);
                        break encrypt;
                    } catch (Throwable error) {
                        failure = error;
                    }
                    ByteArrays.wipe(iv);
                    throw failure;
                }
                stateNext = (stateCursor + 123) % 128;
                try {
                    // With withMac, only key[0, key.length/2) encrypts, for example 16 of 32
                    // bytes, leaving the upper half for the trailer.
                    encrypted = BlockCipher.encryptRange(key, 0, key.length / 2, data, iv);
                } catch (Throwable error) {
                    failure = error;
                    ByteArrays.wipe(iv);
                    throw failure;
                }
                int state = stateCursor;
                stateNext = (((state | 0x51) << 1) - (state ^ 0x51)) % 128;
            }
            ByteArrays.wipe(iv);
            int current = stateCursor;
            int next = ((current | 0x77) << 1) - (current ^ 0x77);
            int state = next % 128;
            stateNext = state;
            if (next % 2 == 0) {
                int length = encrypted.length;
                throw null;
            }
            if (encrypted.length > 0) {
                if (withMac) {
                    int step = (state ^ 0x43) + ((state & 0x43) << 1);
                    stateCursor = step % 128;
                    byte[] mac;
                    byte[] output;
                    int length;
                    int offset;
                    // Odd step: the trailer uses key offset keyLength-2 and length keyLength>>>3
                    // (for 32 bytes, offset 30 and length 4), and output is the encrypted length
                    // minus the trailer, with the ciphertext at offset 1. Even step: offset and
                    // length are key.length/2 (16 and 16), and output is the ciphertext plus the
                    // trailer, with the ciphertext at offset 0.
                    if (step % 2 != 0) {
                        int keyLength = key.length;
                        mac = CipherFacade.decryptData(key, ((keyLength | 0xfffffffe) << 1) - (keyLength ^ 0xfffffffe),
                                key.length >>> 3, encrypted);
                        int encryptedLength = encrypted.length;
                        int negated = -mac.length;
                        output = new byte[((encryptedLength | negated) << 1) - (encryptedLength ^ negated)];
                        length = encrypted.length;
                        offset = 1;
                    } else {
                        mac = CipherFacade.decryptData(key, key.length / 2, key.length / 2, encrypted);
                        int encryptedLength = encrypted.length;
                        int macLength = mac.length;
                        output = new byte[(encryptedLength & macLength) + (encryptedLength | macLength)];
                        length = encrypted.length;
                        offset = 0;
                    }
                    stateCursor = (stateNext + 81) % 128;
                    byte[] table;
                    byte nameKey;
                    Class<Integer> intType;
                    try {
                        Object[] args = new Object[5];
                        args[4] = length;
                        args[3] = offset;
                        args[2] = output;
                        args[1] = 0;
                        args[0] = encrypted;
                        table = lookupTable;
                        byte classKey = table[11];
                        Class<?> copyClass = Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey));
                        byte methodKey = (byte) table[18];
                        nameKey = (byte) 40;
                        String methodName = decodeName(methodKey, nameKey, (byte) -table[60]);
                        Class[] types = new Class[5];
                        types[0] = Object.class;
                        intType = int.class;
                        types[1] = intType;
                        types[2] = Object.class;
                        types[3] = intType;
                        types[4] = intType;
                        copyClass.getMethod(methodName, types).invoke(null, args);
                    } catch (Throwable error) {
                        Throwable cause;
                        try {
                            Class<Throwable> throwableClass = Throwable.class;
                            byte[] tagTable = keyMaterial;
                            cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]), null)
                                    .invoke(error, null);
                        } catch (Throwable lookupError) {
                            Throwable reason = lookupError.getCause();
                            if (reason != null) {
                                throw reason;
                            }
                            throw lookupError;
                        }
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                    // The trailer goes directly after the ciphertext, at offset encrypted.length.
                    // It is then wiped, and output replaces encrypted.
                    int encryptedLength = encrypted.length;
                    int macLength = mac.length;
                    try {
                        Object[] args = new Object[5];
                        args[4] = macLength;
                        args[3] = encryptedLength;
                        args[2] = output;
                        args[1] = 0;
                        args[0] = mac;
                        byte classKey = table[11];
                        Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey))
                                .getMethod(decodeName((byte) table[18], nameKey, (byte) -table[60]), Object.class, intType, Object.class, intType,
                                intType).invoke(null, args);
                    } catch (Throwable error) {
                        Throwable cause;
                        try {
                            Class<Throwable> throwableClass = Throwable.class;
                            byte[] tagTable = keyMaterial;
                            cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]), null)
                                    .invoke(error, null);
                        } catch (Throwable lookupError) {
                            Throwable reason = lookupError.getCause();
                            if (reason != null) {
                                throw reason;
                            }
                            throw lookupError;
                        }
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                    ByteArrays.wipe(mac);
                    encrypted = output;
                }
                int last = stateNext + 65;
                stateCursor = last % 128;
                if (last % 2 != 0) {
                    throw null;
                }
                return encrypted;
            }
            // Reached when encryption produced an empty array; callers treat null as nothing
            // produced.
            stateNext = (((current | 9) << 1) - (current ^ 9)) % 128;
            return null;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public byte[] processBytes(byte[] data) throws StorageException {
        // Encrypts with the session key alone. The parity of stateNext+0x6f picks withMac: an odd
        // sum means no trailer, an even sum appends the 32-byte-style trailer that seal checks.
        int i = stateNext;
        int next = (i ^ 0x6f) + ((i & 0x6f) << 1);
        stateCursor = next % 128;
        byte[] result = next % 2 != 0 ? processWithKeysBlock(data, false) : processWithKeysBlock(data, true);
        int state = stateCursor + 33;
        stateNext = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
        return result;
    }

    private byte[] finalizeBlockKey(byte[] wrapKey, byte[] key, byte[] data, boolean withMac) throws StorageException {
        // Middle layer: the innermost ciphertext from encryptWithKeyOrBlock is encrypted again
        // under wrapKey with a zero IV. A null inner result yields null.
        int i = stateNext + 77;
        stateCursor = i % 128;
        byte[] blockKey;
        if (i % 2 != 0) {
            blockKey = encryptWithKeyOrBlock(key, data, withMac);
            int trap = 76 / 0;
            if (blockKey == null) {
                int state = stateNext;
                stateCursor = ((state & 0x4b) + (state | 0x4b)) % 128;
                return null;
            }
        } else {
            blockKey = encryptWithKeyOrBlock(key, data, withMac);
            if (blockKey == null) {
                int state = stateNext;
                stateCursor = ((state & 0x4b) + (state | 0x4b)) % 128;
                return null;
            }
        }
        // An empty inner result also yields null, so encryptBlock and its callers return null
        // rather than an empty array.
        if (blockKey.length != 0) {
            byte[] iv = BlockCipher.zeroIv();
            byte[] result;
            try {
                result = BlockCipher.encrypt(wrapKey, blockKey, iv);
            } finally {
                ByteArrays.wipe(iv);
            }
            int state = stateCursor;
            stateNext = ((state ^ 0x75) + ((state & 0x75) << 1)) % 128;
            return result;
        }
        int state = stateNext;
        stateCursor = ((state & 0x4b) + (state | 0x4b)) % 128;
        return null;
    }

    private void applyKeyFrom(byte[] secret, ByteArrayProvider provider) throws StorageException {
        // Steps stateCursor by 73 from stateNext and delegates to applyKey. The parity of that
        // sum, taken before the call, decides how the method ends.
        int i = stateNext + 73;
        stateCursor = i % 128;
        int parity = i % 2;
        applyKey(secret, provider);
        if (parity != 0) {
            int trap = 95 / 0;
        }
    }

    // Builds (mask ^ pad) followed by salt and secret.
    private byte[] xorWithMask(byte[] salt, byte[] secret, byte[] mask, byte[] pad) {
        try {
            // Worked size: (a^b)+((a&b)<<1) adds secret.length and mask.length, and -~c-1 adds
            // salt.length. So a 4-byte mask, 16-byte salt and 10-byte secret give 30 bytes: the
            // XORed pair at 0..3, the salt at 4..19 and the secret at 20..29.
            int i = stateNext;
            stateCursor = (((i | 0x33) << 1) - (i ^ 0x33)) % 128;
            int secretLength = secret.length;
            int maskLength = mask.length;
            byte[] result = new byte[(secretLength ^ maskLength) + ((secretLength & maskLength) << 1) - ~salt.length - 1];
            int count = mask.length;
            int index = 0;
            // pad is read at the same index as mask, so pad must be at least mask.length long.
            while (index < count) {
                int step = (stateNext + 97) % 128;
                stateCursor = step;
                result[index] = (byte) (mask[index] ^ pad[index]);
                // advances the index by one
                index = (index ^ 0xffffffd4) + ((index & ~0x2b) << 1) + 45;
                stateNext = ((step & 0x61) + (step | 0x61)) % 128;
            }
            int saltOffset = mask.length;
            int saltLength = salt.length;
            int state = stateNext;
            stateCursor = (((state | 0x47) << 1) - (state ^ 0x47)) % 128;
            byte[] table;
            byte nameKey;
            Class<Integer> intType;
            try {
                Object[] args = new Object[5];
                args[4] = saltLength;
                args[3] = saltOffset;
                args[2] = result;
                args[1] = 0;
                args[0] = salt;
                table = lookupTable;
                byte classKey = table[11];
                Class<?> copyClass = Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey));
                byte methodKey = (byte) table[18];
                nameKey = (byte) 40;
                String methodName = decodeName(methodKey, nameKey, (byte) -table[60]);
                Class[] types = new Class[5];
                types[0] = Object.class;
                intType = int.class;
                types[1] = intType;
                types[2] = Object.class;
                types[3] = intType;
                types[4] = intType;
                copyClass.getMethod(methodName, types).invoke(null, args);
            } catch (Throwable error) {
                Throwable cause;
                try {
                    Class<Throwable> throwableClass = Throwable.class;
                    byte[] tagTable = keyMaterial;
                    cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]), null)
                            .invoke(error, null);
                } catch (Throwable lookupError) {
                    Throwable reason = lookupError.getCause();
                    if (reason != null) {
                        throw reason;
                    }
                    throw lookupError;
                }
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            // mask.length - ~salt.length - 1 equals mask.length + salt.length, so the secret
            // starts right after the salt. The result is returned from inside the try once that
            // placement succeeds.
            int secretOffset = mask.length - ~salt.length - 1;
            int copyLength = secret.length;
            int current = stateCursor;
            stateNext = ((current & 0x6f) + (current | 0x6f)) % 128;
            try {
                Object[] args = new Object[5];
                args[4] = copyLength;
                args[3] = secretOffset;
                args[2] = result;
                args[1] = 0;
                args[0] = secret;
                byte classKey = table[11];
                Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey))
                        .getMethod(decodeName((byte) table[18], nameKey, (byte) -table[60]), Object.class, intType, Object.class, intType, intType)
                        .invoke(null, args);
                return result;
            } catch (Throwable error) {
                Throwable cause;
                try {
                    Class<Throwable> throwableClass = Throwable.class;
                    byte[] tagTable = keyMaterial;
                    cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]), null)
                            .invoke(error, null);
                } catch (Throwable lookupError) {
                    Throwable reason = lookupError.getCause();
                    if (reason != null) {
                        throw reason;
                    }
                    throw lookupError;
                }
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private byte[] encryptWithKeys(byte[] data, boolean withMac, boolean withIv) throws StorageException {
        // Unmasks all three keys, builds the layered ciphertext in encryptBlock, and wipes the
        // three copies in finally even if encryption throws. Needs a full loadFrom, since
        // getPayload and getSessionIv read cipherText and payloadBytes.
        int i = stateNext;
        stateCursor = ((i & 0x53) + (i | 0x53)) % 128;
        byte[] outerKey = getPayload();
        byte[] wrapKey = getSessionIv();
        byte[] key = getSessionKey();
        byte[] result;
        try {
            result = encryptBlock(outerKey, wrapKey, key, data, withMac, withIv);
        } finally {
            ByteArrays.wipe(outerKey, wrapKey, key);
        }
        int state = stateCursor;
        stateNext = ((state ^ 0x4b) + ((state & 0x4b) << 1)) % 128;
        return result;
    }

    private byte[] decryptWithKey(byte[] key, byte[] data, boolean withMac) throws StorageException {
        // Inverse of encryptWithKeyOrBlock. Null or empty data or key gives null. With withMac,
        // the last 32 bytes of data are the expected trailer; the rest is decrypted with the first
        // key half and re-checked with the second half, and a mismatch returns null. Without
        // withMac, the whole of data is decrypted with the whole key.
        try {
            // byte[].class is fetched up front as the parameter type for the two-array comparison
            // further down.
            Class byteArrayType = byte[].class;
            if (data != null) {
                int i = stateNext;
                stateCursor = ((i ^ 0x2d) + ((i & 0x2d) << 1)) % 128;
                if (data.length != 0) {
                    i += 45;
                    int next = i % 128;
                    stateCursor = next;
                    if (i % 2 != 0) {
                        throw null;
                    }
                    if (key != null && key.length != 0) {
                        // Input shorter than 32 bytes returns null when withMac is set. Without
                        // withMac it falls through to whole-input decryption.
                        if (data.length < 32) {
                            int step = (next & 0x31) + (next | 0x31);
                            int state = step % 128;
                            stateNext = state;
                            if (step % 2 == 0) {
                                throw null;
                            }
                            if (withMac) {
                                stateCursor = ((state ^ 0x7d) + ((state & 0x7d) << 1)) % 128;
                                return null;
                            }
                        }
                        if (withMac) {
                            int current = stateNext;
                            stateCursor = ((current ^ 0x2b) + ((current & 0x2b) << 1)) % 128;
                            // bodyLength = data.length - 32. For example, 80 bytes give a 48-byte
                            // body and a trailer read from offset 48. Exactly 32 bytes give an
                            // empty body.
                            int bodyLength = data.length - 32;
                            byte[] body = new byte[bodyLength];
                            stateCursor = ((current & 0x75) + (current | 0x75)) % 128;
                            byte[] table;
                            byte nameKey;
                            Class<Integer> intType;
                            try {
                                Object[] args = new Object[5];
                                args[4] = bodyLength;
                                args[3] = 0;
                                args[2] = body;
                                args[1] = 0;
                                args[0] = data;
                                table = lookupTable;
                                byte classKey = table[11];
                                Class<?> copyClass = Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey));
                                byte methodKey = (byte) table[18];
                                nameKey = (byte) 40;
                                String methodName = decodeName(methodKey, nameKey, (byte) -table[60]);
                                Class[] types = new Class[5];
                                types[0] = Object.class;
                                intType = int.class;
                                types[1] = intType;
                                types[2] = Object.class;
                                types[3] = intType;
                                types[4] = intType;
                                copyClass.getMethod(methodName, types).invoke(null, args);
                            } catch (Throwable error) {
                                Throwable cause;
                                try {
                                    Class<Throwable> throwableClass = Throwable.class;
                                    byte[] tagTable = keyMaterial;
                                    cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]),
                                            null).invoke(error, null);
                                } catch (Throwable lookupError) {
                                    Throwable reason = lookupError.getCause();
                                    if (reason != null) {
                                        throw reason;
                                    }
                                    throw lookupError;
                                }
                                if (cause != null) {
                                    throw cause;
                                }
                                throw error;
                            }
                            byte[] expectedMac = new byte[32];
                            int state = stateNext;
                            stateCursor = ((state & 0xb) + (state | 0xb)) % 128;
                            try {
                                Object[] args = new Object[5];
                                args[4] = 32;
                                args[3] = 0;
                                args[2] = expectedMac;
                                args[1] = bodyLength;
                                args[0] = data;
                                byte classKey = table[11];
                                Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey))
                                        .getMethod(decodeName((byte) table[18], nameKey, (byte) -table[60]), Object.class, intType,
                                        Object.class, intType, intType).invoke(null, args);
                            } catch (Throwable error) {
                                Throwable cause;
                                try {
                                    Class<Throwable> throwableClass = Throwable.class;
                                    byte[] tagTable = keyMaterial;
                                    cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]),
                                            null).invoke(error, null);
                                } catch (Throwable lookupError) {
                                    Throwable reason = lookupError.getCause();
                                    if (reason != null) {
                                        throw reason;
                                    }
                                    throw lookupError;
                                }
                                if (cause != null) {
                                    throw cause;
                                }
                                throw error;
                            }
                            byte[] iv = BlockCipher.zeroIv();
                            byte[] plain;
                            try {
                                // Decryption happens before the comparison, but plain is returned
                                // only when the trailer matches.
                                plain = BlockCipher.decryptRange(key, 0, key.length / 2, body, iv);
                            } finally {
                                ByteArrays.wipe(iv);
                            }
                            byte[] actualMac = CipherFacade.decryptData(key, key.length / 2, key.length / 2, body);
                            int step = stateNext;
                            stateCursor = ((step ^ 0x67) + ((step & 0x67) << 1)) % 128;
                            boolean matches;
                            // The comparison method's class and name come from lookupTable indexes
                            // 11, 54, 33 and 26, and it takes two byte arrays. Its Boolean result
                            // decides whether plain is accepted.
                            try {
                                Object[] args = new Object[2];
                                args[1] = actualMac;
                                args[0] = expectedMac;
                                byte classKey = table[11];
                                matches = (Boolean) Class.forName(decodeName((byte) classKey, (byte) table[54], (byte) classKey))
                                        .getMethod(decodeName((byte) -table[33], (byte) 48, (byte) table[26]), byteArrayType, byteArrayType)
                                        .invoke(null, args);
                            } catch (Throwable error) {
                                Throwable cause;
                                try {
                                    Class<Throwable> throwableClass = Throwable.class;
                                    byte[] tagTable = keyMaterial;
                                    cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]),
                                            null).invoke(error, null);
                                } catch (Throwable lookupError) {
                                    Throwable reason = lookupError.getCause();
                                    if (reason != null) {
                                        throw reason;
                                    }
                                    throw lookupError;
                                }
                                if (cause != null) {
                                    throw cause;
                                }
                                throw error;
                            }
                            // A mismatch returns null rather than throwing, so seal and unseal
                            // pass null to their callers.
                            if (!matches) {
                                int mismatch = (stateNext + 13) % 128;
                                stateCursor = mismatch;
                                stateNext = ((mismatch ^ 0x67) + ((mismatch & 0x67) << 1)) % 128;
                                return null;
                            }
                            int last = stateCursor + 31;
                            stateNext = last % 128;
                            if (last % 2 == 0) {
                                throw null;
                            }
                            return plain;
                        }
                        // Without withMac, non-empty data of any length is decrypted whole, with
                        // the full key and a zero IV.
                        byte[] iv = BlockCipher.zeroIv();
                        try {
                            return BlockCipher.decrypt(key, data, iv);
                        } finally {
                            ByteArrays.wipe(iv);
                        }
                    }
                }
            }
            return null;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private byte[] loadKeyBlob(String name, Options options) throws StorageException {
        // Returns the 16-byte secret that feeds generateSessionKey. With a non-empty password and
        // a context, a reflective check on the target for name picks between two paths. One
        // creates a record (a random 64-byte keyBuffer plus the secret encrypted under a
        // password-derived key) and stores it. The other splits and decrypts the stored record. A
        // missing context or target gives an empty array.
        try {
            stateCursor = (stateNext + 91) % 128;
            // options.getData() supplies the password. A null or empty password falls through to
            // StorageException 10311 at the end.
            byte[] password = ((ConfigSettings) options).getData();
            if (password != null) {
                int i = stateCursor;
                stateNext = ((i ^ 0x7d) + ((i & 0x7d) << 1)) % 128;
                if (password.length != 0) {
                    // The alias is rebuilt from storeTag on every call, so it matches the one
                    // verifySignature uses.
                    String alias = new String(storeTag);
                    Context context = ContextHolder.obtainInstance().getContext();
                    if (context != null) {
                        Object target;
                        // A method whose class and name are decoded from keyMaterial is invoked on
                        // the context with name as its String argument. This catch only unwraps
                        // the cause; it does not use the shared lookup handler.
                        try {
                            Object[] args = {name};
                            byte[] tagTable = keyMaterial;
                            byte classKey = (byte) tagTable[19];
                            byte nameKey = (byte) (tagTable[38] - 1);
                            Class<?> contextClass = Class.forName(decodeTag(classKey, nameKey, (byte) nameKey));
                            byte methodKey = tagTable[38];
                            target = contextClass.getMethod(decodeTag((byte) (methodKey - 1), (byte) tagTable[8], (byte) methodKey), String.class)
                                    .invoke(context, args);
                        } catch (Throwable error) {
                            Throwable cause = error.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        }
                        if (target != null) {
                            int step = (stateCursor + 65) % 128;
                            int state = (((step | 0x25) << 1) - (step ^ 0x25)) % 128;
                            stateCursor = state;
                            stateNext = ((state & 0xf) + (state | 0xf)) % 128;
                            byte[] table;
                            boolean hasStoredKey;
                            // The target's no-argument Boolean method, resolved from lookupTable
                            // entries 9, 11, 26 and 33, decides the path: false creates a record,
                            // true reads the existing one.
                            try {
                                table = lookupTable;
                                byte classKey = (byte) table[11];
                                Class<?> targetClass = Class.forName(decodeName(classKey, (byte) (classKey | 0x1d), (byte) table[9]));
                                byte methodKey = (byte) -table[33];
                                hasStoredKey = (Boolean) targetClass.getMethod(decodeName(methodKey, (byte) (methodKey ^ 0x30 | methodKey & 0x30),
                                        (byte) table[26]), null).invoke(target, null);
                            } catch (Throwable error) {
                                Throwable cause;
                                try {
                                    Class<Throwable> throwableClass = Throwable.class;
                                    byte[] tagTable = keyMaterial;
                                    cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]),
                                            null).invoke(error, null);
                                } catch (Throwable lookupError) {
                                    Throwable reason = lookupError.getCause();
                                    if (reason != null) {
                                        throw reason;
                                    }
                                    throw lookupError;
                                }
                                if (cause != null) {
                                    throw cause;
                                }
                                throw error;
                            }
                            if (!hasStoredKey) {
                                byte[] iv = null;
                                byte[] wrapped = null;
                                byte[] record;
                                Throwable failure;
                                byte[] derived;
                                // The labels route failures. break wrap, break build and break
                                // create each land where the locals not yet assigned are nulled.
                                // Then derived, iv, wrapped and record are wiped and failure is
                                // rethrown.
                                create: {
                                    wrap: {
                                        try {
                                            // keyBuffer is replaced by 64 random bytes before the
                                            // key is derived, so its first 16 bytes become the
                                            // password salt for this record.
                                            derived = processBlocksWithKey(password, keyBuffer = BlockCipher.randomBytes(64), ((ConfigSettings) options).getPolicy());
                                            iv = null;
                                        } catch (Throwable error) {
                                            failure = error;
                                            derived = null;
                                            break wrap;
                                        }
                                        build: {
                                            byte[] result;
                                            int length;
                                            try {
                                                // result receives a copy of a fresh random 16-byte
                                                // iv. That iv is also the plaintext encrypted below,
                                                // so the returned secret and the stored one hold the
                                                // same bytes.
                                                result = new byte[16];
                                                iv = BlockCipher.randomBytes(16);
                                                length = iv.length;
                                            } catch (Throwable error) {
                                                failure = error;
                                                break build;
                                            }
                                            int current = stateNext;
                                            stateCursor = ((current & 0x2f) + (current | 0x2f)) % 128;
                                            byte nameKey;
                                            Class<Integer> intType;
                                            try {
                                                Object[] args = new Object[5];
                                                args[4] = length;
                                                args[3] = 0;
                                                args[2] = result;
                                                args[1] = 0;
                                                args[0] = iv;
                                                byte classKey = table[11];
                                                Class<?> copyClass = Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey));
                                                byte methodKey = (byte) table[18];
                                                nameKey = (byte) 40;
                                                String methodName = decodeName(methodKey, nameKey, (byte) -table[60]);
                                                Class[] types = new Class[5];
                                                types[0] = Object.class;
                                                intType = int.class;
                                                types[1] = intType;
                                                types[2] = Object.class;
                                                types[3] = intType;
                                                types[4] = intType;
                                                copyClass.getMethod(methodName, types).invoke(null, args);
                                            } catch (Throwable error) {
                                                Throwable cause;
                                                try {
                                                    Class<Throwable> throwableClass = Throwable.class;
                                                    byte[] tagTable = keyMaterial;
                                                    cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7],
                                                            (byte) tagTable[38]), null).invoke(error, null);
                                                } catch (Throwable lookupError) {
                                                    try {
                                                        Throwable reason = lookupError.getCause();
                                                        if (reason != null) {
                                                            throw reason;
                                                        }
                                                        throw lookupError;
                                                    } catch (Throwable thrown) {
                                                        failure = thrown;
                                                        break build;
                                                    }
                                                }
                                                try {
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw error;
                                                } catch (Throwable thrown) {
                                                    failure = thrown;
                                                    break build;
                                                }
                                            }
                                            try {
                                                // The secret is encrypted under the derived key with
                                                // no trailer, matching the decryptWithKey(derived,
                                                // wrapped, false) call on the read path.
                                                wrapped = encryptWithKeyOrBlock(derived, iv, false);
                                            } catch (Throwable error) {
                                                failure = error;
                                                break build;
                                            }
                                            byte[] buffer;
                                            try {
                                                int wrappedLength = wrapped.length;
                                                buffer = keyBuffer;
                                                // record is keyBuffer followed by wrapped.
                                                // wrapped.length - ~64 - 1 equals wrapped.length +
                                                // 64, so a 16-byte wrapped gives 80, the minimum the
                                                // read path accepts.
                                                record = new byte[wrappedLength - ~buffer.length - 1];
                                            } catch (Throwable error) {
                                                failure = error;
                                                break wrap;
                                            }
                                            int bufferLength;
                                            try {
                                                bufferLength = buffer.length;
                                            } catch (Throwable error) {
                                                failure = error;
                                                break create;
                                            }
                                            stateNext = (stateCursor + 101) % 128;
                                            try {
                                                Object[] args = new Object[5];
                                                args[4] = bufferLength;
                                                args[3] = 0;
                                                args[2] = record;
                                                args[1] = 0;
                                                args[0] = buffer;
                                                byte classKey = table[11];
                                                Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey))
                                                        .getMethod(decodeName((byte) table[18], nameKey, (byte) -table[60]),
                                                        Object.class, intType, Object.class, intType, intType).invoke(null, args);
                                            } catch (Throwable error) {
                                                Throwable cause;
                                                try {
                                                    Class<Throwable> throwableClass = Throwable.class;
                                                    byte[] tagTable = keyMaterial;
                                                    cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7],
                                                            (byte) tagTable[38]), null).invoke(error, null);
                                                } catch (Throwable lookupError) {
                                                    try {
                                                        Throwable reason = lookupError.getCause();
                                                        if (reason != null) {
                                                            throw reason;
                                                        }
                                                        throw lookupError;
                                                    } catch (Throwable thrown) {
                                                        failure = thrown;
                                                        break create;
                                                    }
                                                }
                                                try {
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw error;
                                                } catch (Throwable thrown) {
                                                    failure = thrown;
                                                    break create;
                                                }
                                            }
                                            int recordOffset;
                                            int wrappedLength;
                                            try {
                                                recordOffset = keyBuffer.length;
                                                wrappedLength = wrapped.length;
                                            } catch (Throwable error) {
                                                failure = error;
                                                break create;
                                            }
                                            stateCursor = (stateNext + 3) % 128;
                                            try {
                                                Object[] args = new Object[5];
                                                args[4] = wrappedLength;
                                                args[3] = recordOffset;
                                                args[2] = record;
                                                args[1] = 0;
                                                args[0] = wrapped;
                                                byte classKey = table[11];
                                                Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey))
                                                        .getMethod(decodeName((byte) table[18], nameKey, (byte) -table[60]),
                                                        Object.class, intType, Object.class, intType, intType).invoke(null, args);
                                            } catch (Throwable error) {
                                                Throwable cause;
                                                try {
                                                    Class<Throwable> throwableClass = Throwable.class;
                                                    byte[] tagTable = keyMaterial;
                                                    cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7],
                                                            (byte) tagTable[38]), null).invoke(error, null);
                                                } catch (Throwable lookupError) {
                                                    try {
                                                        Throwable reason = lookupError.getCause();
                                                        if (reason != null) {
                                                            throw reason;
                                                        }
                                                        throw lookupError;
                                                    } catch (Throwable thrown) {
                                                        failure = thrown;
                                                        break create;
                                                    }
                                                }
                                                try {
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw error;
                                                } catch (Throwable thrown) {
                                                    failure = thrown;
                                                    break create;
                                                }
                                            }
                                            try {
                                                // replaceSecret stores the record under the alias.
                                                // Only after it succeeds are the temporaries wiped
                                                // and the secret returned.
                                                backingStore.replaceSecret(alias, record);
                                            } catch (Throwable error) {
                                                failure = error;
                                                break create;
                                            }
                                            ByteArrays.wipe(derived, iv, wrapped, record);
                                            return result;
                                        }
                                        wrapped = null;
                                    }
                                    record = null;
                                }
                                ByteArrays.wipe(derived, iv, wrapped, record);
                                throw failure;
                            }
                            byte[] storedRecord = backingStore.loadSecret(alias);
                            // A record under 80 bytes (64 keyBuffer bytes plus at least 16 bytes
                            // of ciphertext) fails with code 10401 and the message at charTable
                            // 356..379.
                            if (storedRecord.length < 80) {
                                throw new StorageException(decodeString(356, '\0', 24).intern(), 10401);
                            }
                            // keyBuffer is rebuilt from the record's first 64 bytes, restoring the
                            // salts every later derivation reads.
                            byte[] buffer = keyBuffer = new byte[64];
                            int current = stateNext;
                            stateCursor = ((current & 0x21) + (current | 0x21)) % 128;
                            byte nameKey;
                            Class<Integer> intType;
                            byte[] derived;
                            try {
                                Object[] args = new Object[5];
                                args[4] = 64;
                                args[3] = 0;
                                args[2] = buffer;
                                args[1] = 0;
                                args[0] = storedRecord;
                                byte classKey = table[11];
                                Class<?> copyClass = Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey));
                                byte methodKey = (byte) table[18];
                                nameKey = (byte) 40;
                                String methodName = decodeName(methodKey, nameKey, (byte) -table[60]);
                                Class[] types = new Class[5];
                                types[0] = Object.class;
                                intType = int.class;
                                types[1] = intType;
                                types[2] = Object.class;
                                types[3] = intType;
                                types[4] = intType;
                                copyClass.getMethod(methodName, types).invoke(null, args);
                                derived = null;
                            } catch (Throwable error) {
                                Throwable cause;
                                try {
                                    Class<Throwable> throwableClass = Throwable.class;
                                    byte[] tagTable = keyMaterial;
                                    cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]),
                                            null).invoke(error, null);
                                } catch (Throwable lookupError) {
                                    Throwable reason = lookupError.getCause();
                                    if (reason != null) {
                                        throw reason;
                                    }
                                    throw lookupError;
                                }
                                if (cause != null) {
                                    throw cause;
                                }
                                throw error;
                            }
                            byte[] plain;
                            Throwable failure;
                            try {
                                derived = processBlocksWithKey(password, keyBuffer, ((ConfigSettings) options).getPolicy());
                                // Everything after byte 64 is the wrapped secret; an 80-byte
                                // record, for example, gives 16 bytes.
                                int wrappedLength = storedRecord.length - 64;
                                byte[] wrapped = new byte[wrappedLength];
                                try {
                                    Object[] args = new Object[5];
                                    args[4] = wrappedLength;
                                    args[3] = 0;
                                    args[2] = wrapped;
                                    args[1] = 64;
                                    args[0] = storedRecord;
                                    byte classKey = table[11];
                                    Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey))
                                            .getMethod(decodeName((byte) table[18], nameKey, (byte) -table[60]), Object.class, intType,
                                            Object.class, intType, intType).invoke(null, args);
                                } catch (Throwable error) {
                                    Throwable cause;
                                    try {
                                        Class<Throwable> throwableClass = Throwable.class;
                                        byte[] tagTable = keyMaterial;
                                        cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]),
                                                null).invoke(error, null);
                                    } catch (Throwable lookupError) {
                                        Throwable reason = lookupError.getCause();
                                        if (reason != null) {
                                            throw reason;
                                        }
                                        throw lookupError;
                                    }
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw error;
                                }
                                // Any exception from decryption becomes StorageException 10501. A
                                // null result becomes 10502 below. Both carry the message at
                                // charTable 380..395.
                                try {
                                    plain = decryptWithKey(derived, wrapped, false);
                                } catch (Exception error) {
                                    throw new StorageException(decodeString(380, '\0', 16).intern(), 10501);
                                }
                            } catch (Throwable error) {
                                failure = error;
                                ByteArrays.wipe(new byte[][]{derived, storedRecord});
                                throw failure;
                            }
                            int last = stateNext;
                            int lastStep = (last & 5) + (last | 5);
                            stateCursor = lastStep % 128;
                            check: {
                                if (lastStep % 2 != 0) {
                                    try {
                                        int trap = 98 / 0;
                                        if (plain == null) {
                                            break check;
                                        }
                                    } catch (Throwable error) {
                                        failure = error;
                                        ByteArrays.wipe(new byte[][]{derived, storedRecord});
                                        throw failure;
                                    }
                                    ByteArrays.wipe(new byte[][]{derived, storedRecord});
                                    stateNext = (stateCursor + 95) % 128;
                                    return plain;
                                }
                                if (plain != null) {
                                    ByteArrays.wipe(new byte[][]{derived, storedRecord});
                                    stateNext = (stateCursor + 95) % 128;
                                    return plain;
                                }
                            }
                            try {
                                throw new StorageException(decodeString(380, '\0', 16).intern(), 10502);
                            } catch (Throwable error) {
                                failure = error;
                            }
                            ByteArrays.wipe(new byte[][]{derived, storedRecord});
                            throw failure;
                        }
                    }
                    // With no context or no target, an empty secret is returned, and
                    // generateSessionKey then derives from keyTag alone.
                    return new byte[0];
                }
            }
            throw new StorageException(decodeString(310, '\0', 46).intern(), 10311);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private byte[] getSessionIv() {
        // Returns the unmasked wrap key from decryptSessionKey. Callers wipe it together with the
        // other two keys.
        int i = stateCursor;
        stateNext = ((i & 0x45) + (i | 0x45)) % 128;
        byte[] key = decryptSessionKey();
        int next = stateNext + 47;
        stateCursor = next % 128;
        if (next % 2 != 0) {
            int trap = 52 / 0;
        }
        return key;
    }

    public byte[] encryptBytes(byte[] data) throws StorageException {
        // Full three-layer encryption with a random IV prefix. The parity of stateNext+15 picks
        // withMac: an odd sum means no trailer, an even sum gives the form unseal expects.
        int i = stateNext + 15;
        stateCursor = i % 128;
        byte[] result = i % 2 != 0 ? encryptWithKeys(data, false, true) : encryptWithKeys(data, true, true);
        int state = stateCursor;
        int next = (state ^ 0x5b) + ((state & 0x5b) << 1);
        stateNext = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return result;
    }

    private byte[] decryptPart(byte[] data, boolean withMac) throws StorageException {
        // Unmasks the session key, decrypts data with it, and wipes the copy in finally whether
        // decryption succeeds or throws.
        int i = stateCursor;
        stateNext = ((i ^ 0x5f) + ((i & 0x5f) << 1)) % 128;
        byte[] key = getSessionKey();
        byte[] result;
        try {
            result = decryptWithKey(key, data, withMac);
        } finally {
            ByteArrays.wipe(key);
        }
        int state = stateNext;
        int next = (state & 0x71) + (state | 0x71);
        stateCursor = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return result;
    }

    public byte[] encryptBytesPlain(byte[] data) throws StorageException {
        // Three layers with zero IVs and no trailer, the form unwrap reverses. The same data and
        // keys always give the same output.
        int i = stateCursor;
        stateNext = ((i & 0x1f) + (i | 0x1f)) % 128;
        byte[] result = encryptWithKeys(data, false, false);
        int state = stateNext;
        int next = ((state | 7) << 1) - (state ^ 7);
        stateCursor = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return result;
    }

    private byte[] unwrapBlock(byte[] wrapKey, byte[] key, byte[] data, boolean withMac) throws StorageException {
        // Removes the wrap layer with a zero IV, then hands the result to decryptWithKey for the
        // innermost layer and the optional trailer check.
        stateNext = (stateCursor + 101) % 128;
        byte[] iv = BlockCipher.zeroIv();
        byte[] result;
        try {
            result = decryptWithKey(key, BlockCipher.decrypt(wrapKey, data, iv), withMac);
        } finally {
            ByteArrays.wipe(iv);
        }
        int i = stateNext;
        stateCursor = (((i | 0x31) << 1) - (i ^ 0x31)) % 128;
        return result;
    }

    public void clearKeys() {
        // Zeroes the masked keys, their masks and keyBuffer, then nulls the key and mask fields. A
        // load must run again before any crypt method, because the unmask helpers read these
        // fields.
        int i = stateCursor;
        stateNext = (((i | 0x5f) << 1) - (i ^ 0x5f)) % 128;
        byte[][] buffers = new byte[7][];
        byte[] cipher = cipherText;
        byte[] session = sessionKey;
        byte[] buffer = keyBuffer;
        byte[] cipherMask = ivBytes;
        byte[] payloadMask = macBytes;
        byte[] sessionMask = tagBytes;
        buffers[0] = cipher;
        buffers[1] = session;
        buffers[2] = cipher;
        buffers[3] = buffer;
        buffers[4] = cipherMask;
        buffers[5] = payloadMask;
        buffers[6] = sessionMask;
        ByteArrays.wipe(buffers);
        cipherText = null;
        sessionKey = null;
        ivBytes = null;
        macBytes = null;
        tagBytes = null;
        int state = stateNext;
        int next = ((state | 7) << 1) - (state ^ 7);
        stateCursor = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    public boolean verifySignature(byte[] password, byte[] newPassword, BuilderOption option) throws StorageException {
        // Changes the password on the stored record. The secret is decrypted with a key from
        // password and the current keyBuffer, re-encrypted with a key from newPassword and the
        // same keyBuffer, and stored as keyBuffer followed by the new ciphertext. Returns false
        // when no record exists. Any Exception during the change becomes StorageException 10503;
        // an Error is rethrown after the wipe.
        try {
            int i = stateNext;
            int next = (i & 0x33) + (i | 0x33);
            stateCursor = next % 128;
            check: {
                if (next % 2 != 0) {
                    int trap = 43 / 0;
                    if (password == null) {
                        break check;
                    }
                } else if (password == null) {
                    break check;
                }
                int step = (i ^ 0x23) + ((i & 0x23) << 1);
                int state = step % 128;
                stateCursor = state;
                if (step % 2 != 0) {
                    int length = password.length;
                    throw null;
                }
                // A null or empty password or newPassword ends at the StorageException with the
                // message at charTable 396..442.
                if (password.length != 0 && newPassword != null) {
                    state += 49;
                    stateNext = state % 128;
                    if (newPassword.length != 0) {
                        String alias = new String(storeTag);
                        if (backingStore.containsAlias(alias)) {
                            int current = stateNext;
                            stateCursor = (((current | 0x11) << 1) - (current ^ 0x11)) % 128;
                            byte[] rewrapped = null;
                            byte[] record = null;
                            Throwable failure;
                            byte[] wrapped;
                            byte[] storedRecord;
                            byte[] newKey;
                            byte[] oldKey;
                            // Nested labels route outcomes. break convert turns an Exception into
                            // StorageException 10503. break abort, break release and break done
                            // keep the Throwable in failure. Every route nulls unset locals before
                            // the final wipe and throw.
                            done: {
                                convert: {
                                    release: {
                                        abort: {
                                            try {
                                                // keyBuffer is used as it stands, not re-read from
                                                // the stored record, so a load must already have set
                                                // it from this same record.
                                                oldKey = processBlocksWithKey(password, keyBuffer, option);
                                                wrapped = null;
                                                record = null;
                                            } catch (Exception error) {
                                                wrapped = null;
                                                oldKey = null;
                                                storedRecord = null;
                                                newKey = null;
                                                break convert;
                                            } catch (Throwable error) {
                                                failure = error;
                                                oldKey = null;
                                                storedRecord = null;
                                                break abort;
                                            }
                                            try {
                                                storedRecord = backingStore.loadSecret(alias);
                                                rewrapped = null;
                                                wrapped = null;
                                            } catch (Exception error) {
                                                rewrapped = null;
                                                storedRecord = null;
                                                newKey = null;
                                                break convert;
                                            } catch (Throwable error) {
                                                failure = error;
                                                storedRecord = null;
                                                break abort;
                                            }
                                            copy: {
                                                int wrappedLength;
                                                try {
                                                    // Records under 64 bytes throw 10401 inside this
                                                    // try. The Exception catch sends that down the
                                                    // convert route, so callers see 10503.
                                                    if (storedRecord.length < 64) {
                                                        throw new StorageException(decodeString(356, '\0', 24).intern(), 10401);
                                                    }
                                                    int length = storedRecord.length;
                                                    // (length & ~0x3f) + (length | 0xffffffc0) equals
                                                    // length - 64, so a 96-byte record gives 32 bytes of
                                                    // wrapped secret.
                                                    wrappedLength = (length & ~0x3f) + (length | 0xffffffc0);
                                                    wrapped = new byte[wrappedLength];
                                                } catch (Exception error) {
                                                    break copy;
                                                } catch (Throwable error) {
                                                    failure = error;
                                                    break abort;
                                                }
                                                stateNext = (stateCursor + 81) % 128;
                                                rekey: {
                                                    byte[] table;
                                                    byte nameKey;
                                                    Class<Integer> intType;
                                                    Exception exception;
                                                    try {
                                                        Object[] args = new Object[5];
                                                        args[4] = wrappedLength;
                                                        args[3] = 0;
                                                        args[2] = wrapped;
                                                        args[1] = 64;
                                                        args[0] = storedRecord;
                                                        table = lookupTable;
                                                        byte classKey = table[11];
                                                        Class<?> copyClass = Class.forName(decodeName((byte) classKey, (byte) table[10],
                                                                (byte) classKey));
                                                        byte methodKey = (byte) table[18];
                                                        nameKey = (byte) 40;
                                                        String methodName = decodeName(methodKey, nameKey, (byte) -table[60]);
                                                        Class[] types = new Class[5];
                                                        types[0] = Object.class;
                                                        intType = int.class;
                                                        types[1] = intType;
                                                        types[2] = Object.class;
                                                        types[3] = intType;
                                                        types[4] = intType;
                                                        copyClass.getMethod(methodName, types).invoke(null, args);
                                                    } catch (Throwable error) {
                                                        Throwable cause;
                                                        try {
                                                            Class<Throwable> throwableClass = Throwable.class;
                                                            byte[] tagTable = keyMaterial;
                                                            cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13],
                                                                    (byte) tagTable[7], (byte) tagTable[38]), null)
                                                                    .invoke(error, null);
                                                        } catch (Throwable lookupError) {
                                                            try {
                                                                Throwable reason = lookupError.getCause();
                                                                if (reason != null) {
                                                                    throw reason;
                                                                }
                                                                throw lookupError;
                                                            } catch (Exception thrown) {
                                                                exception = thrown;
                                                                break rekey;
                                                            } catch (Throwable thrown) {
                                                                failure = thrown;
                                                                rewrapped = null;
                                                                newKey = null;
                                                                break release;
                                                            }
                                                        }
                                                        try {
                                                            if (cause != null) {
                                                                throw cause;
                                                            }
                                                            throw error;
                                                        } catch (Exception thrown) {
                                                            exception = thrown;
                                                            break rekey;
                                                        } catch (Throwable thrown) {
                                                            failure = thrown;
                                                            rewrapped = null;
                                                            newKey = null;
                                                            break release;
                                                        }
                                                    }
                                                    byte[] plain;
                                                    try {
                                                        // A null result throws 10502 inside the try, and the
                                                        // Exception catch converts that to 10503 as well.
                                                        plain = decryptWithKey(oldKey, wrapped, false);
                                                        if (plain == null) {
                                                            throw new StorageException(decodeString(380, '\0', 16).intern(), 10502);
                                                        }
                                                        newKey = processBlocksWithKey(newPassword, keyBuffer, option);
                                                        rewrapped = null;
                                                    } catch (Exception error) {
                                                        exception = error;
                                                        break rekey;
                                                    } catch (Throwable error) {
                                                        failure = error;
                                                        rewrapped = null;
                                                        newKey = null;
                                                        break release;
                                                    }
                                                    byte[] buffer;
                                                    try {
                                                        rewrapped = encryptWithKeyOrBlock(newKey, plain, false);
                                                        buffer = keyBuffer;
                                                        int bufferLength = buffer.length;
                                                        int rewrappedLength = rewrapped.length;
                                                        // ((a|b)<<1)-(a^b) equals keyBuffer.length +
                                                        // rewrapped.length. The first 64 bytes of keyBuffer
                                                        // go to offset 0 and rewrapped goes to offset 64.
                                                        record = new byte[((bufferLength | rewrappedLength) << 1) - (bufferLength ^ rewrappedLength)];
                                                    } catch (Exception error) {
                                                        record = null;
                                                        break convert;
                                                    } catch (Throwable error) {
                                                        failure = error;
                                                        break release;
                                                    }
                                                    stateCursor = (stateNext + 81) % 128;
                                                    Exception copyException;
                                                    try {
                                                        Object[] args = new Object[5];
                                                        args[4] = 64;
                                                        args[3] = 0;
                                                        args[2] = record;
                                                        args[1] = 0;
                                                        args[0] = buffer;
                                                        byte classKey = table[11];
                                                        Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey))
                                                                .getMethod(decodeName((byte) table[18], nameKey, (byte) -table[60]),
                                                                Object.class, intType, Object.class, intType, intType).invoke(null, args);
                                                    } catch (Throwable error) {
                                                        Throwable cause;
                                                        try {
                                                            Class<Throwable> throwableClass = Throwable.class;
                                                            byte[] tagTable = keyMaterial;
                                                            cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13],
                                                                    (byte) tagTable[7], (byte) tagTable[38]), null)
                                                                    .invoke(error, null);
                                                        } catch (Throwable lookupError) {
                                                            try {
                                                                Throwable reason = lookupError.getCause();
                                                                if (reason != null) {
                                                                    throw reason;
                                                                }
                                                                throw lookupError;
                                                            } catch (Exception thrown) {
                                                                copyException = thrown;
                                                                break convert;
                                                            } catch (Throwable thrown) {
                                                                failure = thrown;
                                                                break done;
                                                            }
                                                        }
                                                        try {
                                                            if (cause != null) {
                                                                throw cause;
                                                            }
                                                            throw error;
                                                        } catch (Exception thrown) {
                                                            copyException = thrown;
                                                            break convert;
                                                        } catch (Throwable thrown) {
                                                            failure = thrown;
                                                            break done;
                                                        }
                                                    }
                                                    int rewrappedLength;
                                                    try {
                                                        rewrappedLength = rewrapped.length;
                                                    } catch (Exception error) {
                                                        copyException = error;
                                                        break convert;
                                                    } catch (Throwable error) {
                                                        failure = error;
                                                        break done;
                                                    }
                                                    stateNext = (stateCursor + 107) % 128;
                                                    try {
                                                        Object[] args = new Object[5];
                                                        args[4] = rewrappedLength;
                                                        args[3] = 64;
                                                        args[2] = record;
                                                        args[1] = 0;
                                                        args[0] = rewrapped;
                                                        byte classKey = table[11];
                                                        Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey))
                                                                .getMethod(decodeName((byte) table[18], nameKey, (byte) -table[60]),
                                                                Object.class, intType, Object.class, intType, intType).invoke(null, args);
                                                    } catch (Throwable error) {
                                                        Throwable cause;
                                                        try {
                                                            Class<Throwable> throwableClass = Throwable.class;
                                                            byte[] tagTable = keyMaterial;
                                                            cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13],
                                                                    (byte) tagTable[7], (byte) tagTable[38]), null)
                                                                    .invoke(error, null);
                                                        } catch (Throwable lookupError) {
                                                            try {
                                                                Throwable reason = lookupError.getCause();
                                                                if (reason != null) {
                                                                    throw reason;
                                                                }
                                                                throw lookupError;
                                                            } catch (Exception thrown) {
                                                                copyException = thrown;
                                                                break convert;
                                                            } catch (Throwable thrown) {
                                                                failure = thrown;
                                                                break done;
                                                            }
                                                        }
                                                        try {
                                                            if (cause != null) {
                                                                throw cause;
                                                            }
                                                            throw error;
                                                        } catch (Exception thrown) {
                                                            copyException = thrown;
                                                            break convert;
                                                        } catch (Throwable thrown) {
                                                            failure = thrown;
                                                            break done;
                                                        }
                                                    }
                                                    try {
                                                        // storeSecret writes the new record. Only on success
                                                        // are all six temporaries wiped and true returned.
                                                        backingStore.storeSecret(alias, record);
                                                    } catch (Exception error) {
                                                        copyException = error;
                                                        break convert;
                                                    } catch (Throwable error) {
                                                        failure = error;
                                                        break done;
                                                    }
                                                    ByteArrays.wipe(oldKey, storedRecord, wrapped, rewrapped, newKey, record);
                                                    return true;
                                                }
                                                rewrapped = null;
                                            }
                                            record = null;
                                            newKey = null;
                                            break convert;
                                        }
                                        wrapped = null;
                                        rewrapped = null;
                                        newKey = null;
                                    }
                                    record = null;
                                    break done;
                                }
                                try {
                                    throw new StorageException(decodeString(380, '\0', 16).intern(), 10503);
                                } catch (Throwable error) {
                                    failure = error;
                                }
                            }
                            ByteArrays.wipe(oldKey, storedRecord, wrapped, rewrapped, newKey, record);
                            throw failure;
                        }
                        // With no record under the alias, nothing changes and false is returned.
                        return false;
                    }
                }
            }
            throw new StorageException(decodeString(396, '\ubf2d', 47).intern());
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private byte[] getIvBytes() {
        // Copies sessionKey and XORs tagBytes back in to give the unmasked session key. Both
        // parity branches allocate the same copy.
        try {
            int i = stateCursor + 69;
            stateNext = i % 128;
            byte[] source;
            byte[] copy;
            int length;
            if (i % 2 == 0) {
                source = sessionKey;
                copy = new byte[source.length];
                length = source.length;
            } else {
                source = sessionKey;
                copy = new byte[source.length];
                length = source.length;
            }
            try {
                Object[] args = new Object[5];
                args[4] = length;
                args[3] = 0;
                args[2] = copy;
                args[1] = 0;
                args[0] = source;
                byte[] table = lookupTable;
                byte classKey = table[11];
                Class<?> copyClass = Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey));
                String methodName = decodeName((byte) table[18], (byte) 40, (byte) -table[60]);
                Class[] types = new Class[5];
                types[0] = Object.class;
                Class<Integer> intType = int.class;
                types[1] = intType;
                types[2] = Object.class;
                types[3] = intType;
                types[4] = intType;
                copyClass.getMethod(methodName, types).invoke(null, args);
            } catch (Throwable error) {
                Throwable cause;
                try {
                    Class<Throwable> throwableClass = Throwable.class;
                    byte[] tagTable = keyMaterial;
                    cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]), null)
                            .invoke(error, null);
                } catch (Throwable lookupError) {
                    Throwable reason = lookupError.getCause();
                    if (reason != null) {
                        throw reason;
                    }
                    throw lookupError;
                }
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            // A null tagBytes skips the XOR, so the copy is returned exactly as stored.
            byte[] mask = tagBytes;
            if (mask != null) {
                int state = stateNext;
                stateCursor = ((state ^ 7) + ((state & 7) << 1)) % 128;
                copy = ByteArrays.xor(copy, mask);
            }
            stateNext = (stateCursor + 83) % 128;
            return copy;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private byte[] processWithKeysBlock(byte[] data, boolean withMac) throws StorageException {
        // Encrypts data with the session key alone through encryptWithKeyOrBlock, wiping the key
        // copy on both success and failure. Only the even-parity path returns the result.
        try {
            int i = stateNext;
            int next = ((i | 0x23) << 1) - (i ^ 0x23);
            stateCursor = next % 128;
            byte[] key;
            Throwable failure;
            if (next % 2 == 0) {
                key = getSessionKey();
                byte[] result;
                try {
                    result = encryptWithKeyOrBlock(key, data, withMac);
                } catch (Throwable error) {
                    failure = error;
                    ByteArrays.wipe(key);
                    throw failure;
                }
                ByteArrays.wipe(key);
                return result;
            }
            key = getSessionKey();
            try {
                encryptWithKeyOrBlock(key, data, withMac);
            } catch (Throwable error) {
                failure = error;
                ByteArrays.wipe(key);
                throw failure;
            }
            ByteArrays.wipe(key);
            throw null;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public byte[] decryptBytes(byte[] data) throws StorageException {
        // Encrypts data with the session key alone and no trailer, through processWithKeysBlock
        // with withMac false.
        stateCursor = (stateNext + 19) % 128;
        byte[] result = processWithKeysBlock(data, false);
        int i = stateNext + 79;
        stateCursor = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        return result;
    }

    private byte[] encryptBlock(byte[] outerKey, byte[] wrapKey, byte[] key, byte[] data, boolean withMac, boolean withIv) throws StorageException {
        // Outer layer: the wrapped inner ciphertext from finalizeBlockKey is encrypted under
        // outerKey. When withIv is set it uses a fresh random IV and prepends it; otherwise it
        // uses a zero IV. A null or empty inner result gives null.
        try {
            int i = stateNext;
            stateCursor = ((i & 0x6b) + (i | 0x6b)) % 128;
            byte[] blockKey = finalizeBlockKey(wrapKey, key, data, withMac);
            if (blockKey != null) {
                int current = stateNext;
                stateCursor = ((current & 0x55) + (current | 0x55)) % 128;
                if (blockKey.length != 0) {
                    if (withIv) {
                        current += 113;
                        stateCursor = current % 128;
                        byte[] iv = BlockCipher.randomIv();
                        Throwable failure;
                        build: {
                            byte[] encrypted;
                            byte[] output;
                            try {
                                encrypted = BlockCipher.encrypt(outerKey, blockKey, iv);
                                // output is the 16-byte IV followed by the ciphertext, so 32
                                // ciphertext bytes give 48, which finalizeBlock splits back at
                                // offset 16.
                                output = new byte[iv.length + encrypted.length];
                            } catch (Throwable error) {
                                failure = error;
                                break build;
                            }
                            int state = (stateCursor + 15) % 128;
                            stateNext = state;
                            stateCursor = ((state ^ 0x21) + ((state & 0x21) << 1)) % 128;
                            byte[] table;
                            byte nameKey;
                            Class<Integer> intType;
                            try {
                                Object[] args = new Object[5];
                                args[4] = 16;
                                args[3] = 0;
                                args[2] = output;
                                args[1] = 0;
                                args[0] = iv;
                                table = lookupTable;
                                byte classKey = table[11];
                                Class<?> copyClass = Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey));
                                byte methodKey = (byte) table[18];
                                nameKey = (byte) 40;
                                String methodName = decodeName(methodKey, nameKey, (byte) -table[60]);
                                Class[] types = new Class[5];
                                types[0] = Object.class;
                                intType = int.class;
                                types[1] = intType;
                                types[2] = Object.class;
                                types[3] = intType;
                                types[4] = intType;
                                copyClass.getMethod(methodName, types).invoke(null, args);
                            } catch (Throwable error) {
                                Throwable cause;
                                try {
                                    Class<Throwable> throwableClass = Throwable.class;
                                    byte[] tagTable = keyMaterial;
                                    cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]),
                                            null).invoke(error, null);
                                } catch (Throwable lookupError) {
                                    try {
                                        Throwable reason = lookupError.getCause();
                                        if (reason != null) {
                                            throw reason;
                                        }
                                        throw lookupError;
                                    } catch (Throwable thrown) {
                                        failure = thrown;
                                        break build;
                                    }
                                }
                                try {
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw error;
                                } catch (Throwable thrown) {
                                    failure = thrown;
                                    break build;
                                }
                            }
                            int length;
                            try {
                                length = encrypted.length;
                            } catch (Throwable error) {
                                failure = error;
                                break build;
                            }
                            stateNext = (stateCursor + 47) % 128;
                            try {
                                Object[] args = new Object[5];
                                args[4] = length;
                                args[3] = 16;
                                args[2] = output;
                                args[1] = 0;
                                args[0] = encrypted;
                                byte classKey = table[11];
                                Class.forName(decodeName((byte) classKey, (byte) table[10], (byte) classKey))
                                        .getMethod(decodeName((byte) table[18], nameKey, (byte) -table[60]), Object.class, intType,
                                        Object.class, intType, intType).invoke(null, args);
                            } catch (Throwable error) {
                                Throwable cause;
                                try {
                                    Class<Throwable> throwableClass = Throwable.class;
                                    byte[] tagTable = keyMaterial;
                                    cause = (Throwable) throwableClass.getMethod(decodeTag((byte) tagTable[13], (byte) tagTable[7], (byte) tagTable[38]),
                                            null).invoke(error, null);
                                } catch (Throwable lookupError) {
                                    try {
                                        Throwable reason = lookupError.getCause();
                                        if (reason != null) {
                                            throw reason;
                                        }
                                        throw lookupError;
                                    } catch (Throwable thrown) {
                                        failure = thrown;
                                        break build;
                                    }
                                }
                                try {
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw error;
                                } catch (Throwable thrown) {
                                    failure = thrown;
                                    break build;
                                }
                            }
                            // The random IV is wiped once it has been placed in output; on failure
                            // it is wiped before failure is rethrown.
                            ByteArrays.wipe(iv);
                            int last = stateNext;
                            stateCursor = ((last & 0x31) + (last | 0x31)) % 128;
                            return output;
                        }
                        ByteArrays.wipe(iv);
                        throw failure;
                    }
                    // Without withIv, the outer layer uses a zero IV and no prefix, which is the
                    // layout unwrap's finalizeBlock call expects.
                    byte[] iv = BlockCipher.zeroIv();
                    byte[] encrypted;
                    try {
                        encrypted = BlockCipher.encrypt(outerKey, blockKey, iv);
                    } finally {
                        ByteArrays.wipe(iv);
                    }
                    int state = stateNext;
                    int next = (state ^ 0x27) + ((state & 0x27) << 1);
                    stateCursor = next % 128;
                    if (next % 2 != 0) {
                        int trap = 92 / 0;
                    }
                    return encrypted;
                }
            }
            return null;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private byte[] processWithKeys(byte[] data, boolean withMac, boolean hasIv) throws StorageException {
        // Unmasks the outer, wrap and session keys, lets finalizeBlock peel the layers, and wipes
        // all three copies in finally.
        stateNext = (stateCursor + 61) % 128;
        byte[] outerKey = getPayload();
        byte[] wrapKey = getSessionIv();
        byte[] key = getSessionKey();
        byte[] result;
        try {
            result = finalizeBlock(outerKey, wrapKey, key, data, withMac, hasIv);
        } finally {
            ByteArrays.wipe(outerKey, wrapKey, key);
        }
        int i = stateNext;
        stateCursor = ((i ^ 9) + ((i & 9) << 1)) % 128;
        return result;
    }

    public void reset(String name) throws StorageException {
        // Clears the in-memory keys first, then deletes the store. Any Exception from removeStore
        // becomes StorageException 10608 with the message at charTable 443..521.
        stateNext = (stateCursor + 53) % 128;
        clearKeys();
        try {
            backingStore.removeStore();
        } catch (Exception error) {
            throw new StorageException(decodeString(443, '\ufab2', 79).intern(), 10608);
        }
        int i = stateCursor;
        int state = (((i | 0x37) << 1) - (i ^ 0x37)) % 128;
        stateNext = state;
        int next = ((state | 0x7b) << 1) - (state ^ 0x7b);
        stateCursor = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    private static void initLookupTable() {
        // Assigns lookupTable and steps the counters: starting from stateNext 1, it sets
        // stateCursor to 56 and stateNext to (56+87)%128 = 15.
        int i = stateCursor = (stateNext + 55) % 128;
        lookupTable = new byte[]{};
        tableLength = 34;
        stateNext = (i + 87) % 128;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any Throwable, checked or not, is thrown
        // unchanged. The RuntimeException return type lets callers write throw rethrow(e), so the
        // compiler sees that path end.
        throw (T) thrown;
    }
}
