/*
 * Derives Base64 strings from secrets and byte payloads through
 * NativeLink2.forSecret(sessionKey).derive. encrypt stretches a passphrase over prefix plus salt
 * with CipherHelper.cipherChunks and derives over data, extra, prefix and trailer joined by
 * concat. encryptParts derives over a decoded label, data and extra and splits the output into two
 * Base64 halves. seal feeds each part string into a DigestBuilder and derives over a decoded label
 * followed by the digest. All methods read and write the static cursor and cursorNext, and message
 * texts come from decodeString using the static tableKeys.
 */
package util.auth.ops;

import android.util.Base64;

import com.welrotec.idp.mobile.core.util.SecureString;

import util.codec4.CipherHelper;
import util.error2.CodedException;
import util.auth.core.params.Algorithms;
import util.auth.core.payload.DigestBuilder;
import util.auth.core.text.BlockCipher;

class KeyedCipher
{
    /**
     * Byte table read by decodeName; assigned in initKeys during static initialisation.
     */
    private static byte[] key;
    private static int   keyOffset;
    // Rolling state updated by every call; the parity checks throw when it takes an unexpected value.
    private static int cursor;
    private static int cursorNext;
    /**
     * Key schedule for decodeString; each call clones it, so any change transform makes to its key
     * array stays local to that call.
     */
    private static int[] tableKeys;
    static {
        key = null;
        // initKeys runs before the cursors are set, so key is already filled when any static
        // method first runs.
        KeyedCipher.initKeys();
        KeyedCipher.cursor = 0;
        KeyedCipher.cursorNext = 1;
        KeyedCipher.tableKeys = new int[] { -1723865644, 1930418359, 363927065,
                -67410418, 1682688029, 1213076201, 644699429, 548194652,
                2003316821, 955292929, 652576291, -1411548414, -1150667760,
                1439724397, -522215251, -32430757, 603514882, -1655168120 };
    }
    
    // Each pair of ints holds four chars that are run through the block cipher with the table keys.
    private static String decodeString(int[] integers, final int length) {
        // Two chars per int, so length may be at most twice integers.length; extra slots are cut
        // off by the final String constructor. Example: 28 ints give 56 chars, and the message at
        // the end of encrypt keeps all 56.
        final char[] chars = new char[integers.length << 1];
        final int[] keys = KeyedCipher.tableKeys.clone();
        KeyedCipher.cursor = (KeyedCipher.cursorNext + 3) % 128;
        // integers must have an even length, because each step reads integers[i + 1].
        for (int i = 0; i < integers.length; i += 2) {
            KeyedCipher.cursorNext = (KeyedCipher.cursor + 43) % 128;
            final int n = integers[i];
            final int n2 = integers[i + 1];
            // Each int splits into its high and low 16 bits; the char cast keeps only the low 16
            // bits, so the sign of n does not matter.
            final char[] chars2 = { (char)(n >> 16), (char)n, (char)(n2 >> 16), (char)n2 };
            BlockCipher.transform(chars2, keys, false);
            final int j = i << 1;
            chars[j] = chars2[0];
            chars[j + 1] = chars2[1];
            chars[j + 2] = chars2[2];
            chars[j + 3] = chars2[3];
        }
        return new String(chars, 0, length);
    }
    
    // Builds a short ASCII name from the byte table, each char derived from the previous one.
    private static String decodeName(byte n, int n2, byte n3) {
        final byte[] table = KeyedCipher.key;
        // With all three arguments zero, as both callers pass, n4 starts at 116, n2 at 4 and the
        // result has 8 bytes.
        int n4 = n3 * 4 + 116;
        final int i = n * 3;
        n2 = 4 - n2 * 2;
        final byte[] result = new byte[8 - i];
        final int j = 7 - i;
        int index = 0;
        if (table == null) {
            n4 = n4 + -n2 + 2;
            ++n2;
        }
        while (true) {
            result[index] = (byte)n4;
            if (index == j) {
                break;
            }
            ++index;
            // Each byte after the first is the previous one minus table[n2] plus 2; with zero
            // arguments n2 runs from 4 to 10, inside the 11-entry table.
            n4 = n4 + -table[n2] + 2;
            ++n2;
        }
        // The hibyte form of the String constructor with 0 turns each byte into the char of its
        // unsigned value.
        return new String(result, 0);
    }
    
