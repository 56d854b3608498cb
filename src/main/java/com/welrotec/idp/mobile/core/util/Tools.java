/*
 * Static helpers that build an RSA public key from modulus and exponent bytes, and read the
 * current time from a Calendar in a zone named by a decoded string. Algorithm and zone names come
 * from decryptString, which decodes character pairs against the alphabet grid using CharMath.
 * Reflective method names come from buildKeyName over keyBytes. The firsta and firstb counters are
 * shared static state stepped by most methods, and decryptString throws NullPointerException when
 * firstb + 57 is odd, so call order matters. Failures leave unwrapped through rethrow.
 */
package com.welrotec.idp.mobile.core.util;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Calendar;
import java.util.TimeZone;

import util.crypto.block.CharMath;

/**
 * Helper functions.
 */
public final class Tools {

    /**
     * The private constructor blocks instantiation, and every member is static.
     */
    private Tools() {
    }

    /**
     * Builds a public key from the given modulus and exponent bytes.
     *
     * @param modulusBytes the modulus bytes
     * @param exponentBytes the exponent bytes
     * @return PublicKey
     */
    public static PublicKey generatePublicKeyFromByteArray(byte[] modulusBytes, byte[] exponentBytes) {
        try {
            // Signum 1 reads the bytes as an unsigned big-endian magnitude, so a leading byte such
            // as 0x80 does not yield a negative value.
            final BigInteger m = new BigInteger(1, modulusBytes);
            final BigInteger e = new BigInteger(1, exponentBytes);
            final RSAPublicKeySpec spec = new RSAPublicKeySpec(m, e);

            PublicKey key;
            try {
                // The algorithm name comes from decryptString, and intern returns the pooled
                // instance of that name.
                KeyFactory keyFactory = KeyFactory.getInstance(decryptString("", (byte)85, 3).intern());
                key = keyFactory.generatePublic(spec);
            } catch (Exception e1) {
                // message and cause are read reflectively, by method names built at runtime
                String message;
                try {
                    // The getter name comes from buildKeyName and is invoked with no arguments on
                    // the caught exception.
                    message = (String) Exception.class.getMethod(buildKeyName(0, 1, (byte)1), (Class<?>[]) null)
                            .invoke(e1, (Object[]) null);
                } catch (Throwable failure) {
                    // getCause unwraps an InvocationTargetException to the exception thrown inside
                    // the getter, while failures with no cause, such as a missing method, are
                    // rethrown unchanged.
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                Throwable reason;
                try {
                    // This is the same reflective lookup with other buildKeyName arguments, and
                    // its result is used as the cause of the new exception.
                    reason = (Throwable) Exception.class.getMethod(buildKeyName(0, 0, (byte)0), (Class<?>[]) null)
                            .invoke(e1, (Object[]) null);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                // The KeyFactory failure is replaced by an IllegalArgumentException carrying the
                // message and cause read above.
                throw new IllegalArgumentException(message, reason);
            }
            // This is a counter step: with firstb at 1, firsta becomes (1 + 105) % 128 = 106.
            firsta = (firstb + 105) % 128;
            return key;
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves through rethrow without being wrapped.
            throw rethrow(thrown);
        }
    }

    public static long getUtc() {
        firstb = (firsta + 99) % 128;
        // getTimeInMillis counts milliseconds from the epoch, so the zone passed to Calendar does
        // not change the returned value.
        long timeInMillis = Calendar.getInstance(TimeZone.getTimeZone(decryptString("", (byte)89, 3).intern())).getTimeInMillis();
        firsta = (firstb + 61) % 128;
        return timeInMillis;
    }

    /**
     * The byte table read by buildKeyName is set by initStatics when the class loads.
     */
    private static byte[] keyBytes = null;

    // Builds a string from a running value stepped through the key byte table.
    private static String buildKeyName(int keyYear, int keyChar, byte keyDay) {
        final byte[] keyLocal = keyBytes;
        // The output length is keyDay * 2 + 8, so keyDay 1 gives 10 bytes and keyDay 0 gives 8.
        final byte[] buffer = new byte[keyDay * 2 + 8];
        int x = 0;
        // The starting table index is 12 for keyChar 0 and 3 for keyChar 1, and keyYear 0 gives a
        // start value of 103.
        int keyLoc = 12 - keyChar * 9;
        int value = 103 - keyYear * 3;
        // When the table is null, the start value is derived from keyLoc instead, so keyChar 0 and
        // keyYear 0 give 12 - 103 - 9 = -100.
        if (keyLocal == null) {
            value = keyLoc - value - 9;
        }
        while (true) {
            buffer[x++] = (byte) value;
            keyLoc += 1;
            if (x == buffer.length) {
                // The String constructor with hibyte 0 turns each byte into a char with a zero
                // high byte, and the loop ends once the buffer is full.
                return new String(buffer, 0);
            }
            // Each next value subtracts the table entry at the advanced index plus 9 from the
            // previous one, and the byte cast wraps it.
            value = value - keyLocal[keyLoc] - 9;
        }
    }

    // Decodes a string pair by pair through the dictionary grid.
    private static String decryptString(String input, byte pos, int msgLen) {
        // firsta is updated before the parity check, so with firstb at 1 the sum is 58, which is
        // even, and decoding goes on.
        final int check = firstb + 57;
        firsta = check % 128;
        if (check % 2 != 0) {
            throw new NullPointerException();
        }
        char[] inputchars = null;
        // A null input leaves inputchars null.
        if (input != null) {
            firsta = (firstb + 27) % 128;
            inputchars = input.toCharArray();
        }
        final char[] DICTIONARY = alphabet;
        final char extracted = keyChar;

        final char[] buffer = new char[msgLen];
        // An odd length decodes the last char alone by subtracting pos and drops msgLen by one, so
        // msgLen 3 sets buffer[2] from inputchars[2] and then pairs indexes 0 and 1.
        if (msgLen % 2 != 0) {
            buffer[--msgLen] = (char)(inputchars[msgLen] - pos);
        }
        if (msgLen > 1) {
            for (int x = 0; x < msgLen; x += 2) {
                // A pair of equal chars is shifted down by pos instead of being looked up in the
                // grid.
                if (inputchars[x] == inputchars[x + 1]) {
                    buffer[x] = (char)(inputchars[x] - pos);
                    buffer[x + 1] = (char)(inputchars[x + 1] - pos);
                } else {

                    // CharMath splits each char into a row value and a column value against
                    // keyChar.
                    final int rowA = CharMath.divide(inputchars[x], extracted);
                    final int colA = CharMath.remainder(inputchars[x], extracted);
                    final int rowB = CharMath.divide(inputchars[x + 1], extracted);
                    final int colB = CharMath.remainder(inputchars[x + 1], extracted);

                    // When the columns match, both rows pass through previousIndex, the columns
                    // are kept, and multiplyAdd rebuilds the alphabet index.
                    if (colA == colB) {
                        firsta = (firstb + 7) % 128;

                        final int r1 = CharMath.previousIndex(rowA, extracted);
                        final int r2 = CharMath.previousIndex(rowB, extracted);
                        final int c1 = colA;
                        final int c2 = colB;

                        int keyA, keyB;
                        keyA = CharMath.multiplyAdd(r1, c1, extracted);
                        keyB = CharMath.multiplyAdd(r2, c2, extracted);

                        buffer[x] = DICTIONARY[keyA];
                        buffer[x + 1] = DICTIONARY[keyB];
                    } else if (rowA == rowB) {
                        firstb = (firsta + 71) % 128;

                        final int r1 = rowA;
                        final int r2 = rowB;
                        final int c1 = CharMath.previousIndex(colA, extracted);
                        final int c2 = CharMath.previousIndex(colB, extracted);

                        int keyA, keyB;
                        keyA = CharMath.multiplyAdd(r1, c1, extracted);
                        keyB = CharMath.multiplyAdd(r2, c2, extracted);

                        buffer[x] = DICTIONARY[keyA];
                        buffer[x + 1] = DICTIONARY[keyB];
                    } else {

                        // Otherwise the two chars swap columns and each keeps its own row.
                        final int r1 = rowA;
                        final int r2 = rowB;
                        final int c1 = colA;
                        final int c2 = colB;

                        final int keyA = CharMath.multiplyAdd(r1, c2, extracted);
                        final int keyB = CharMath.multiplyAdd(r2, c1, extracted);

                        buffer[x] = DICTIONARY[keyA];
                        buffer[x + 1] = DICTIONARY[keyB];
                    }
                }
            }
        }
        return new String(buffer);
    }

    /**
     * This grid holds the output chars, indexed by the multiplyAdd results in decryptString.
     */
    private static char[] alphabet = new char[] {};
    /**
     * This value is passed to every CharMath call in decryptString.
     */
    private static char keyChar = 0x03;
    private static int seedValue = 0x59;

    private static void initStatics() {
        keyBytes = new byte[] {};
        seedValue = 0x59;

    }

    static {
        // This block runs after the keyBytes initializer above it, so the null assignment does not
        // overwrite what initStatics sets.
        initStatics();
    }

    // Counters stepped on each call; their parity is checked in decryptString.
    private static int firsta = 0;
    /**
     * These initializers run after the static block, so the counters start at 0 and 1 when the
     * class is first used.
     */
    private static int firstb = 1;

    /**
     * The unchecked cast lets a checked Throwable escape without a throws clause, and since the
     * RuntimeException return never happens, callers write throw rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
