/*
 * Wraps a key-value Store in password-manager operations: opening a named session, clearing,
 * testing emptiness, checking and writing key material, importing data under a key, reading a
 * value with a fallback entry, and closing. Each public method calls one Store operation and turns
 * a StorageException into a PasswordManagerException. Codes 3237 and 3238 keep their value, other
 * codes mostly become 3213, and the message is fetched reflectively through readMessage. The four
 * methods that take key or value bytes first stop when the environment's chain provider reports an
 * attached debugger, and they wipe the byte arrays they obtained in a finally block. All methods
 * read and rewrite the shared static counters sequence and step on entry and exit.
 */
package util.passwordmanager;

import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;
import util.device.ByteArrayHolder;
import util.device.SecureCodec;
import util.errors2.Environment;
import util.errors3.FormattedRuntimeException;
import util.keystore3.BuilderOption;
import util.keystore3.Config;
import util.keystore3.Options;
import util.keystore3.Store;
import util.keystore3.StorageException;
import util.keystore3.StoreFactory;

import java.util.Arrays;

/**
 * Holds no instance state; every method works only on the Store it is given plus the static fields
 * below.
 */
public class PasswordManagerHelper {

    /**
     * Byte table read by decodeName; initNameTable replaces this null with the table actually
     * used.
     */
    private static byte[] nameTable = null;
    private static int nameSeed;
    // Rolling counters updated on every call; their parity selects some of the branches below
    private static int sequence;
    /**
     * Paired with sequence: each method adds a constant to one counter and stores the result
     * modulo 128 in the other.
     */
    private static int step;
    /**
     * Lookup table that decode indexes with shifted input values.
     */
    private static char[] charTable;
    private static int charShift;
    /**
     * As set in the static block, readBytes is true, so decode takes its encoded-bytes path first.
     */
    private static boolean readBytes;
    private static boolean readChars;

    static {
        // Runs after the field initializers above, so nameTable's null initializer cannot
        // overwrite the table set here.
        initNameTable();
        sequence = 0;
        step = 1;
        charTable = new char[]{};
        charShift = 93;
        readBytes = true;
        readChars = true;
    }

    // Decodes a string by looking its characters up in the character table
    private static String decode(int offset, int[] codes, String text, String encoded) {
        try {
            sequence = (step + 31) % 128;
            byte[] bytes = encoded != null ? encoded.getBytes("") : null;
            char[] chars = null;
            if (text != null) {
                int next = sequence + 11;
                step = next % 128;
                if (next % 2 == 0) {
                    text.toCharArray();
                    throw null;
                }
                chars = text.toCharArray();
            }
            char[] table = charTable;
            int shift = charShift;
            int index = 0;
            if (readBytes) {
                int length = bytes.length;
                char[] result = new char[length];
                for (; index < length; index++) {
                    // Walks the input back to front: result[i] comes from the byte at length-1-i,
                    // shifted by offset into the table, minus charShift; for a 3-byte input,
                    // result[0] uses bytes[2].
                    result[index] = (char) (table[bytes[length - 1 - index] + offset] - shift);
                }
                return new String(result);
            }
            if (readChars) {
                sequence = (step + 89) % 128;
                int length = chars.length;
                char[] result = new char[length];
                while (index < length) {
                    int current = sequence;
                    // Same reversed walk over the text's characters, but offset is subtracted
                    // rather than added before indexing the table.
                    result[index] = (char) (table[chars[length - 1 - index] - offset] - shift);
                    index++;
                    step = (current + 45) % 128;
                }
                return new String(result);
            }
            int length = codes.length;
            char[] result = new char[length];
            while (index < length) {
                int next = step + 73;
                sequence = next % 128;
                if (next % 2 != 0) {
                    result[index] = (char) (table[codes[length - 1 << index] - offset] - shift);
                    index += 124;
                    continue;
                }
                // The third path reads the int codes array in the same reversed order.
                result[index] = (char) (table[codes[length - 1 - index] - offset] - shift);
                index++;
            }
            return new String(result);
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves through rethrow without being wrapped.
            throw rethrow(thrown);
        }
    }