    public static String encrypt(final SecureString data, final SecureString passphrase, final int rounds, final byte[] salt, final byte[] trailer, final byte[] prefix, final SecureString extra, final SecureString sessionKey) throws CodedException {
        final int next = (KeyedCipher.cursor + 71) % 128;
        KeyedCipher.cursorNext = next;
        // If data, passphrase, salt or prefix is null, control falls through to the CodedException
        // with code 2 at the end.
        if (data != null) {
            final int n2 = next & 0x5B;
            final int n3 = (next ^ 0x5B | n2) << 1;
            final int n4 = -(~n2 & (next | 0x5B));
            final int n5 = (n3 & n4) + (n3 | n4);
            KeyedCipher.cursor = n5 % 128;
            if (n5 % 2 != 0) {
                throw null;
            }
            if (passphrase != null && salt != null) {
                KeyedCipher.cursor = ((next ^ 0x6D) + ((next & 0x6D) << 1)) % 128;
                if (prefix != null) {
                    final int length = prefix.length;
                    final int length2 = salt.length;
                    // (a & b) + (a | b) equals a + b, so header holds prefix then salt; a 4-byte
                    // prefix and 16-byte salt give 20 bytes.
                    final byte[] header = new byte[(length & length2) + (length | length2)];
                    System.arraycopy(prefix, 0, header, 0, prefix.length);
                    System.arraycopy(salt, 0, header, prefix.length, salt.length);
                    // The passphrase bytes, header, rounds and 16 go to cipherChunks; its output
                    // is the first argument to derive below.
                    final byte[] cipherChunks = CipherHelper.cipherChunks(Algorithms.DEFAULT, passphrase.toByteArray(), header, rounds, 16);
                    // extra must not be null since toByteArray is called on it; trailer may be
                    // null and is then skipped by concat.
                    final byte[] message = concat(data.toByteArray(), extra.toByteArray(), prefix, trailer);
                    // Flag 2 is Base64.NO_WRAP, so the result has no line breaks.
                    final String base64URL = Base64.encodeToString(NativeLink2.forSecret(sessionKey).derive(cipherChunks, message, 16), 2);
                    final int current = KeyedCipher.cursor;
                    final int n6 = (current & ~0x1F | ~current & 0x1F) + ((current & 0x1F) << 1);
                    KeyedCipher.cursorNext = n6 % 128;
                    if (n6 % 2 == 0) {
                        throw null;
                    }
                    return base64URL;
                }
            }
        }
        throw new CodedException(2, decodeString(new int[] { 1517735172, -104977756, -1793929274, 149952584, -770937665, 199576500, 1847542561, -14036083, 636562186, 313260464, -1237948583, 2023732114, -1666064609, -1315766230, 1498887483, 807936429, -950508258, -1090453490, 1338601742, 67201556, 674608101, 34691585, -423309381, -663402009, -998235666, 253930154, -1378487671, 56152392 }, 56).intern());
    }
    
    private static void initKeys() {
        KeyedCipher.key = new byte[] { 126, -127, 89, -102, 7, 30, -31, 4, 11, -3, 9 };
        KeyedCipher.keyOffset = 144;
    }
    
