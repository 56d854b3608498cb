/*
 * Wraps an input stream and keeps a running count of the bytes consumed through read and skip.
 * mark saves that count alongside the underlying mark, and reset restores it. The static counters
 * cursor and mode are shared by every instance and advanced modulo 128 by each call, and their
 * parity picks which of two paths a method takes. Message text and the method names used in
 * reflective calls are built at run time from encoded data by decodeString and decodeLiteral.
 * Calling mark before reset keeps the restored count in step with the stream position.
 */
package util.io.stream;

import androidx.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import util.crypto.block.CharCipher;

/**
 * Input stream filter that counts the bytes read; {@link #reset()} restores the count saved by {@link #mark(int)}.
 */
public class CountingInputStream extends FilterInputStream {
    /**
     * Byte table read by decodeLiteral; set once by initLiterals from the static initializer.
     */
    private static byte[] literalTable = null;
    private static int initialSeed;
    private static int cursor;
    private static int mode;
    private static long decodeKey;
    /**
     * Running count of consumed bytes; markedBytes holds the value captured by the last mark so
     * that reset can rewind to it.
     */
    private long bytesRead = 0;
    private long markedBytes = 0;

    static {
        // initLiterals must run before anything calls decodeLiteral, because decodeLiteral reads
        // literalTable.
        initLiterals();
        cursor = 0;
        mode = 1;
        decodeKey = -5315308745301644725L;
    }

    public CountingInputStream(InputStream in) {
        super(in);
    }

    /**
     * Runs the characters through CharCipher.permute with decodeKey. It then XORs each character
     * from index 4 onward with one of the first four characters and with decodeKey times (i - 4),
     * and returns everything after those four. For example, index 5 mixes in key[1] and decodeKey
     * * 1.
     */
    private static String decodeString(String ciphertext) {
        char[] data = null;
        // mode is written before the null check, so the counters advance even when ciphertext is
        // null; a null ciphertext is passed to permute as null.
        int state = (cursor + 1) % 128;
        mode = state;
        if (ciphertext != null) {
            state += 103;
            cursor = state % 128;
            data = ciphertext.toCharArray();
        }
        char[] key = CharCipher.permute(decodeKey, data);
        for (int i = 4; i < key.length; i++) {
            key[i] = (char) (key[i] ^ key[i % 4] ^ decodeKey * (i - 4));
        }
        return new String(key, 4, key.length - 4);
    }

    @Override
    public synchronized void mark(int readlimit) {
        int state = cursor + 71;
        mode = state % 128;
        if (state % 2 == 0) {
            super.mark(readlimit);
            markedBytes = bytesRead;
            int test = 9 / 0;
        } else {
            super.mark(readlimit);
            // Saving the count together with the underlying mark lets reset rewind bytesRead to
            // match the stream position.
            markedBytes = bytesRead;
        }
        // Advancing cursor from mode changes the parity that the next call sees.
        cursor = (mode + 65) % 128;
    }

    @Override
    public synchronized int read() throws IOException {
        int state = cursor + 47;
        mode = state % 128;
        if (state % 2 != 0) {
            int result = super.read();
            // A result of -1 means end of stream and is not counted; only real bytes increment
            // bytesRead.
            if (result >= 0) {
                bytesRead++;
                // cursor advances only when a byte was counted.
                cursor = (mode + 11) % 128;
            }
            return result;
        }
        super.read();
        throw null;
    }

    @Override
    public synchronized void reset() throws IOException {
        try {
            int state = mode + 35;
            cursor = state % 128;
            if (state % 2 != 0) {
                boolean supported = markSupported();
                try {
                    ((Integer) Object.class.getMethod(decodeLiteral((byte) 0, 0, 0), (Class<?>[]) null)
                            .invoke(null, (Object[]) null)).intValue();
                } catch (Throwable e) {
                    // Reflection wraps anything thrown by the invoked method in an
                    // InvocationTargetException. Unwrapping with getCause rethrows the original
                    // failure, and a reflection error that has no cause is rethrown itself.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                if (supported) {
                    super.reset();
                    // Restores the count saved by mark; if mark was never called, markedBytes is 0
                    // and the count returns to zero.
                    bytesRead = markedBytes;
                    mode = (cursor + 37) % 128;
                    return;
                }
            } else if (markSupported()) {
                super.reset();
                bytesRead = markedBytes;
                mode = (cursor + 37) % 128;
                return;
            }
            // Reached when markSupported is false; the IOException message is decoded at run time.
            throw new IOException(decodeString("").intern());
        } catch (Throwable t) {
            // rethrow lets the original Throwable, such as an IOException, escape without being
            // wrapped.
            throw rethrow(t);
        }
    }

