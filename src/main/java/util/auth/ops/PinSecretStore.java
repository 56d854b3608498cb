/*
 * Keeps a PIN secret and its confirmation as SecureString references plus an ordered list of
 * MessageBuffer entries, extending ConfigStore and implementing Session. Setters store the passed
 * objects directly and getters return those same references; invalidate wipes both in place
 * without clearing the fields. Entries are appended by addEntry and read by zero-based position
 * through getEntry, which raises a CodedException with code 1 past the end. Each public method
 * updates the static flags or index field as (x + k) % 128, and that state is shared by every
 * instance.
 */
package util.auth.ops;

import com.welrotec.idp.mobile.core.util.SecureContainer;
import com.welrotec.idp.mobile.core.util.SecureString;
import util.error2.CodedException;

import java.util.Vector;

/**
 * Holds the PIN secret, its confirmation and a list of message entries.
 */

class PinSecretStore extends util.auth.ops.ConfigStore implements util.auth.ops.Session {
    private static int seed;
    /**
     * Bytes that decodeLiteral reads its deltas from; assigned by initTables when the class loads,
     * before any method can call decodeLiteral.
     */
    private static byte[] table = null;
    // state counters stepped on every call
    private static int flags = 0;
    private static int index = 1;

    private static char[] charTable = {};

    /**
     * Starts from DeviceStrings.createDefault() rather than null, while confirmation starts null,
     * so getConfirmation returns null until setConfirmation is called.
     */
    private SecureString secret = util.auth.ops.DeviceStrings.createDefault();
    private com.welrotec.idp.mobile.core.util.SecureString confirmation = null;

    /**
     * A Vector keeps insertion order, so an entry's index is the order in which addEntry received
     * it; its methods synchronize per call.
     */
    private Vector<util.auth.ops.MessageBuffer> entries2 = new Vector<>();

    static {
        initTables();
    }

    public PinSecretStore() {
    }

    /**
     * Produces a string of 8 - 4 * LIT_LEN bytes: the first is 104 - 2 * STORE_LEN, and each later
     * byte is the previous one minus the next table entry plus 3, reading from position index1 * 4
     * + 4 onwards.
     */
    private static String decodeLiteral(short index1, byte STORE_LEN, byte LIT_LEN) {
        byte[] data = table;
        int length = 8 - LIT_LEN * 4;
        int value = 104 - STORE_LEN * 2;
        int pos = index1 * 4 + 4;

        // Write decoded content
        byte[] buffer = new byte[length];
        fill:
        {
            int delta;
            int dest;
            int next;
            int last;
            if (data == null) {
                delta = value;
                dest = 0;
                next = pos;
                last = pos;
            } else {
                dest = 0;
                buffer[dest++] = (byte) value;
                if (dest == length) {
                    break fill;
                }
                delta = data[pos];
                next = pos;
                last = value;
            }
            while (true) {
                next++;
                last = last - delta + 3;
                buffer[dest++] = (byte) last;
                if (dest == length) {
                    break;
                }
                delta = data[next];
            }
        }

        // This String constructor takes a high byte, here 0, so each char is its byte read as an
        // unsigned value from 0 to 255.
        return new String(buffer, 0);
    }