    // Joins first, second, third and fourth in that order; second and fourth may be null.
    private static byte[] concat(final byte[] first, final byte[] second, final byte[] third, final byte[] fourth) {
        // first and third must not be null; their lengths are read without checks.
        final int state = KeyedCipher.cursorNext;
        final int n2 = state & 0x6F;
        final int n3 = -(-(state ^ 0x6F | n2));
        final int n4 = (n2 & n3) + (n3 | n2);
        final int n5 = n4 % 128;
        KeyedCipher.cursor = n5;
        int n;
        // Computes the total length n, adding second.length and fourth.length only when those
        // arrays are present.
        sizing: {
            if (n4 % 2 != 0) {
                n = first.length % third.length;
                if (second == null) {
                    break sizing;
                }
            }
            else {
                // first and third form the base length, e.g. 10 + 3 = 13.
                n = first.length + third.length;
                if (second == null) {
                    break sizing;
                }
            }
            final int n6 = n5 & 0x27;
            final int n7 = (n6 + (n5 ^ 0x27 | n6)) % 128;
            KeyedCipher.cursorNext = n7;
            final int length = second.length;
            // The bit expression equals n + length, giving 13 + 4 = 17 for a 4-byte second.
            n = ((n ^ length | n & length) << 1) - (length & ~n | ~length & n);
            final int n8 = n7 & 0x3D;
            final int n9 = n7 ^ 0x3D | n8;
            KeyedCipher.cursor = (((n8 | n9) << 1) - (n8 ^ n9)) % 128;
        }
        if (fourth != null) {
            final int n6 = KeyedCipher.cursorNext;
            final int n7 = n6 & 0x15;
            final int n8 = n6 ^ 0x15 | n7;
            final int n9 = ((n7 ^ n8) + ((n8 & n7) << 1)) % 128;
            KeyedCipher.cursor = n9;
            final int n10 = -(-fourth.length);
            final int n11 = ~n10 & n | ~n & n10;
            final int n12 = (n10 & n) << 1;
            // Adds fourth.length to n, so a 5-byte fourth makes 17 + 5 = 22.
            n = (n11 ^ n12) + ((n12 & n11) << 1);
            KeyedCipher.cursorNext = ((n9 ^ 0x37) + ((n9 & 0x37) << 1)) % 128;
        }
        final byte[] result = new byte[n];
        System.arraycopy(first, 0, result, 0, first.length);
        // length2 is the write position, starting right after first.
        int length2 = -(-first.length);
        if (second != null) {
            final int n6 = KeyedCipher.cursorNext;
            KeyedCipher.cursor = ((n6 ^ 0x51) + ((n6 & 0x51) << 1)) % 128;
            System.arraycopy(second, 0, result, length2, second.length);
            final int n7 = -(-second.length);
            final int n8 = length2 & n7;
            // Advances length2 by second.length; with the sizes above it moves from 10 to 14.
            length2 = n8 - ~(length2 ^ n7 | n8) - 1;
            final int n9 = KeyedCipher.cursor;
            final int n10 = (n9 ^ 0x1D | n9 & 0x1D) << 1;
            final int n11 = -(~n9 & 0x1D | n9 & ~0x1D);
            KeyedCipher.cursorNext = ((n10 ^ n11) + ((n11 & n10) << 1)) % 128;
        }
        System.arraycopy(third, 0, result, length2, third.length);
        final int n6 = -~third.length;
        // n6 is third.length + 1 and the minus one cancels it, so offset is length2 +
        // third.length: 14 + 3 = 17, where fourth fills bytes 17 to 21.
        final int offset = (length2 & n6) + (length2 | n6) - 1;
        if (fourth != null) {
            final int n7 = KeyedCipher.cursor;
            final int n8 = (n7 & ~0x17 | ~n7 & 0x17) + ((n7 & 0x17) << 1);
            KeyedCipher.cursorNext = n8 % 128;
            final int n9 = n8 % 2;
            System.arraycopy(fourth, 0, result, offset, fourth.length);
        }
        final int n7 = KeyedCipher.cursor;
        final int n8 = (n7 & 0x66) + (n7 | 0x66);
        final int n9 = ~n8 + (n8 << 1);
        KeyedCipher.cursorNext = n9 % 128;
        if (n9 % 2 == 0) {
            throw null;
        }
        return result;
    }
    