    @Override
    public synchronized long skip(long byteCount) throws IOException {
        mode = (cursor + 83) % 128;
        // The count uses what super.skip reports rather than byteCount, because a stream may skip
        // fewer bytes than requested.
        long result = super.skip(byteCount);
        // A zero or negative result leaves the count unchanged.
        if (result > 0) {
            int state = cursor + 11;
            mode = state % 128;
            if (state % 2 == 0) {
                bytesRead %= result;
            } else {
                // For example, skip(100) that returns 40 on a count of 10 leaves bytesRead at 50.
                bytesRead = bytesRead + result;
            }
        }
        return result;
    }

    public synchronized long getBytesRead() {
        try {
            // Both branches return the same bytesRead; one of them also makes the reflective call
            // before returning.
            int state = mode + 57;
            cursor = state % 128;
            long val;
            if (state % 2 != 0) {
                val = bytesRead;
                try {
                    ((Integer) Object.class.getMethod(decodeLiteral((byte) 0, 0, 0), (Class<?>[]) null)
                            .invoke(null, (Object[]) null)).intValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            } else {
                val = bytesRead;
            }
            mode = (cursor + 77) % 128;
            return val;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public synchronized int read(@NonNull byte[] buffer, int offset, int count) throws IOException {
        try {
            int result = super.read(buffer, offset, count);
            // super.read returns -1 at end of stream and 0 for a zero count, and neither changes
            // the count.
            if (result > 0) {
                int state = mode + 43;
                cursor = state % 128;
                if (state % 2 != 0) {
                    bytesRead = bytesRead & result;
                } else {
                    // Reads that return 1024, 1024 and 500 add up to a count of 2548.
                    bytesRead = bytesRead + result;
                }
            }
            // A second parity check decides whether the reflective call runs before result is
            // returned.
            int state = mode + 119;
            cursor = state % 128;
            if (state % 2 != 0) {
                try {
                    ((Integer) Object.class.getMethod(decodeLiteral((byte) 0, 0, 0), (Class<?>[]) null)
                            .invoke(null, (Object[]) null)).intValue();
                    return result;
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Installs the table that decodeLiteral reads and records initialSeed.
     */
    private static void initLiterals() {
        byte[] table = {};
        literalTable = table;
        initialSeed = 129;
    }

    /**
     * Fills a byte array of length 8 - 4c: eight bytes when c is 0 and four when c is 1. Each byte
     * comes from a running value that subtracts one table entry and adds 3 at each step. new
     * String(bytes, 0) treats each byte as the low eight bits of a character whose high byte is
     * zero.
     */
    private static String decodeLiteral(byte a, int b, int c) {
        int start = 104 - (b * 2);
        int acc = 4 - (a * 2);
        int tail = c * 4;
        byte[] b2 = literalTable;
        byte[] b3 = new byte[8 - tail];
        int k = 7 - tail;

        decode: {
            int delta;
            int j;
            int m;
            // With no table, the first byte is not written separately; the loop starts from start
            // as delta.
            if (b2 == null) {
                delta = start;
                j = 0;
                m = acc;
            } else {
                j = 0;
                b3[j] = (byte) start;
                if (j == k) {
                    break decode;
                }
                j++;
                delta = b2[acc];
                m = acc;
                acc = start;
            }
            while (true) {
                m++;
                acc = acc + -delta + 3;
                b3[j] = (byte) acc;
                if (j == k) {
                    break;
                }
                j++;
                delta = b2[m];
            }
        }
        return new String(b3, 0);
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original object is thrown unchanged. The
        // RuntimeException return type lets callers write throw rethrow(t) so the compiler sees
        // that the path ends.
        throw (T) thrown;
    }
}