    // Reads the error text through a reflectively looked-up method, rethrowing the cause of a failed call
    private static Object readMessage(StorageException error) {
        try {
            // Looks up a public no-argument method on StorageException whose name decodeName
            // builds, then invokes it on the error; callers cast the result to String.
            return StorageException.class.getMethod(decodeName(0, (short) 0, -1), (Class<?>[]) null)
                    .invoke(error, (Object[]) null);
        } catch (Throwable thrown) {
            // Method.invoke wraps an exception thrown by the target in InvocationTargetException,
            // so the cause is unwrapped to surface the method's own exception.
            Throwable cause = thrown.getCause();
            if (cause != null) {
                throw rethrow(cause);
            }
            throw rethrow(thrown);
        }
    }

    /**
     * Clears the store, translating storage failures into PasswordManagerException.
     */
    public void execute(Store store) throws PasswordManagerException {
        int current = sequence;
        // (x|c)<<1 minus (x^c) equals x+c, so step becomes (sequence + 0x51) % 128; for sequence
        // 10 that gives 91.
        step = (((current | 0x51) << 1) - (current ^ 0x51)) % 128;
        try {
            store.clear();
        } catch (StorageException e) {
            // Codes 3237 and 3238 pass through unchanged; any other storage code becomes 3213,
            // each with the text from readMessage.
            if (e.getErrorCode() == 3237) {
                throw new PasswordManagerException(3237, (String) readMessage(e));
            } else if (e.getErrorCode() == 3238) {
                throw new PasswordManagerException(3238, (String) readMessage(e));
            } else {
                throw new PasswordManagerException(3213, (String) readMessage(e));
            }
        }
        int after = step;
        int mixed = after ^ 0x57;
        // Because ~-x is x - 1, this reduces to (step + 0x57) % 128; step then moves on by another
        // 87.
        sequence = (((after & 0x57 | mixed) << 1) - ~-mixed - 1) % 128;
        step = (sequence + 87) % 128;
    }

    /**
     * Reports whether the store holds no entries.
     */
    public boolean checkCondition(Store store) throws PasswordManagerException {
        int current = step;
        // Same add-by-identity pattern: sequence becomes (step + 0x25) % 128.
        sequence = (((current | 0x25) << 1) - (current ^ 0x25)) % 128;
        boolean isEmpty;
        try {
            isEmpty = store.isEmpty();
        } catch (StorageException e) {
            if (e.getErrorCode() == 3237) {
                throw new PasswordManagerException(3237, (String) readMessage(e));
            } else if (e.getErrorCode() == 3238) {
                throw new PasswordManagerException(3238, (String) readMessage(e));
            } else {
                throw new PasswordManagerException(3213, (String) readMessage(e));
            }
        }
        int after = sequence;
        int shared = after & 0x5f;
        int doubled = (after ^ 0x5f | shared) << 1;
        int negated = -((after | 0x5f) & ~shared);
        // doubled is 2*(after|0x5f) and negated is -(after^0x5f), so their sum reduces to after +
        // 0x5f.
        int next = ((doubled | negated) << 1) - (negated ^ doubled);
        step = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return isEmpty;
    }