    public static String[] encryptParts(final byte[] data, final byte[] extra, final byte[] secret, final int outputLength, final SecureString sessionKey) throws CodedException {
        try {
            final int state = KeyedCipher.cursorNext;
            KeyedCipher.cursor = ((state & 9) + (state | 9)) % 128;
            String[] result;
            try {
                // A decoded 14-char label is encoded with a charset whose name is also decoded;
                // seal reuses the same charset array.
                final byte[] bytes = decodeString(new int[] { -1327672523, -395602834, 1086008978, -1230749084, 562514323, 1780860159, -1889699686, 2145664737 }, 14).intern().getBytes(decodeString(new int[] { -1883585882, 358121920, 187501292, 565224355 }, 5).intern());
                // ~-x is x - 1, so n2 works out to bytes.length + data.length.
                final int n2 = bytes.length - ~-(-data.length) - 1;
                final int length = extra.length;
                // buffer length is label plus data plus extra, e.g. 14 + 32 + 8 = 54.
                final byte[] buffer = new byte[(n2 & length) + (n2 | length)];
                System.arraycopy(bytes, 0, buffer, 0, bytes.length);
                System.arraycopy(data, 0, buffer, bytes.length, data.length);
                final int length1 = bytes.length;
                final int length2 = data.length;
                final int n3 = length1 & length2;
                final int n4 = length2 | length1;
                // The offset expression equals bytes.length + data.length, so extra lands right
                // after data.
                System.arraycopy(extra, 0, buffer, ((n3 | n4) << 1) - (n4 ^ n3), extra.length);
                final byte[] derived = NativeLink2.forSecret(sessionKey).derive(secret, buffer, outputLength);
                // A null from derive becomes an Exception built reflectively with a decoded
                // message; the catch below turns it into a CodedException.
                if (derived == null) {
                    final String s = decodeString(new int[] { 1236722737, 378105671, 604101744, 769440949, 595540595, 789677671, -796174231, 786263526, 1228827712, -1768204399, 373374023, 1057642425, -133469901, 251384012, 1888784789, -1582576752 }, 31).intern();
                    Throwable failure;
                    try {
                        final Object[] args = { s };
                        final Class<?>[] types = { String.class };
                        failure = (Throwable) Exception.class.getDeclaredConstructor(types).newInstance(args);
                    }
                    catch (Throwable t) {
                        final Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    throw failure;
                }
                result = new String[2];
                // An odd outputLength loses its last byte; 32 gives two 16-byte halves, and
                // derived must hold at least 2 * half bytes.
                final int half = outputLength / 2;
                final byte[] part = new byte[half];
                System.arraycopy(derived, 0, part, 0, half);
                result[0] = Base64.encodeToString(part, 2);
                System.arraycopy(derived, half, part, 0, half);
                result[1] = Base64.encodeToString(part, 2);
            }
            catch (Exception e) {
                final byte b = 0;
                final byte b1 = b;
                final byte b2 = b1;
                String message;
                try {
                    // The method named by decodeName is invoked reflectively on the caught
                    // exception, and its String result becomes the CodedException message.
                    message = (String) Exception.class.getMethod(decodeName(b, b1, b2), (Class<?>[]) null).invoke(e, (Object[]) null);
                }
                catch (Throwable t) {
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        // Reflection wraps errors from the invoked method, so the cause is
                        // rethrown instead of the wrapper.
                        throw cause;
                    }
                    throw t;
                }
                throw new CodedException(1, message);
            }
            final int current = KeyedCipher.cursor;
            final int n5 = ((current ^ 0x7D | current & 0x7D) << 1) - ~-(~current & 0x7D | current & ~0x7D) - 1;
            KeyedCipher.cursorNext = n5 % 128;
            if (n5 % 2 == 0) {
                // Division by zero raises ArithmeticException on the same parity failure the other
                // checks signal with throw null.
                final int trap = 15 / 0;
            }
            return result;
        }
        catch (Throwable t) {
            // Passes the CodedException or any other throwable out unchanged; the returned value
            // is never used because sneakyThrow always throws.
            throw sneakyThrow(t);
        }
    }
    