    /**
     * Wipes the secret first and then the confirmation, skipping either when null; the fields keep
     * pointing at the wiped containers, so later getSecret or getConfirmation calls return them
     * rather than null.
     */
    @Override
    public void invalidate() {
        try {
            int start = index;
            flags = (start + 43) % 128;
            SecureContainer container = secret;
            if (container != null) {
                int step = start + 91;
                flags = step % 128;
                if (step % 2 != 0) {
                    container.wipe();
                    // reflective call by encoded method name
                    try {
                        ((Integer) Object.class.getMethod(decodeLiteral((short) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
                                .invoke(null, (Object[]) null)).intValue();
                    } catch (Throwable t) {
                        // Method.invoke wraps an exception thrown by the invoked method in
                        // InvocationTargetException, so the cause is rethrown to surface the
                        // original; reflection failures with no cause propagate as they are.
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                } else {
                    container.wipe();
                }
            }

            SecureContainer other = confirmation;
            if (other != null) {
                int step = flags + 93;
                index = step % 128;
                if (step % 2 == 0) {
                    other.wipe();
                    try {
                        ((Integer) Object.class.getMethod(decodeLiteral((short) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
                                .invoke(null, (Object[]) null)).intValue();
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                } else {
                    other.wipe();
                }
                index = (flags + 69) % 128;
            }

            int step = index + 119;
            flags = step % 128;
            if (step % 2 != 0) {
                int trap = 30 / 0;
            }
        } catch (Throwable t) {
            // Lets checked throwables from the reflective call leave a method that declares none.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Hands out the stored reference itself, so wiping the returned object also wipes this store's
     * secret.
     */
    public SecureString getSecret() {
        SecureString secret = this.secret;
        int step = flags + 91;
        index = step % 128;
        if (step % 2 == 0) {
            int trap = 72 / 0;
        }
        return secret;
    }

    /**
     * Replaces the reference only; the previous secret is not wiped here, so the caller must wipe
     * it if it should not linger.
     */
    public void setSecret(SecureString secret) {
        try {
            int step = flags + 59;
            index = step % 128;
            boolean even = step % 2 == 0;
            this.secret = secret;
            if (even) {
                try {
                    ((Integer) Object.class.getMethod(decodeLiteral((short) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
                            .invoke(null, (Object[]) null)).intValue();
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            index = (flags + 125) % 128;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    @Override
    public String getToken() {
        int step = flags + 23;
        index = step % 128;
        return (step % 2 == 0
                ? decodeChars(new int[]{}, true, "")
                : decodeChars(new int[]{}, false, ""))
                .intern();
    }

    public SecureString getConfirmation() {
        int step = index + 23;
        flags = step % 128;
        SecureString confirmation;
        if (step % 2 != 0) {
            confirmation = this.confirmation;
            int trap = 5 / 0;
        } else {
            confirmation = this.confirmation;
        }
        index = (flags + 17) % 128;
        return confirmation;
    }

    @Override
    public boolean isValid() {
        flags = (index + 1) % 128;
        // Compares the inherited suffix field with a decoded string; a null suffix throws
        // NullPointerException here.
        boolean valid = this.suffix.equals(decodeChars(new int[]{}, false, "").intern());
        flags = (index + 9) % 128;
        return valid;
    }

    private static void initTables() {
        table = new byte[]{};
        seed = 238;
    }

    /**
     * Appends at the end; Vector accepts duplicates and null entries, and getEntryCount grows by
     * one for each call that returns normally.
     */
    public void addEntry(MessageBuffer entry) {
        int step = index + 23;
        flags = step % 128;
        boolean odd = step % 2 != 0;
        this.entries2.addElement(entry);
        if (odd) {
            throw null;
        }
        index = (flags + 21) % 128;
    }

    public void setConfirmation(SecureString confirmation) {
        int start = flags;
        this.confirmation = confirmation;
        index = (start + 49) % 128;
    }

    /**
     * Returns the entry at zero-based idx; an idx at or past the size ends in a CodedException
     * with code 1, while a negative idx passes the size test and makes elementAt throw
     * ArrayIndexOutOfBoundsException instead.
     */
    public MessageBuffer getEntry(int idx) throws CodedException {
        try {
            int step = index + 113;
            flags = step % 128;
            if (step % 2 != 0) {
                int size = this.entries2.size();
                try {
                    ((Integer) Object.class.getMethod(decodeLiteral((short) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
                            .invoke(null, (Object[]) null)).intValue();
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                if (idx < size) {
                    MessageBuffer buffer = this.entries2.elementAt(idx);
                    flags = (index + 67) % 128;
                    return buffer;
                }
            } else if (idx < this.entries2.size()) {
                MessageBuffer buffer = this.entries2.elementAt(idx);
                flags = (index + 67) % 128;
                return buffer;
            }
            // Reached only when idx is not below the current entry count.
            throw new CodedException(1, decodeChars(new int[]{}, true, "").intern());
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public int getEntryCount() {
        int step = index + 71;
        flags = step % 128;
        int size;
        if (step % 2 != 0) {
            size = this.entries2.size();
            int trap = 88 / 0;
        } else {
            size = this.entries2.size();
        }
        return size;
    }

    /**
     * Rebuilds a string from the slice of charTable that charMap describes (offset, length, delta,
     * rotation); literal bytes supply a flag per char, and rotation, optional reversal and
     * subtraction of delta follow in that order.
     */
    private static String decodeChars(int[] charMap, boolean rev, String literal) {
        try {
            byte[] refs = literal != null ? literal.getBytes("") : null;
            int pos = 0;
            int ofs = charMap[0];
            int len = charMap[1];
            int delta = charMap[2];
            int rot = charMap[3];
            char[] source = charTable;

            char[] buffer = new char[len];
            System.arraycopy(source, ofs, buffer, 0, len);
            if (refs != null) {
                char[] decoded = new char[len];
                index = (flags + 51) % 128;
                char last = 0;
                for (int k = 0; k < len; k++) {
                    if (refs[k] == 1) {
                        decoded[k] = (char) ((buffer[k] << 1) + 1 - last);
                    } else {
                        decoded[k] = (char) ((buffer[k] << 1) - last);
                        flags = (index + 105) % 128;
                    }
                    last = decoded[k];
                }
                buffer = decoded;
            }

            if (rot > 0) {
                int step = index + 83;
                flags = step % 128;
                if (step % 2 != 0) {
                    char[] decoded = new char[len];
                    System.arraycopy(buffer, 0, decoded, 1, len);
                    System.arraycopy(decoded, 1, buffer, len + rot, rot);
                    System.arraycopy(decoded, rot, buffer, 1, len >>> rot);
                } else {
                    char[] decoded = new char[len];
                    System.arraycopy(buffer, 0, decoded, 0, len);
                    System.arraycopy(decoded, 0, buffer, len - rot, rot);
                    // Left rotation: len 4 and rot 1 turn "wxyz" into "xyzw".
                    System.arraycopy(decoded, rot, buffer, 0, len - rot);
                }
            }

            // Reverse char order
            if (rev) {
                int step = index + 81;
                flags = step % 128;
                char[] decoded = new char[len];
                int k = step % 2 != 0 ? 1 : 0;
                while (k < len) {
                    decoded[k] = buffer[len - k - 1];
                    k++;
                    flags = (index + 109) % 128;
                }
                buffer = decoded;
            }

            if (delta > 0) {
                while (pos < len) {
                    int step = index + 45;
                    flags = step % 128;
                    if (step % 2 != 0) {
                        buffer[pos] /= charMap[3];
                        pos += 83;
                        continue;
                    }
                    buffer[pos] -= charMap[2];
                    pos++;
                }
            }

            return new String(buffer);
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Same erased-cast rethrow used by the outer catch blocks of this class, letting checked
     * throwables escape without being declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
