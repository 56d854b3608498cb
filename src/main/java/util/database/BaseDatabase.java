/*
 * Wraps one SQLite database file per instance, holding a table with a key column and a value
 * column. The constructor fixes the table name and derives the file name from the app name plus a
 * decoded suffix. openWritable or openReadable build an OpenHelper over the ContextHolder context
 * and keep the handle, which getDatabase returns, createTables fills and close releases. All SQL
 * text, column names and messages are produced at run time by decodeChars, decodeKey or
 * decodeString from static tables, so the static initializer must have run first. The static
 * counters cursorA and cursorB are shared by all instances and are updated modulo 128 by most
 * methods.
 */
package util.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import util.crypto.block.BlockCipher;
import util.keystore3.ContextHolder;
import util.keystore3.StorageException;

@SuppressWarnings({"WeakerAccess", "unused"})
abstract class BaseDatabase {

    // Runs a fixed statement first, then one built from decoded fragments around getTableName,
    // getKeyColumn and getValueColumn; because getTableName is not final, an overriding subclass
    // changes which table this builds.
    public void createTables(SQLiteDatabase db) {
        db.execSQL(decodeChars('\ubc0b', 23, 119).intern());
        db.execSQL(decodeChars('\0', 28, 142).intern() + getTableName() + decodeChars('\0', 42, 170).intern() + getKeyColumn()
                + decodeChars('\uac78', 16, 212).intern() + getValueColumn() + decodeChars('\0', 16, 228).intern());
        int mix = cursorA + 49;
        cursorB = mix % 128;
        if (mix % 2 != 0) {
            throw null;
        }
    }