    public static String seal(final byte[] secret, final String[] parts, final SecureString sessionKey) throws CodedException {
        try {
            Exception failure;
            // Any exception while preparing or hashing is kept in failure and reported after this
            // block as a CodedException with code 1.
            prepare: {
                DigestBuilder digest;
                int digestLength;
                byte[] bytes;
                byte[] buffer;
                try {
                    digest = new DigestBuilder();
                    digestLength = digest.length();
                    bytes = decodeString(new int[] { 1935668597, -345835568, 1393911520, -2090974304, 448564290, -1692814660, -956728970, -2108550838, 361542856, -1957793349 }, 17).intern().getBytes(decodeString(new int[] { -1883585882, 358121920, 187501292, 565224355 }, 5).intern());
                    // buffer holds the label bytes followed by digestLength free bytes that
                    // doFinal fills at offset bytes.length.
                    buffer = new byte[bytes.length + digestLength];
                    System.arraycopy(bytes, 0, buffer, 0, bytes.length);
                }
                catch (Exception e) {
                    failure = e;
                    break prepare;
                }
                final int state = KeyedCipher.cursorNext;
                final int n2 = state & ~0x5B | 0x5B & ~state;
                final int n3 = -(-((state & 0x5B) << 1));
                KeyedCipher.cursor = ((n2 ^ n3) + ((n3 & n2) << 1)) % 128;
                // Parts are hashed in array order; when n reaches parts.length the digest is
                // finished and derived over.
                int n = 0;
                while (true) {
                    process: {
                        String base64URL;
                        try {
                            if (n < parts.length) {
                                break process;
                            }
                            digest.doFinal(buffer, bytes.length);
                            // derive gets secret, the label plus digest, and digestLength as
                            // output length.
                            base64URL = Base64.encodeToString(NativeLink2.forSecret(sessionKey).derive(secret, buffer, digestLength), 2);
                        }
                        catch (Exception e) {
                            failure = e;
                            break;
                        }
                        final int current = KeyedCipher.cursor;
                        final int n4 = ((current | 0x27) << 1) - (current ^ 0x27);
                        KeyedCipher.cursorNext = n4 % 128;
                        if (n4 % 2 == 0) {
                            throw null;
                        }
                        return base64URL;
                    }
                    KeyedCipher.cursor = (KeyedCipher.cursorNext + 45) % 128;
                    try {
                        final byte[] bytes2 = parts[n].getBytes(decodeString(new int[] { -1883585882, 358121920, 187501292, 565224355 }, 5).intern());
                        digest.update(bytes2, 0, bytes2.length);
                    }
                    catch (Exception e) {
                        failure = e;
                        break;
                    }
                    final int n5 = n & ~0x3C;
                    // Adds ~0x3C, i.e. subtracts 61, from n; the next lines add 62, so n grows by
                    // one per part.
                    final int n6 = ((n ^ 0xFFFFFFC3 | n5) << 1) - ~-((n | 0xFFFFFFC3) & ~n5) - 1;
                    final int n7 = n6 & 0x3E;
                    final int n8 = n6 ^ 0x3E | n7;
                    n = (n7 | n8) + (n7 & n8);
                    final int n9 = KeyedCipher.cursorNext;
                    final int n10 = n9 & 0x59;
                    final int n11 = ~n10 & (n9 | 0x59);
                    final int n12 = -(-(n10 << 1));
                    KeyedCipher.cursor = ((n11 & n12) + (n11 | n12)) % 128;
                }
            }
            String message;
            try {
                final Class<Exception> type = Exception.class;
                final byte b = 0;
                final byte b1 = b;
                // Same reflective message lookup as encryptParts, applied to the stored failure.
                message = (String) type.getMethod(decodeName(b, b1, b1), (Class<?>[]) null).invoke(failure, (Object[]) null);
            }
            catch (Throwable t) {
                final Throwable cause = t.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
            throw new CodedException(1, message);
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call sites, so a checked throwable passes
        // without a throws clause.
        throw (T) thrown;
    }
}
