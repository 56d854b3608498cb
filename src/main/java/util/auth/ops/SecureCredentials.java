/*
 * Holds one set of login credentials: five arrays of SecureString keys, a SecureString password
 * and pin, several plain strings and a list of name/SecureString pairs, each reached through a
 * getter and a setter. Every accessor also advances two static counters, stateCounter2 and
 * pendingState, by adding a constant mod 128, and the parity of that sum picks between two
 * branches, so a call's path depends on earlier calls on any instance. The constructor fills three
 * key arrays and the label through decode and takes the other two arrays from ConfigSecrets and
 * DeviceStrings. invalidate wipes the pin, the password, four of the key arrays and the pairs in
 * place, and getToken hands back a freshly decoded string.
 */
package util.auth.ops;

import android.util.Pair;

import com.welrotec.idp.mobile.core.util.SecureContainer;
import com.welrotec.idp.mobile.core.util.SecureString;

import util.device.StringHolder;

import java.util.List;

class SecureCredentials extends ConfigStore implements Session {
    /**
     * primaryKeys, secondaryKeys and extraKeys start as one-element arrays built in the
     * constructor; their setters replace the array reference itself rather than its contents.
     */
    private SecureString[] primaryKeys;
    private SecureString[] secondaryKeys;
    /**
     * Filled from ConfigSecrets.getSecureStrings() at construction; invalidate wipes each element
     * by index, so the array and every element in it must be non-null by then.
     */
    private SecureString[] cachedKeys;
    /**
     * Filled from DeviceStrings.buildStrings() at construction and wiped element by element in
     * invalidate, with the same non-null requirement as cachedKeys.
     */
    private SecureString[] backupKeys;
    private SecureString[] extraKeys;
    /**
     * password and pin are the two single secrets; invalidate checks each for null before wiping,
     * so leaving them unset is allowed.
     */
    private SecureString password;
    /**
     * The only plain String given a value in the constructor, through decode; the other String
     * fields start null.
     */
    private String label;
    private String clientId;
    private SecureString pin;
    private String serverUrl;
    private String userName;
    private String sessionId;
    private String apiKey;
    private String deviceId;
    private String accountId;
    /**
     * Package-private, unlike the other fields; null is accepted and invalidate then counts zero
     * entries, but a non-null list needs a non-null second value in each Pair to be wiped.
     */
    List<Pair<String, SecureString>> pairs;

    /**
     * Static inputs read by decode and bytesToString; they are assigned only in the static
     * initializer and initDecodeTable, and nothing in this class changes them afterwards.
     */
    private static byte[] DECODE_BYTES = null;
    private static int DECODE_SEED;
    /**
     * Two counters shared by every instance: each accessor reads one, adds a constant written as
     * bit identities, and stores the result % 128 into one or both. Because they are static, a
     * call on one object changes which branch the next call on any object takes.
     */
    private static int stateCounter2;
    private static int pendingState;
    private static char[] DECODE_CHARS;
    private static int DECODE_VALUE;
    private static boolean DECODE_FROM_BYTES;
    private static boolean DECODE_FROM_CHARS;

    static {
        initDecodeTable();
        // Starting values seen by the first accessor call: stateCounter2 0 and pendingState 1,
        // which the worked examples in the methods below use.
        stateCounter2 = 0;
        pendingState = 1;
        DECODE_CHARS = new char[]{};
        DECODE_VALUE = 230;
        // With DECODE_FROM_BYTES true, decode takes its first branch and returns from the byte
        // data; the char and int-code branches run only when it is false.
        DECODE_FROM_BYTES = true;
        DECODE_FROM_CHARS = true;
    }

    /**
     * Called first from the static initializer, so DECODE_BYTES holds its table before
     * bytesToString can read it.
     */
    private static void initDecodeTable() {
        DECODE_BYTES = new byte[]{};
        DECODE_SEED = 242;
    }

    /**
     * Each decode call passes offset 127 with null codes and chars, so decode works only from its
     * data argument; intern() returns the pooled instance, so equal decoded strings share one
     * object. Fields not set here stay null until their setters run.
     */
    public SecureCredentials() {
        this.primaryKeys = new SecureString[]{new StringHolder(decode(127, null, null, "").intern())};
        this.secondaryKeys = new SecureString[]{new StringHolder(decode(127, null, null, "").intern())};
        // The arrays returned by these two factories are stored as is, so invalidate later wipes
        // the elements of those very arrays.
        this.cachedKeys = ConfigSecrets.getSecureStrings();
        this.backupKeys = DeviceStrings.buildStrings();
        this.extraKeys = new SecureString[]{new StringHolder(decode(127, null, null, "").intern())};
        this.password = null;
        this.label = decode(127, null, null, "").intern();
        this.clientId = null;
        this.pin = null;
        this.serverUrl = null;
        this.userName = null;
        this.sessionId = null;
        this.apiKey = null;
        this.deviceId = null;
        this.accountId = null;
        this.pairs = null;
    }