    // Calls a no-argument method, found by a decoded name, on the context, passes its result to a
    // static method of a second decoded class, and checks whether the returned list holds
    // fullName.
    public final boolean isRegistered(Context context) {
        try {
            int mix = cursorB + 7;
            cursorA = mix % 128;
            if (mix % 2 != 0) {
                Object names;
                try {
                    byte[] table = keyBytes;
                    byte first = table[8];
                    Class<?> targetClass = Class.forName(decodeString(first, (byte) (first | 0xd), table[19]));
                    byte second = (byte) (table[8] - 1);
                    byte third = table[25];
                    names = targetClass.getMethod(decodeString(second, third, (byte) (third - 4)), (Class<?>[]) null)
                            .invoke(context, (Object[]) null);
                } catch (Throwable e) {
                    // Reflective calls wrap the target's own exception; rethrowing the cause
                    // surfaces that failure instead of the wrapper.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int next = (cursorA + 65) % 128;
                cursorB = next;
                // (x ^ k) + ((x & k) << 1) is the sum x + k, since XOR adds without carries and
                // the shifted AND supplies them; for example, with next 10 and k 0x45 the result
                // is 79, which is 10 + 69.
                cursorA = ((next ^ 0x45) + ((next & 0x45) << 1)) % 128;
                List<?> list;
                try {
                    // invoke spreads args, so the static method receives names itself as its
                    // single Object[] argument, and names must therefore be an array of
                    // references.
                    Object[] args = {names};
                    byte[] table = byteTable;
                    byte first = (byte) -table[11];
                    byte second = (byte) (first - 1);
                    Class<?> utilityClass = Class.forName(decodeKey(first, second, second));
                    byte third = table[11];
                    byte negated = (byte) -third;
                    // (third & 1) + (third | 1) equals third + 1.
                    list = (List<?>) utilityClass.getMethod(decodeKey((byte) ((third & 1) + (third | 1)), negated, negated), Object[].class)
                            .invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause;
                    try {
                        // Asks the caught Throwable, through a decoded no-argument method, for
                        // another Throwable, and rethrows that one when it is non-null.
                        cause = (Throwable) Throwable.class.getMethod(decodeString(0, 0, keyBytes[13]), (Class<?>[]) null)
                                .invoke(e, (Object[]) null);
                    } catch (Throwable e2) {
                        Throwable inner = e2.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw e2;
                    }
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // contains compares with equals, so the match against fullName is exact and
                // case-sensitive.
                return list.contains(fullName);
            }
            try {
                byte[] table = keyBytes;
                byte first = table[8];
                Class<?> targetClass = Class.forName(decodeString(first, (byte) (first | 0xd), table[19]));
                byte second = (byte) (table[8] - 1);
                byte third = table[25];
                targetClass.getMethod(decodeString(second, third, (byte) (third - 4)), (Class<?>[]) null)
                        .invoke(context, (Object[]) null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            throw null;
        } catch (Throwable undeclared) {
            // Lets checked exceptions from the reflective calls leave a method that declares none;
            // the returned value is never produced.
            throw sneakyThrow(undeclared);
        }
    }

    // Each call builds a new helper and overwrites helper and database without closing the earlier
    // ones, so callers should call close before reopening.
    public void openWritable() throws StorageException {
        ContextHolder ch = ContextHolder.obtainInstance();
        helper = new OpenHelper(ch.getContext());
        try {
            database = helper.getWritableDatabase();
        } catch (SQLiteException e) {
            // A failed open becomes a StorageException with code 10801; openReadable uses the same
            // message with 10802, so only the code tells the two apart.
            throw new StorageException(decodeChars('\0', 57, 62).intern(), 10801);
        }
        int current = cursorB;
        cursorA = ((current ^ 0x43) + ((current & 0x43) << 1)) % 128;
        int mix = (current ^ 0x17) + ((current & 0x17) << 1);
        cursorA = mix % 128;
        if (mix % 2 == 0) {
            throw null;
        }
    }

    // Static accessor for the table name; OpenHelper.onUpgrade uses it to build its statement.
    public static String getName(BaseDatabase b) {
        int current = cursorA;
        int next = cursorB = ((current & 0x77) + (current | 0x77)) % 128;
        String s = b.name;
        cursorA = (next + 15) % 128;
        return s;
    }

    // Does nothing when no database was opened; otherwise it ends any active transaction and then
    // closes the handle if it is still open.
    public void close() {
        int mix = cursorA + 101;
        int next = mix % 128;
        cursorB = next;
        if (mix % 2 != 0) {
            throw null;
        }
        SQLiteDatabase db = database;
        if (db != null) {
            int mixed = (next & 0x47) + (next | 0x47);
            cursorA = mixed % 128;
            int parity = mixed % 2;
            transaction:
            {
                try {
                    if (parity == 0) {
                        db.inTransaction();
                        throw null;
                    }
                    if (!db.inTransaction()) {
                        // Skips endTransaction but still reaches the isOpen check below.
                        break transaction;
                    }
                    // Unless setTransactionSuccessful was called on this transaction, ending it
                    // here rolls back its changes.
                    database.endTransaction();
                } catch (Exception e) {
                    if (database.isOpen()) {
                        database.close();
                    }
                    return;
                } catch (Throwable e) {
                    if (database.isOpen()) {
                        database.close();
                    }
                    throw e;
                }
                int current = cursorA;
                cursorB = ((current ^ 0x2d) + ((current & 0x2d) << 1)) % 128;
            }
            if (database.isOpen()) {
                int current = cursorA;
                cursorB = ((current ^ 0x6f) + ((current & 0x6f) << 1)) % 128;
                database.close();
                int after = cursorB;
                cursorA = (((after | 0x6d) << 1) - (after ^ 0x6d)) % 128;
            }
        }
    }

    // Same as openWritable but asks for a readable handle, which SQLiteOpenHelper may still return
    // as writable; failures carry code 10802.
    public void openReadable() throws StorageException {
        ContextHolder ch = ContextHolder.obtainInstance();
        helper = new OpenHelper(ch.getContext());
        try {
            database = helper.getReadableDatabase();
        } catch (SQLiteException e) {
            throw new StorageException(decodeChars('\0', 57, 62).intern(), 10802);
        }
        cursorA = (cursorB + 43) % 128;
    }

    // The slice of charTable depends on the parity of cursorA + 27: odd takes 11 chars from index
    // 120, even takes 8 from 47; with cursorA 1, the sum 28 is even, so 8 chars from 47.
    public final String getKeyColumn() {
        int mix = cursorA + 27;
        cursorB = mix % 128;
        int length;
        int start;
        if (mix % 2 != 0) {
            length = 11;
            start = 120;
        } else {
            length = 8;
            start = 47;
        }
        final String s = decodeChars('\u704c', length, start).intern();
        cursorA = (cursorB + 105) % 128;
        return s;
    }

    // An inner class so it can reach the enclosing instance; it opens the file named by fullName
    // at version 1.
    public class OpenHelper extends SQLiteOpenHelper {
        /**
         * Raising this makes onUpgrade run on files created at an older version.
         */
        private static final int DATABASE_VERSION = 1;
        private static int helperCursor;
        private static int helperState = 1;
        private static int[] keyTable = {};

        public OpenHelper(Context context) {
            super(context, getFullName(BaseDatabase.this), null, DATABASE_VERSION);
        }

        // Decrypts pairs of ints into chars and keeps the first `length` of them.
        private static String decodeText(int[] data, int length) {
            // Each loop step reads two ints and writes four chars, so two chars are reserved per
            // int.
            char[] chars = new char[data.length << 1];
            // Works on a copy, so any change processBlock makes to key stays out of the shared
            // keyTable.
            int[] key = keyTable.clone();
            helperState = (helperCursor + 87) % 128;
            for (int index = 0; index < data.length; index += 2) {
                helperState = (helperCursor + 19) % 128;
                int first = data[index];
                int second = data[index + 1];
                // Each int splits into its high and low 16 bits; for example, 0x00410042 gives the
                // chars 0x41 and 0x42.
                char[] block = {(char) (first >> 16), (char) first, (char) (second >> 16), (char) second};
                BlockCipher.processBlock(block, key, false);
                int offset = index << 1;
                chars[offset] = block[0];
                chars[offset + 1] = block[1];
                chars[offset + 2] = block[2];
                chars[offset + 3] = block[3];
            }
            // length may not exceed twice data.length, or the String constructor throws.
            return new String(chars, 0, length);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Only updates a counter and issues no SQL, so a newly created file has no tables
            // until createTables runs on the handle.
            helperState = (helperCursor + 115) % 128;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            int current = helperState;
            helperCursor = ((current ^ 0x5b) + ((current & 0x5b) << 1)) % 128;
            // Runs a decoded statement built around the table name, then onCreate, which itself
            // adds no tables.
            if (db != null) {
                db.execSQL(decodeText(new int[]{}, 22).intern()
                        + getName(BaseDatabase.this) + decodeText(new int[]{}, 1).intern());
                onCreate(db);
                int next = helperCursor;
                helperState = ((next ^ 0x29) + ((next & 0x29) << 1)) % 128;
            }
            int mix = helperCursor + 103;
            helperState = mix % 128;
            if (mix % 2 == 0) {
                int unused = 41 / 0;
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            int current = helperCursor;
            helperState = ((current & 0x15) + (current | 0x15)) % 128;
        }
    }

    // Returns the handle from the last open call; it is null before any open.
    public final SQLiteDatabase getDatabase() {
        int current = cursorB;
        int next = ((current & 1) + (current | 1)) % 128;
        cursorA = next;
        SQLiteDatabase result = database;
        cursorB = ((next & 0x4d) + (next | 0x4d)) % 128;
        return result;
    }

    // Static accessor for the file name that the OpenHelper constructor passes to
    // SQLiteOpenHelper.
    public static String getFullName(BaseDatabase b) {
        int mix = cursorB + 47;
        cursorA = mix % 128;
        int parity = mix % 2;
        String s = b.fullName;
        if (parity == 0) {
            int unused = 3 / 0;
        }
        return s;
    }

    // Builds a string from running sums over the byte table.
    private static String decodeKey(byte indexSeed, short lengthSeed, byte valueSeed) {
        int index = 19 - indexSeed * 15;
        byte[] table = byteTable;
        int value = 106 - valueSeed * 9;
        int length = 16 - lengthSeed * 10;
        byte[] result = new byte[length];
        int position;
        if (table == null) {
            cursorB = (cursorA + 117) % 128;
            value = index++ + value + 4;
            cursorB = (cursorA + 11) % 128;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            int next = position + 1;
            result[position] = (byte) value;
            if (next == length) {
                // The hibyte constructor maps each byte to a char with a zero high byte.
                return new String(result, 0);
            }
            byte step = table[index];
            index++;
            value = value + step + 4;
            cursorB = (cursorA + 11) % 128;
            position = next;
        }
    }

    public final String getValueColumn() {
        int current = cursorA;
        // (a & b) + (a | b) equals a + b, so this is (cursorA + 19) mod 128.
        cursorB = ((current & 0x13) + (current | 0x13)) % 128;
        final String s = decodeChars('\0', 7, 55).intern();
        int mix = cursorB + 53;
        cursorA = mix % 128;
        if (mix % 2 == 0) {
            throw null;
        }
        return s;
    }

    public static void initCharTable() {
        charTable = new char[]{};
        seedLong = 3753051314146147786L;
    }

    // XORs a slice of the char table with a position-dependent mask and the given key.
    private static String decodeChars(char key, int count, int start) {
        cursorA = (cursorB + 69) % 128;
        char[] result = new char[count];
        int i = 0;
        while (i < count) {
            int mix = cursorA + 125;
            cursorB = mix % 128;
            if (mix % 2 != 0) {
                result[i] = (char) (charTable[start / i] / (i / seedLong) / key);
                i += 88;
                continue;
            }
            // The long result is cast to its low 16 bits; at i = 0 the mask is zero, so the first
            // char is just the table value XOR key.
            result[i] = (char) (charTable[start + i] ^ i * seedLong ^ key);
            i++;
        }
        return new String(result);
    }

    // Builds a string from running sums over the key byte table.
    private static String decodeString(int valueSeed, int extraLength, byte indexSeed) {
        int start = 33 - indexSeed;
        byte[] table = keyBytes;
        int value = 103 - valueSeed * 3;
        byte[] result = new byte[extraLength + 8];
        int last = extraLength + 7;
        int position;
        int count;
        if (table == null) {
            position = start;
            count = 0;
            position++;
            value = start + last - 8;
        } else {
            count = 0;
            position = start;
        }
        while (true) {
            result[count] = (byte) value;
            if (count == last) {
                return new String(result, 0);
            }
            count++;
            int next = value + table[position];
            position++;
            value = next - 8;
        }
    }

    private static void initByteTable() {
        keyBytes = new byte[]{};
        seedInt = 54;
    }

    private OpenHelper helper;
    // Set only by the open methods; close leaves the handle in place even after closing it.
    private SQLiteDatabase database;
    private final String name;
    // The database file name, which isRegistered also looks for in the returned list.
    private final String fullName;
    private static char[] charTable;
    private static int cursorB;
    private static long seedLong;
    private static final byte[] byteTable;
    private static int cursorA;
    private static int seedInt;
    private static int tableSeed;
    private static byte[] keyBytes;

    static {
        // Fills keyBytes, charTable, seedLong and byteTable before any decoding method can run.
        initByteTable();
        cursorB = 0;
        cursorA = 1;
        initCharTable();
        byteTable = new byte[]{};
        tableSeed = 249;
        int mix = cursorA + 79;
        cursorB = mix % 128;
        if (mix % 2 != 0) {
            throw null;
        }
    }

    public BaseDatabase(String name, String appName) {
        // Rejects a null or empty name or appName with a message decoded from charTable indices 0
        // to 36.
        if (name == null || name.length() == 0 || appName == null || appName.length() == 0) {
            throw new IllegalArgumentException(decodeChars('\0', 37, 0).intern());
        }
        // Appends one decoded char from index 37 and nine from indices 38 to 46, so the suffix
        // follows directly after the error message's slice of charTable.
        this.fullName = appName + decodeChars('\u3ba8', 1, 37).intern() + decodeChars('\ubcc8', 9, 38).intern();
        this.name = name;
    }

    // Unlike the final column getters, this can be overridden to change the table that
    // createTables builds.
    public String getTableName() {
        int current = cursorB;
        // ((c | k) << 1) − (c ^ k) equals c + k, so this computes cursorB + 31.
        int mix = ((current | 0x1f) << 1) - (current ^ 0x1f);
        int next = mix % 128;
        cursorA = next;
        if (mix % 2 == 0) {
            throw null;
        }
        final String s = name;
        next += 71;
        cursorB = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return s;
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