    /**
     * Copies both secure arrays out, hands them to store.contains, and wipes the copies even when
     * the call fails.
     */
    public void applyKeys(Store store, SecureByteArray byte1, SecureByteArray byte2) throws PasswordManagerException {
        int current = sequence;
        // The first group is current ^ 0x6d, and -~y - 1 is y, so next is current + 0x6d.
        int next = (current & ~0x6d | ~current & 0x6d) - ~((current & 0x6d) << 1) - 1;
        step = next % 128;
        byte[] firstBytes = null;
        if (next % 2 == 0) {
            Environment.getChainProvider().isDebuggerAttached();
            throw null;
        }
        // Checked before any secret bytes are copied, so a blocked call leaves nothing to wipe.
        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(decode(127, null, null, "").intern(), new Object[0]);
        }
        byte[] secondBytes = null;
        try {
            firstBytes = byte1.toByteArray();
            secondBytes = byte2.toByteArray();
            store.contains(firstBytes, secondBytes);
        } catch (StorageException e) {
            // A message equal to the decoded string is tested before any error code and reported
            // as 3205 with that decoded text.
            if (decode(127, null, null, "").intern().equals(readMessage(e))) {
                throw new PasswordManagerException(3205, decode(127, null, null, "").intern());
            } else if (e.getErrorCode() == 3237) {
                throw new PasswordManagerException(3237, (String) readMessage(e));
            } else if (e.getErrorCode() == 3238) {
                throw new PasswordManagerException(3238, (String) readMessage(e));
            } else {
                throw new PasswordManagerException(3213, (String) readMessage(e));
            }
        } finally {
            // Either array may still be null here when the copy or the store call failed partway.
            SecureCodec.wipeBytes(firstBytes);
            SecureCodec.wipeBytes(secondBytes);
        }
        int after = step;
        int sum = (((after | 0x1f) << 1) - (after ^ 0x1f)) % 128;
        sequence = sum;
        int result = (sum ^ 0x4a) + ((sum & 0x4a) << 1) - 1;
        step = result % 128;
        if (result % 2 == 0) {
            throw null;
        }
    }

    /**
     * Opens a store on Config.CHANNEL under the given session name.
     */
    public Store createSession(String sessionName) throws PasswordManagerException {
        int current = sequence;
        // ~a&c | a&~c is a^c and ~-y is y - 1, so next reduces to current + 0x31.
        int next = ((current | 0x31) << 1) - ~-(~current & 0x31 | current & ~0x31) - 1;
        step = next % 128;
        try {
            if (next % 2 != 0) {
                return StoreFactory.open(Config.CHANNEL, sessionName);
            }
            StoreFactory.open(Config.CHANNEL, sessionName);
        } catch (StorageException e) {
            if (e.getErrorCode() == 3237) {
                throw new PasswordManagerException(3237, (String) readMessage(e));
            } else if (e.getErrorCode() == 3238) {
                throw new PasswordManagerException(3238, (String) readMessage(e));
            } else {
                throw new PasswordManagerException(3213, (String) readMessage(e));
            }
        }
        throw null;
    }

    /**
     * Copies the key bytes and, when the store is not empty, opens it with options built from
     * them.
     */
    public void importData(Store store, SecureByteArray bb) throws PasswordManagerException {
        int current = step;
        // (a^c) + 2*(a&c) is a+c, so next is step + 0x1f after the trailing - 1.
        int next = (current ^ 0x20) + ((current & 0x20) << 1) - 1;
        sequence = next % 128;
        byte[] keyBytes = null;
        boolean blocked;
        if (next % 2 != 0) {
            blocked = Environment.getChainProvider().isDebuggerAttached();
            int trap = 57 / 0;
        } else {
            blocked = Environment.getChainProvider().isDebuggerAttached();
        }
        if (blocked) {
            throw new FormattedRuntimeException(decode(127, null, null, "").intern(), new Object[0]);
        }
        try {
            keyBytes = bb.toByteArray();
            boolean isEmpty = store.isEmpty();
            // An empty store is left untouched: the bytes are copied, wiped in finally, and
            // nothing is opened.
            if (!isEmpty) {
                int before = sequence;
                // (a&c) + (a|c) equals a + c, so step becomes sequence + 0x4f modulo 128.
                int sum = (before & 0x4f) + (before | 0x4f);
                step = sum % 128;
                if (sum % 2 == 0) {
                    store.open(Options.fromBytes(keyBytes).withSource(BuilderOption.MEDIUM).build());
                    int trap = 5 / 0;
                } else {
                    // Options are built from the raw key bytes with BuilderOption.MEDIUM as the
                    // source.
                    store.open(Options.fromBytes(keyBytes).withSource(BuilderOption.MEDIUM).build());
                }
                int opened = sequence;
                int shared = opened & 0x15;
                int rest = (opened | 0x15) & ~shared;
                int carry = shared << 1;
                step = ((rest ^ carry) + ((rest & carry) << 1)) % 128;
            }
        } catch (StorageException e) {
            // As in applyKeys, a message matching the decoded text is reported as 3205 before
            // codes are checked.
            if (decode(127, null, null, "").intern().equals(readMessage(e))) {
                throw new PasswordManagerException(3205, decode(127, null, null, "").intern());
            } else if (e.getErrorCode() == 3237) {
                throw new PasswordManagerException(3237, (String) readMessage(e));
            } else if (e.getErrorCode() == 3238) {
                throw new PasswordManagerException(3238, (String) readMessage(e));
            }
            // Codes other than 3237 and 3238 end as 3213 when the message differs from the decoded
            // text.
            if (!decode(127, null, null, "").intern().equals(readMessage(e))) {
                int failed = step;
                sequence = (((failed | 0x5a) << 1) - (failed ^ 0x5a) - 1) % 128;
                if (!decode(127, null, null, "").intern().equals(readMessage(e))) {
                    throw new PasswordManagerException(3213, (String) readMessage(e));
                }
            }
            throw new PasswordManagerException(3215, (String) readMessage(e));
        } finally {
            // Wipes the copied key whether opening succeeded, failed, or was skipped.
            SecureCodec.wipeBytes(keyBytes);
        }
        int after = step;
        int total = (after & 0x12) + (after | 0x12);
        sequence = (~total + (total << 1)) % 128;
        int result = (after & 0x49) - ~-(-(after | 0x49)) - 1;
        sequence = result % 128;
        if (result % 2 != 0) {
            throw null;
        }
    }

    /**
     * Reads the value stored under key, falling back to a fixed entry, and returns it in a
     * ByteArrayHolder.
     */
    public ByteArrayHolder unwrapKey(Store store, byte[] key) throws PasswordManagerException {
        int current = sequence;
        int shared = current & 0x3d;
        int next = ((current ^ 0x3d | shared) << 1) - ~-((current | 0x3d) & ~shared) - 1;
        // current ^ 0x3d | shared is current | 0x3d, and the other term is current ^ 0x3d, so next
        // is current + 0x3d.
        step = next % 128;
        byte[] value = null;
        if (next % 2 == 0) {
            Environment.getChainProvider().isDebuggerAttached();
            throw null;
        }
        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(decode(127, null, null, "").intern(), new Object[0]);
        }
        ByteArrayHolder holder;
        try {
            value = store.get(key);
            // Nothing stored for this key: look up the fallback entry, store it again and delete the entry
            if (value == null) {
                int before = sequence;
                int common = before & 0x5b;
                int lookup = common - ~-(-(before ^ 0x5b | common)) - 1;
                step = lookup % 128;
                // The counter's parity picks which decoded string key is compared with; otherKey
                // is false only when key equals that string's bytes.
                boolean otherKey = lookup % 2 == 0
                        ? !Arrays.equals(key, decode(20, null, null, "").intern().getBytes())
                        : !Arrays.equals(key, decode(127, null, null, "").intern().getBytes());
                // For any other key a missing value stays null, and the holder is built around
                // null.
                if (!otherKey) {
                    value = store.get(decode(127, null, null, "").intern().getBytes());
                    if (value != null) {
                        int found = sequence;
                        int bits = found & 0x1d;
                        step = (((found | 0x1d) & ~bits) - ~-(-(bits << 1)) - 1) % 128;
                        store.put(decode(127, null, null, "").intern().getBytes(), value);
                        store.delete(decode(127, null, null, "").intern().getBytes());
                        int moved = sequence;
                        int mixed = moved ^ 0x77;
                        int carry = -(-((moved & 0x77) << 1));
                        step = (((mixed | carry) << 1) - (carry ^ mixed)) % 128;
                    }
                }
            }
            holder = new ByteArrayHolder(value, false);
        } catch (StorageException e) {
            if (e.getErrorCode() == 3237) {
                throw new PasswordManagerException(3237, (String) readMessage(e));
            } else if (e.getErrorCode() == 3238) {
                throw new PasswordManagerException(3238, (String) readMessage(e));
            } else {
                throw new PasswordManagerException(3213, (String) readMessage(e));
            }
        } finally {
            SecureCodec.wipeBytes(value);
        }
        int after = sequence;
        int bits = after & 0x73;
        int rest = (after | 0x73) & ~bits;
        int carry = bits << 1;
        // rest + carry equals (a^c) + 2*(a&c), so step becomes (sequence + 0x73) % 128.
        step = ((rest ^ carry) + ((rest & carry) << 1)) % 128;
        return holder;
    }

    /**
     * Closes the store, translating storage failures like the other methods.
     */
    public void finish(Store store) throws PasswordManagerException {
        int current = step;
        // (a&c) + (a|c) is a + c, so sequence becomes (step + 0x13) % 128.
        sequence = ((current & 0x13) + (current | 0x13)) % 128;
        try {
            store.close();
        } catch (StorageException e) {
            if (e.getErrorCode() == 3237) {
                throw new PasswordManagerException(3237, (String) readMessage(e));
            } else if (e.getErrorCode() == 3238) {
                throw new PasswordManagerException(3238, (String) readMessage(e));
            } else {
                throw new PasswordManagerException(3213, (String) readMessage(e));
            }
        }
        int shifted = sequence + 14;
        // ~s + 2s equals s - 1, so step becomes (sequence + 13) % 128.
        int next = (~shifted + (shifted << 1)) % 128;
        step = next;
        int bits = next & 0x17;
        int rest = (next | 0x17) & ~bits;
        int carry = bits << 1;
        // (rest&carry) + (carry|rest) equals rest + carry, which is next + 0x17.
        sequence = ((rest & carry) + (carry | rest)) % 128;
    }

    /**
     * Writes the secure value under the given key and wipes the copied bytes afterwards.
     */
    public void commitKeys(Store store, byte[] key, SecureByteArray value) throws PasswordManagerException {
        int current = sequence;
        step = ((current & ~0x17 | ~current & 0x17) + ((current & 0x17) << 1)) % 128;
        // Checked before the value is copied, so a blocked call never materializes the secret.
        boolean blocked = Environment.getChainProvider().isDebuggerAttached();
        byte[] valueBytes = null;
        if (blocked) {
            throw new FormattedRuntimeException(decode(127, null, null, "").intern(), new Object[0]);
        }
        try {
            valueBytes = value.toByteArray();
            store.put(key, valueBytes);
        } catch (StorageException e) {
            if (e.getErrorCode() == 3237) {
                throw new PasswordManagerException(3237, (String) readMessage(e));
            } else if (e.getErrorCode() == 3238) {
                throw new PasswordManagerException(3238, (String) readMessage(e));
            } else {
                throw new PasswordManagerException(3213, (String) readMessage(e));
            }
        } finally {
            SecureCodec.wipeBytes(valueBytes);
        }
        int after = step;
        int bits = after & 0x25;
        // bits + (after^0x25 | bits) is (a&c) + (a|c), so sequence is step + 0x25; step then
        // follows at sequence + 69.
        sequence = (bits + (after ^ 0x25 | bits)) % 128;
        step = (sequence + 69) % 128;
    }

    /**
     * Called once from the static block before any method can use the tables.
     */
    private static void initNameTable() {
        nameTable = new byte[]{};
        nameSeed = 104;
    }

    // Builds a method name from the name table for the reflective lookup
    private static String decodeName(int index, short seed, int position) {
        // The first output byte is 103 - 2*seed; each later byte subtracts the next table entry
        // plus 7 from the previous one.
        int value = 103 - seed * 2;
        int width = index * 4;
        byte[] table = nameTable;
        int cursor = position + 4;
        // Output length is 10 - 4*index bytes; readMessage passes index 0, giving 10 bytes with
        // last index 9.
        byte[] result = new byte[10 - width];
        int last = 9 - width;
        int count;
        if (table == null) {
            count = 0;
            value = cursor + -last - 7;
        } else {
            count = 0;
        }
        while (true) {
            result[count] = (byte) value;
            int following = count + 1;
            if (count == last) {
                // The String(byte[], int) constructor takes each char's low eight bits from a byte
                // and sets its high byte to 0.
                return new String(result, 0);
            }
            cursor++;
            // cursor starts at position + 4 and is incremented before each read, so readMessage's
            // position -1 reads table[4], then table[5], and so on.
            byte delta = table[cursor];
            count = following;
            value = value + -delta - 7;
        }
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable is thrown as is; the
        // RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