    // Decodes an obfuscated string constant through the character table.
    private static String decode(int offset, int[] codes, String chars, String data) {
        // The whole body sits in one try so any Throwable, checked or not, leaves through
        // rethrowUnchecked without being wrapped.
        try {
            Object keyData = data;
            Object charData = chars;
            // Advances the shared counter by 119 before choosing a path; with stateCounter2 0 the
            // sum is 119, odd, so the else branch turns data into bytes.
            int i = stateCounter2 + 119;
            pendingState = i % 128;
            int i2 = i % 2;
            int index = 0;
            if (i2 == 0) {
                int i3 = 12 / 0;
                if (data != null) {
                    keyData = data.getBytes("");
                }
            } else if (data != null) {
                keyData = data.getBytes("");
            }
            // keyBytes stays null when data is null; chars, if given, becomes a char array,
            // otherwise selectedChars is null as well.
            byte[] keyBytes = (byte[]) keyData;
            char[] selectedChars = (char[]) (chars != null ? chars.toCharArray() : charData);
            char[] charTable = DECODE_CHARS;
            int baseOffset = DECODE_VALUE;
            // Reads keyBytes from the end: for a 3-byte input, result[0] comes from keyBytes[2]
            // and result[2] from keyBytes[0]. Each byte plus offset indexes charTable and
            // baseOffset is subtracted from the entry, so the output has as many chars as the
            // input has bytes.
            if (DECODE_FROM_BYTES) {
                int length = keyBytes.length;
                char[] result = new char[length];
                for (; index < length; index++) {
                    result[index] = (char) (charTable[keyBytes[length - 1 - index] + offset] - baseOffset);
                }
                return new String(result);
            }
            // Used only when DECODE_FROM_BYTES is false: walks the chars argument from its end,
            // taking each character code minus offset as the table index.
            if (DECODE_FROM_CHARS) {
                int i3 = stateCounter2 + 117;
                pendingState = i3 % 128;
                int length;
                char[] result;
                if (i3 % 2 == 0) {
                    length = selectedChars.length;
                    result = new char[length];
                    index = 1;
                } else {
                    length = selectedChars.length;
                    result = new char[length];
                }
                while (index < length) {
                    int i4 = pendingState + 79;
                    stateCounter2 = i4 % 128;
                    if (i4 % 2 != 0) {
                        result[index] = (char) (charTable[selectedChars[length >> index] << offset] + baseOffset);
                        index += 127;
                        continue;
                    }
                    result[index] = (char) (charTable[selectedChars[length - 1 - index] - offset] - baseOffset);
                    index++;
                }
                return new String(result);
            }
            // Last path, when both switches are false: the same reverse walk over the int codes
            // array, so codes must be non-null to reach a result here.
            int length = codes.length;
            char[] result = new char[length];
            while (index < length) {
                int i3 = pendingState + 25;
                stateCounter2 = i3 % 128;
                if (i3 % 2 != 0) {
                    result[index] = (char) (charTable[codes[(length << 1) + index] >> offset] * baseOffset);
                    index += 90;
                    continue;
                }
                result[index] = (char) (charTable[codes[length - 1 - index] - offset] - baseOffset);
                index++;
            }
            return new String(result);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Stores the name, then sets pendingState to stateCounter2 + 0x6f mod 128: i2 is the
     * carry-less sum, i3 the doubled carry, and ((a | b) << 1) - (a ^ b) adds them back. With
     * stateCounter2 0, i2 is 111, i3 is 0 and pendingState becomes 111.
     */
    public void setUserName(String userName) {
        int i = stateCounter2;
        this.userName = userName;
        int i2 = i ^ 0x6f;
        int i3 = -(-((i & 0x6f) << 1));
        pendingState = (((i2 | i3) << 1) - (i2 ^ i3)) % 128;
    }

    /**
     * Sets pendingState to stateCounter2 + 1 mod 128, with i3 as i XOR 1 and i4 as the doubled
     * carry; with stateCounter2 0 the sum is 1. The field is assigned before the parity check, so
     * it is stored on every path.
     */
    public void setAccountId(String accountId) {
        int i = stateCounter2;
        this.accountId = accountId;
        int i2 = i & 1;
        int i3 = (i | 1) & ~i2;
        int i4 = -(-(i2 << 1));
        int i5 = ((i3 | i4) << 1) - (i4 ^ i3);
        pendingState = i5 % 128;
        if (i5 % 2 == 0) {
            throw null;
        }
    }

    /**
     * i2 is stateCounter2 + 0x13, because -~x is x + 1 and the trailing - 1 cancels it; with
     * stateCounter2 0 that is 19, odd, so the else branch reads the list. pendingState is then
     * overwritten with the original stateCounter2 + 49, so only that value survives the call. The
     * list is returned by reference and may be null.
     */
    public List<Pair<String, SecureString>> getPairs() {
        int i = stateCounter2;
        int i2 = (i ^ 0x13) - ~((i & 0x13) << 1) - 1;
        pendingState = i2 % 128;
        List<Pair<String, SecureString>> list;
        if (i2 % 2 == 0) {
            list = this.pairs;
            int i3 = 23 / 0;
        } else {
            list = this.pairs;
        }
        i += 49;
        pendingState = i % 128;
        return list;
    }

    /**
     * i3 equals i | 0x2d and (a & b) + (a | b) is a + b, so i4 is stateCounter2 + 0x2d. The field
     * is read before the parity test; an even sum first runs a reflective no-argument static call
     * on Object named by bytesToString(0, 0, 0). With stateCounter2 0, i4 is 45 and the name is
     * returned directly.
     */
    public String getUserName() {
        try {
            int i = stateCounter2;
            int i2 = i & 0x2d;
            int i3 = -(-(i ^ 0x2d | i2));
            int i4 = (i2 & i3) + (i3 | i2);
            pendingState = i4 % 128;
            int i5 = i4 % 2;
            String s = this.userName;
            if (i5 == 0) {
                try {
                    Class<Object> type = Object.class;
                    byte seed = (byte) 0;
                    byte seedCopy = (byte) seed;
                    ((Integer) type.getMethod(bytesToString(seed, seedCopy, (byte) seedCopy), null).invoke(null, null)).intValue();
                } catch (Throwable t) {
                    // invoke wraps anything the target throws in InvocationTargetException;
                    // rethrowing getCause() passes on the original exception, and a throwable
                    // without a cause is rethrown as it is.
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            return s;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Reads pendingState rather than stateCounter2 and sets stateCounter2 to pendingState + 0x57
     * mod 128 (XOR part plus doubled AND part); with pendingState 1 the sum is 88. The list is
     * stored before the parity check.
     */
    public void setPairs(List<Pair<String, SecureString>> pairs) {
        int i = pendingState;
        int i2 = i & 0x57;
        int i3 = ((i | 0x57) & ~i2) + (i2 << 1);
        stateCounter2 = i3 % 128;
        int i4 = i3 % 2;
        this.pairs = pairs;
        if (i4 != 0) {
            throw null;
        }
    }

    /**
     * Two chained steps, each using 2 * (a | b) - (a ^ b) = a + b: pendingState becomes
     * stateCounter2 + 0x3b, then stateCounter2 becomes that + 0x33. Unlike the setters, the field
     * is read only after the first parity check. With stateCounter2 0 the sums are 59, odd, and
     * 110.
     */
    public String getServerUrl() {
        int i = stateCounter2;
        int i2 = i ^ 0x3b;
        int i3 = (i & 0x3b | i2) << 1;
        int i4 = -i2;
        int i5 = (i3 ^ i4) + ((i3 & i4) << 1);
        int i6 = i5 % 128;
        pendingState = i6;
        if (i5 % 2 == 0) {
            throw null;
        }
        String s = this.serverUrl;
        int i7 = i6 | 0x33;
        int i8 = i7 << 1;
        int i9 = -(~(i6 & 0x33) & i7);
        stateCounter2 = (((i8 | i9) << 1) - (i9 ^ i8)) % 128;
        return s;
    }

    /**
     * stateCounter2 becomes pendingState + 11 before the field is written, then pendingState
     * becomes that + 0x55; with pendingState 1 this gives 12 and then 97.
     */
    public void setServerUrl(String serverUrl) {
        int i = (pendingState + 11) % 128;
        stateCounter2 = i;
        this.serverUrl = serverUrl;
        int i2 = i ^ 0x55;
        int i3 = (i & 0x55 | i2) << 1;
        int i4 = -i2;
        pendingState = (((i3 | i4) << 1) - (i4 ^ i3)) % 128;
    }

    /**
     * Only stateCounter2 changes, to pendingState + 55 mod 128; both branches read the same field.
     * With pendingState 1 the sum is 56, even, so the else branch returns sessionId.
     */
    public String getSessionId() {
        int i = pendingState + 55;
        stateCounter2 = i % 128;
        String s;
        if (i % 2 != 0) {
            s = this.sessionId;
            int i2 = 21 / 0;
        } else {
            s = this.sessionId;
        }
        return s;
    }

    /**
     * pendingState becomes stateCounter2 + 0x4d, then stateCounter2 becomes that + 0x32 - 1; with
     * stateCounter2 0 these are 77 and 126.
     */
    public void setSessionId(String sessionId) {
        int i = stateCounter2;
        int i2 = i & 0x4d;
        int i3 = (((i ^ 0x4d | i2) << 1) - ((i | 0x4d) & ~i2)) % 128;
        pendingState = i3;
        this.sessionId = sessionId;
        stateCounter2 = ((i3 ^ 0x32) + ((i3 & 0x32) << 1) - 1) % 128;
    }

    /**
     * The cast to T is erased, so the original throwable leaves unchanged even when it is checked
     * and undeclared. Nothing is ever returned; the RuntimeException return type only lets callers
     * write throw rethrowUnchecked(t) so the compiler sees that path end.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable cause) throws T {
        throw (T) cause;
    }

    // Builds a method name from the name table.
    private static String bytesToString(byte size, byte start, short position) {
        // Output length is size * 4 + 8, so the size 0 passed by every caller in this class gives
        // 8 bytes; start sets the first byte value and position the table index the walk begins
        // from.
        int length = size * 4 + 8;
        int value = 104 - start * 4;
        byte[] table = DECODE_BYTES;
        int index = 3 - position * 4;
        byte[] result = new byte[length];
        int pos;
        // A null table changes the starting value by length + 3; with a table present the first
        // byte is the value computed above.
        if (table == null) {
            pos = 0;
            value = value + length + 3;
        } else {
            pos = 0;
        }
        // Each following byte is the previous value plus the next table entry plus 3, with index
        // moving one step per byte; the loop returns as soon as length bytes are written.
        while (true) {
            result[pos] = (byte) value;
            if (++pos == length) {
                // new String(bytes, 0) is the hibyte constructor: each char has 0 in its high byte
                // and the byte's unsigned value in its low byte.
                return new String(result, 0);
            }
            index++;
            value = value + table[index] + 3;
        }
    }

    /**
     * stateCounter2 is set twice: first to pendingState + 0x1e - 1, then to pendingState + 0x21
     * (i2 is i ^ 0x21, i3 the doubled carry), so only the second value remains. Both return
     * statements yield false; an odd sum runs the reflective call first. With pendingState 1 the
     * sum is 34, even, and false comes back at once.
     */
    @Override
    public boolean isValid() {
        try {
            int i = pendingState;
            stateCounter2 = ((i ^ 0x1e) + ((i & 0x1e) << 1) - 1) % 128;
            int i2 = i & ~0x21 | ~i & 0x21;
            int i3 = -(-((i & 0x21) << 1));
            int i4 = (i2 ^ i3) + ((i3 & i2) << 1);
            stateCounter2 = i4 % 128;
            if (i4 % 2 != 0) {
                try {
                    Class<Object> type = Object.class;
                    byte seed = (byte) 0;
                    byte seedCopy = (byte) seed;
                    ((Integer) type.getMethod(bytesToString(seed, seedCopy, (byte) seedCopy), null).invoke(null, null)).intValue();
                    return false;
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            return false;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Wipes in this order: pin, password, then cachedKeys, extraKeys, backupKeys and primaryKeys
     * from the last element down, and finally each pair's second value. The four arrays are read
     * without null checks; pairs may be null and then counts as zero entries. The fields keep
     * their references after wiping.
     */
    @Override
    public void invalidate() {
        try {
            int i = stateCounter2;
            int i2 = i & 0x2f;
            int i3 = i ^ 0x2f | i2;
            int i4 = ((i2 & i3) + (i3 | i2)) % 128;
            pendingState = i4;
            // pin and password are taken as SecureContainer, the type whose wipe is called here; a
            // null one is skipped.
            SecureContainer container = this.pin;
            if (container != null) {
                stateCounter2 = ((i4 ^ 0x39) + ((i4 & 0x39) << 1)) % 128;
                container.wipe();
                int i5 = stateCounter2 + 26;
                pendingState = (~i5 + (i5 << 1)) % 128;
            }
            SecureContainer container1 = this.password;
            if (container1 != null) {
                // Both parity branches wipe the password; the odd one then also runs the
                // reflective call.
                int i5 = pendingState + 35;
                stateCounter2 = i5 % 128;
                if (i5 % 2 != 0) {
                    container1.wipe();
                    try {
                        Class<Object> type = Object.class;
                        byte seed = (byte) 0;
                        byte seedCopy = (byte) seed;
                        ((Integer) type.getMethod(bytesToString(seed, seedCopy, (byte) seedCopy), null).invoke(null, null)).intValue();
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                } else {
                    container1.wipe();
                }
                stateCounter2 = (pendingState + 85) % 128;
            }
            // Walks cachedKeys backward: in the odd branch the index is length - 1, and the new
            // length is ((length | ~length) << 1) plus (length + 1), that is -2 + length + 1. With
            // length 3, elements 2, 1 and 0 are wiped and the loop ends at 0.
            int length = this.cachedKeys.length;
            int i5 = pendingState;
            int i6 = i5 & 0x4b;
            int i7 = -(-(i5 ^ 0x4b | i6));
            stateCounter2 = ((i6 ^ i7) + ((i7 & i6) << 1)) % 128;
            while (length > 0) {
                int i8 = stateCounter2 + 121;
                pendingState = i8 % 128;
                if (i8 % 2 == 0) {
                    this.cachedKeys[length].wipe();
                    length += 168;
                    length = ((length | 0xffffffad) << 1) - (length ^ 0xffffffad);
                } else {
                    this.cachedKeys[length - 1].wipe();
                    int i9 = ~length;
                    int i10 = (length | i9) << 1;
                    int i11 = -i9;
                    length = (i10 ^ i11) + ((i10 & i11) << 1);
                }
                int i9 = stateCounter2;
                int i10 = i9 & 1;
                int i11 = i9 ^ 1 | i10;
                pendingState = (((i10 | i11) << 1) - (i11 ^ i10)) % 128;
            }
            // extraKeys uses the same countdown: (~n | n) is -1, so i12 is -2, i13 is n + 1, and
            // their sum through (a | b) + (a & b) is n - 1; with 2 elements, index 1 and then 0
            // are wiped.
            int length1 = this.extraKeys.length;
            int i8 = stateCounter2;
            int i9 = i8 & 0xd;
            int i10 = -(-(i8 | 0xd));
            pendingState = (((i9 | i10) << 1) - (i10 ^ i9)) % 128;
            while (length1 > 0) {
                int i11 = pendingState;
                stateCounter2 = (-2 - ~((i11 ^ 4) + ((i11 & 4) << 1))) % 128;
                this.extraKeys[length1 - 1].wipe();
                int i12 = (~length1 | length1) << 1;
                int i13 = -~length1;
                length1 = (i13 | i12) + (i12 & i13);
                int i14 = stateCounter2 + 72;
                pendingState = (~i14 + (i14 << 1)) % 128;
            }
            // backupKeys: in the odd branch the index is ~n + 2n, which is n - 1, and the next
            // count is -2 + (n + 1); for n 3 it wipes index 2 and moves on with 2.
            int length2 = this.backupKeys.length;
            pendingState = (stateCounter2 + 73) % 128;
            while (length2 > 0) {
                int i11 = stateCounter2;
                int i12 = ((i11 | 0x7c) << 1) - (i11 ^ 0x7c) - 1;
                pendingState = i12 % 128;
                if (i12 % 2 == 0) {
                    this.backupKeys[length2].wipe();
                    int i13 = length2 & 0x12;
                    int i14 = (length2 ^ 0x12 | i13) << 1;
                    int i15 = -((length2 | 0x12) & ~i13);
                    length2 = (i14 & i15) + (i15 | i14);
                    continue;
                }
                SecureString[] strings = this.backupKeys;
                int i13 = ~length2;
                int i14 = -(-(length2 << 1));
                strings[(i13 & i14) + (i13 | i14)].wipe();
                int i15 = ~length2;
                int i16 = (length2 | i15) << 1;
                int i17 = -i15;
                length2 = ((i16 | i17) << 1) - (i16 ^ i17);
            }
            // (~n | n) is -1, so the index is n - 1 and primaryKeys is wiped from its last element
            // down to 0.
            int length3 = this.primaryKeys.length;
            pendingState = (stateCounter2 + 41) % 128;
            while (length3 > 0) {
                pendingState = (stateCounter2 + 95) % 128;
                this.primaryKeys[(~length3 | length3) + length3].wipe();
                length3--;
                int i11 = pendingState;
                int i12 = i11 ^ 0x4f;
                int i13 = (i11 & 0x4f | i12) << 1;
                int i14 = -i12;
                stateCounter2 = (((i13 | i14) << 1) - (i13 ^ i14)) % 128;
            }
            // A null list gives 0, so the loop below does not run and the pairs are left alone.
            int size = this.pairs == null ? 0 : this.pairs.size();
            pendingState = (stateCounter2 + 123) % 128;
            while (size > 0) {
                int i11 = pendingState;
                int i12 = i11 & 0x17;
                int i13 = i12 + (i11 ^ 0x17 | i12);
                stateCounter2 = i13 % 128;
                if (i13 % 2 != 0) {
                    this.pairs.get(size).second.wipe();
                    int i14 = (size & 0x6c) + (size | 0x6c) - 1;
                    int i15 = i14 & 6;
                    int i16 = i14 ^ 6 | i15;
                    size = ((i15 | i16) << 1) - (i15 ^ i16);
                    continue;
                }
                // ((~size | size) << 1) is -2 and -~size is size + 1, so the index is size - 1 and
                // the last pair is wiped first.
                this.pairs.get(((~size | size) << 1) - ~size).second.wipe();
                // The count first becomes size + 0x15, then the XOR with ~0x15 and the doubled AND
                // take off 22, a net drop of 1. Tracing size 2: i15 is 23, i16 is -3, i17 is 4,
                // and size becomes 1.
                int i14 = size & 0x15;
                int i15 = i14 - ~-(-(size ^ 0x15 | i14)) - 1;
                int i16 = i15 ^ 0xffffffea;
                int i17 = (i15 & ~0x15) << 1;
                size = (i16 & i17) + (i16 | i17);
            }
            // Last counter step: stateCounter2 becomes pendingState + 0x78 - 1 mod 128.
            int i11 = pendingState;
            stateCounter2 = ((i11 ^ 0x78) + ((i11 & 0x78) << 1) - 1) % 128;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Returns a newly decoded, interned string on each call and reads no instance field. With
     * pendingState 1, stateCounter2 becomes 96, decode moves pendingState to (96 + 119) % 128 =
     * 87, and stateCounter2 ends at 87 + 0x1d = 116.
     */
    @Override
    public String getToken() {
        int i = pendingState;
        int i2 = i & 0x5f;
        int i3 = i ^ 0x5f | i2;
        stateCounter2 = ((i2 & i3) + (i3 | i2)) % 128;
        String s = decode(127, null, null, "").intern();
        int i4 = pendingState;
        int i5 = i4 & 0x1d;
        int i6 = i4 ^ 0x1d | i5;
        int i7 = ((i5 | i6) << 1) - (i6 ^ i5);
        stateCounter2 = i7 % 128;
        if (i7 % 2 != 0) {
            int i8 = 62 / 0;
        }
        return s;
    }

    /**
     * stateCounter2 becomes pendingState + 0x1d, then pendingState + 63 (i + 64 followed by ~i +
     * 2i, which is i - 1). The label is written before either parity check. With pendingState 1
     * the values are 30 and 64.
     */
    public void setLabel(String label) {
        int i = pendingState;
        int i2 = i & 0x1d;
        int i3 = -(-(i | 0x1d));
        int i4 = (i2 & i3) + (i2 | i3);
        stateCounter2 = i4 % 128;
        int i5 = i4 % 2;
        this.label = label;
        if (i5 != 0) {
            int i6 = 41 / 0;
        }
        i += 64;
        int i6 = ~i + (i << 1);
        stateCounter2 = i6 % 128;
        if (i6 % 2 != 0) {
            throw null;
        }
    }

    /**
     * stateCounter2 becomes pendingState + 7 through ((i | 7) << 1) - (i ^ 7); an odd sum runs the
     * reflective call after label is read. With pendingState 1 the sum is 8, even, and label is
     * returned at once.
     */
    public String getLabel() {
        try {
            int i = pendingState;
            int i2 = ((i | 7) << 1) - (i ^ 7);
            stateCounter2 = i2 % 128;
            int i3 = i2 % 2;
            String s = this.label;
            if (i3 != 0) {
                try {
                    Class<Object> type = Object.class;
                    byte seed = (byte) 0;
                    byte seedCopy = (byte) seed;
                    ((Integer) type.getMethod(bytesToString(seed, seedCopy, (byte) seedCopy), null).invoke(null, null)).intValue();
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            return s;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Stores the array reference and sets pendingState to stateCounter2 + 105 mod 128; there is no
     * branch in this setter.
     */
    public void setPrimaryKeys(SecureString[] primaryKeys) {
        int i = stateCounter2;
        this.primaryKeys = primaryKeys;
        pendingState = (i + 105) % 128;
    }

    /**
     * stateCounter2 becomes pendingState + 0x4d, since (a & b) + (a | b) is a + b; with
     * pendingState 1 that is 78, even, so the array is returned without the reflective call.
     */
    public SecureString[] getPrimaryKeys() {
        try {
            int i = pendingState;
            int i2 = (i & 0x4d) + (i | 0x4d);
            stateCounter2 = i2 % 128;
            int i3 = i2 % 2;
            SecureString[] strings = this.primaryKeys;
            if (i3 != 0) {
                try {
                    Class<Object> type = Object.class;
                    byte seed = (byte) 0;
                    byte seedCopy = (byte) seed;
                    ((Integer) type.getMethod(bytesToString(seed, seedCopy, (byte) seedCopy), null).invoke(null, null)).intValue();
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            return strings;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * i4 is 2 * (i | 0x25) - (i ^ 0x25), i.e. pendingState + 37; with pendingState 1 that is 38,
     * even, and the array is returned directly.
     */
    public SecureString[] getSecondaryKeys() {
        try {
            int i = pendingState;
            int i2 = (i | 0x25) << 1;
            int i3 = -(~i & 0x25 | i & ~0x25);
            int i4 = ((i2 | i3) << 1) - (i3 ^ i2);
            stateCounter2 = i4 % 128;
            int i5 = i4 % 2;
            SecureString[] strings = this.secondaryKeys;
            if (i5 != 0) {
                try {
                    Class<Object> type = Object.class;
                    byte seed = (byte) 0;
                    byte seedCopy = (byte) seed;
                    ((Integer) type.getMethod(bytesToString(seed, seedCopy, (byte) seedCopy), null).invoke(null, null)).intValue();
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            return strings;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * stateCounter2 becomes pendingState + 0x11, then pendingState becomes that + 0x49; with
     * pendingState 1 these are 18 and 91.
     */
    public void setSecondaryKeys(SecureString[] secondaryKeys) {
        int i = pendingState;
        int i2 = i & 0x11;
        int i3 = (i | 0x11) & ~i2;
        int i4 = -(-(i2 << 1));
        int i5 = ((i3 ^ i4) + ((i3 & i4) << 1)) % 128;
        stateCounter2 = i5;
        this.secondaryKeys = secondaryKeys;
        pendingState = (((i5 | 0x49) << 1) - (i5 ^ 0x49)) % 128;
    }

    /**
     * stateCounter2 becomes pendingState + 0x51; with pendingState 1 that is 82, even, so
     * cachedKeys is returned straight away.
     */
    public SecureString[] getCachedKeys() {
        try {
            int i = pendingState;
            int i2 = (i | 0x51) << 1;
            int i3 = -(~i & 0x51 | i & ~0x51);
            int i4 = (i2 & i3) + (i3 | i2);
            stateCounter2 = i4 % 128;
            int i5 = i4 % 2;
            SecureString[] strings = this.cachedKeys;
            if (i5 != 0) {
                try {
                    Class<Object> type = Object.class;
                    byte seed = (byte) 0;
                    byte seedCopy = (byte) seed;
                    ((Integer) type.getMethod(bytesToString(seed, seedCopy, (byte) seedCopy), null).invoke(null, null)).intValue();
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            return strings;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * stateCounter2 becomes pendingState + 101; the array is stored before the parity check, and
     * invalidate later wipes each element of whatever array is stored here.
     */
    public void setCachedKeys(SecureString[] cachedKeys) {
        int i = pendingState + 101;
        stateCounter2 = i % 128;
        int i2 = i % 2;
        this.cachedKeys = cachedKeys;
        if (i2 != 0) {
            throw null;
        }
    }

    /**
     * pendingState becomes stateCounter2 + 0x3b, written as (i & 0x3b) + (i | 0x3b); with
     * stateCounter2 0 that is 59, odd, and the array is returned.
     */
    public SecureString[] getBackupKeys() {
        int i = stateCounter2;
        int i2 = i & 0x3b;
        int i3 = i2 + (i ^ 0x3b | i2);
        pendingState = i3 % 128;
        int i4 = i3 % 2;
        SecureString[] strings = this.backupKeys;
        if (i4 == 0) {
            int i5 = 41 / 0;
        }
        return strings;
    }

    /**
     * stateCounter2 becomes pendingState + 0x6e - 1 and pendingState becomes that + 0x31; with
     * pendingState 1 these are 110 and 159 % 128 = 31, and 159 is odd, so no reflective call
     * follows.
     */
    public void setBackupKeys(SecureString[] backupKeys) {
        try {
            int i = pendingState;
            int i2 = (((i | 0x6e) << 1) - (i ^ 0x6e) - 1) % 128;
            stateCounter2 = i2;
            this.backupKeys = backupKeys;
            int i3 = i2 & 0x31;
            int i4 = i3 - ~(i2 ^ 0x31 | i3) - 1;
            pendingState = i4 % 128;
            if (i4 % 2 == 0) {
                try {
                    Class<Object> type = Object.class;
                    byte seed = (byte) 0;
                    byte seedCopy = (byte) seed;
                    ((Integer) type.getMethod(bytesToString(seed, seedCopy, (byte) seedCopy), null).invoke(null, null)).intValue();
                    return;
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Two steps with no branch: stateCounter2 becomes pendingState + 0x57, then pendingState
     * becomes that + 0x2b; with pendingState 1 these are 88 and 131 % 128 = 3.
     */
    public SecureString[] getExtraKeys() {
        int i = pendingState;
        int i2 = (((i | 0x57) << 1) - (i ^ 0x57)) % 128;
        stateCounter2 = i2;
        SecureString[] strings = this.extraKeys;
        int i3 = i2 ^ 0x2b;
        pendingState = (((i2 & 0x2b | i3) << 1) - i3) % 128;
        return strings;
    }

    /**
     * pendingState becomes stateCounter2 + 0x46 - 1; with stateCounter2 0 that is 69. The array is
     * assigned before the parity test.
     */
    public void setExtraKeys(SecureString[] extraKeys) {
        int i = stateCounter2;
        int i2 = (i & 0x46) + (i | 0x46) - 1;
        pendingState = i2 % 128;
        int i3 = i2 % 2;
        this.extraKeys = extraKeys;
        if (i3 == 0) {
            throw null;
        }
    }

    /**
     * i3 is stateCounter2 + 120 - 1, since ~x + 2x is x - 1; pendingState is then overwritten with
     * stateCounter2 + 0x57, so the first value only picks the branch. With stateCounter2 0: 119,
     * odd, the else branch, and pendingState ends at 87.
     */
    public String getDeviceId() {
        int i = stateCounter2;
        int i2 = i + 120;
        int i3 = ~i2 + (i2 << 1);
        pendingState = i3 % 128;
        String s;
        if (i3 % 2 == 0) {
            s = this.deviceId;
            int i4 = 2 / 0;
        } else {
            s = this.deviceId;
        }
        pendingState = ((i & ~0x57 | ~i & 0x57) - ~-(-((i & 0x57) << 1)) - 1) % 128;
        return s;
    }

    /**
     * stateCounter2 becomes pendingState + 0x4f: the first term is 2 * (i | 0x4f) and ~-x is x -
     * 1, which the final - 1 offsets. With pendingState 1 that is 80, even, so the setter returns
     * without the reflective call.
     */
    public void setDeviceId(String deviceId) {
        try {
            int i = pendingState;
            int i2 = ((i ^ 0x4f | i & 0x4f) << 1) - ~-(~i & 0x4f | i & ~0x4f) - 1;
            stateCounter2 = i2 % 128;
            int i3 = i2 % 2;
            this.deviceId = deviceId;
            if (i3 != 0) {
                try {
                    Class<Object> type = Object.class;
                    byte seed = (byte) 0;
                    byte seedCopy = (byte) seed;
                    ((Integer) type.getMethod(bytesToString(seed, seedCopy, (byte) seedCopy), null).invoke(null, null)).intValue();
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * pendingState becomes stateCounter2 + 0x10 - 1, then stateCounter2 becomes that + 0x2b; with
     * stateCounter2 0 these are 15 and 58.
     */
    public String getApiKey() {
        int i = stateCounter2;
        int i2 = ((i ^ 0x10) + ((i & 0x10) << 1) - 1) % 128;
        pendingState = i2;
        String s = this.apiKey;
        int i3 = i2 ^ 0x2b;
        int i4 = -(-((i2 & 0x2b) << 1));
        int i5 = ((i3 | i4) << 1) - (i4 ^ i3);
        stateCounter2 = i5 % 128;
        if (i5 % 2 != 0) {
            throw null;
        }
        return s;
    }

    /**
     * Stores the key, then stateCounter2 becomes pendingState + 83 mod 128; the assignment comes
     * before the parity test.
     */
    public void setApiKey(String apiKey) {
        int i = pendingState;
        this.apiKey = apiKey;
        int i2 = i + 83;
        stateCounter2 = i2 % 128;
        if (i2 % 2 != 0) {
            throw null;
        }
    }

    /**
     * stateCounter2 becomes pendingState + 0x17; both returns yield false, and an odd sum runs the
     * reflective call first. With pendingState 1 the sum is 24, even.
     */
    public boolean isSupported() {
        try {
            int i = pendingState;
            int i2 = ((i | 0x17) << 1) - (i ^ 0x17);
            stateCounter2 = i2 % 128;
            if (i2 % 2 != 0) {
                try {
                    Class<Object> type = Object.class;
                    byte seed = (byte) 0;
                    byte seedCopy = (byte) seed;
                    ((Integer) type.getMethod(bytesToString(seed, seedCopy, (byte) seedCopy), null).invoke(null, null)).intValue();
                    return false;
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            return false;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * pendingState is set twice from the same stateCounter2: + 0x31 picks the first branch and +
     * 0x2d picks the second and is the value kept. With stateCounter2 0 these are 49 and 45, both
     * odd, so the field is returned without the reflective call.
     */
    public String getAccountId() {
        try {
            int i = stateCounter2;
            int i2 = (i ^ 0x31) - ~-(-((i & 0x31) << 1)) - 1;
            pendingState = i2 % 128;
            String s;
            if (i2 % 2 == 0) {
                s = this.accountId;
                int i3 = 1 / 0;
            } else {
                s = this.accountId;
            }
            int i3 = i & 0x2d;
            int i4 = (i ^ 0x2d | i3) << 1;
            int i5 = -((i | 0x2d) & ~i3);
            int i6 = (i4 ^ i5) + ((i5 & i4) << 1);
            pendingState = i6 % 128;
            if (i6 % 2 == 0) {
                try {
                    Class<Object> type = Object.class;
                    byte seed = (byte) 0;
                    byte seedCopy = (byte) seed;
                    ((Integer) type.getMethod(bytesToString(seed, seedCopy, (byte) seedCopy), null).invoke(null, null)).intValue();
                    return s;
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            return s;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Stores the pin reference, then pendingState becomes stateCounter2 + 41; the stored
     * SecureString is the one invalidate wipes.
     */
    public void setPin(SecureString pin) {
        int i = stateCounter2;
        this.pin = pin;
        int i2 = i + 41;
        pendingState = i2 % 128;
        if (i2 % 2 == 0) {
            throw null;
        }
    }

    /**
     * pendingState becomes stateCounter2 + 39, then stateCounter2 becomes that + 0x15; with
     * stateCounter2 0 these are 39 and 60, even, so the pin is returned directly.
     */
    public SecureString getPin() {
        int i = (stateCounter2 + 39) % 128;
        pendingState = i;
        SecureString value = this.pin;
        int i2 = (i ^ 0x15) + ((i & 0x15) << 1);
        stateCounter2 = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 15 / 0;
        }
        return value;
    }

    /**
     * stateCounter2 becomes pendingState + 0x2e - 1, then pendingState becomes that + 0x57; with
     * pendingState 1 these are 46 and 133 % 128 = 5.
     */
    public void setPassword(SecureString password) {
        int i = pendingState;
        int i2 = (((i | 0x2e) << 1) - (i ^ 0x2e) - 1) % 128;
        stateCounter2 = i2;
        this.password = password;
        int i3 = i2 & 0x57;
        int i4 = i2 ^ 0x57 | i3;
        pendingState = ((i3 & i4) + (i3 | i4)) % 128;
    }

    /**
     * i4 is -(i ^ 0x21), so i5 is pendingState + 0x21, and pendingState then becomes the new
     * stateCounter2 + 0x77. With pendingState 1: 34, even, the else branch, then 153 % 128 = 25.
     */
    public SecureString getPassword() {
        int i = pendingState;
        int i2 = i | 0x21;
        int i3 = i2 << 1;
        int i4 = -(~(i & 0x21) & i2);
        int i5 = (i3 & i4) + (i4 | i3);
        int i6 = i5 % 128;
        stateCounter2 = i6;
        SecureString value;
        if (i5 % 2 != 0) {
            value = this.password;
            int i7 = 38 / 0;
        } else {
            value = this.password;
        }
        int i7 = i6 & 0x77;
        int i8 = i6 ^ 0x77 | i7;
        pendingState = ((i7 & i8) + (i8 | i7)) % 128;
        return value;
    }

    /**
     * Stores the id first, then stateCounter2 becomes pendingState + 3; with pendingState 1 that
     * is 4, even, so the reflective call is skipped.
     */
    public void setClientId(String clientId) {
        try {
            int i = pendingState;
            this.clientId = clientId;
            int i2 = i & 3;
            int i3 = i ^ 3 | i2;
            int i4 = ((i2 | i3) << 1) - (i2 ^ i3);
            stateCounter2 = i4 % 128;
            if (i4 % 2 != 0) {
                try {
                    Class<Object> type = Object.class;
                    byte seed = (byte) 0;
                    byte seedCopy = (byte) seed;
                    ((Integer) type.getMethod(bytesToString(seed, seedCopy, (byte) seedCopy), null).invoke(null, null)).intValue();
                    return;
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Reads the field, then sets stateCounter2 to pendingState + 0x77, written as (i ^ 0x77) + ((i
     * & 0x77) << 1); this getter has no branch.
     */
    public String getClientId() {
        int i = pendingState;
        String s = this.clientId;
        stateCounter2 = ((i & ~0x77 | ~i & 0x77) + ((i & 0x77) << 1)) % 128;
        return s;
    }
}
