/*
 * Derives byteLen bytes of key material from a key and a value by joining HMAC blocks, each taken
 * over a 4-byte counter followed by the value. transform checks its inputs, then calls computeMac
 * once per 32-byte block with counters starting at 1, copying each MAC into the output and cutting
 * the last one short. computeMac turns the counter into bytes through toBytes before feeding the
 * MAC. The static cursor and offset fields are updated as (x + k) % 128, so they stay in 0..127
 * and are shared by every instance and thread.
 */
package util.auth.ops;

import util.a.y.payload.ByteBlock;
import util.security.token.crypto.HashDigest;
import util.security.token.crypto.HmacCalculator;
import util.error2.CodedException;

/**
 * Expands a key into output built from HMAC(key, counter || value) blocks of 32 bytes.
 */
class MacKeyDeriver implements BlockCipher {
    /**
     * Updated in transform, toBytes and decodeChars; the parity of sums built from it picks
     * between branches.
     */
    private static int cursor;
    private static int offset = 1;
    private static char[] chars = {};

    public MacKeyDeriver() {
    }

    private byte[] toBytes(int i) {
        int step = cursor + 77;
        int next = step % 128;
        offset = next;
        byte[] buffer;
        if (step % 2 == 0) {
            buffer = new byte[4];
            buffer[0] = (byte) (i - 8);
            buffer[1] = (byte) (i + 15);
            buffer[3] = (byte) (i + 93);
            buffer[2] = (byte) i;
        } else {
            // Big-endian layout, most significant byte first: for i = 258 the result is {0, 0, 1,
            // 2}.
            buffer = new byte[]{(byte) (i >> 24),
                    (byte) (i >> 16), (byte) (i >> 8), (byte) i};
        }
        next += 85;
        cursor = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return buffer;
    }

    /**
     * A null key, a key shorter than 16 bytes, and a null or empty value all end in a
     * CodedException with code 2; otherwise the result is exactly byteLen bytes long. The HMAC
     * output must be at least 32 bytes, since each block copies up to 32 bytes from it.
     */
    @Override
    public byte[] transform(byte[] key, byte[] value, int byteLen) throws CodedException {
        int base = cursor;
        int step = base + 29;
        offset = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        if (key != null && key.length >= 16) {
            int state = (base + 11) % 128;
            offset = state;
            if (value != null) {
                cursor = (state + 61) % 128;
                if (value.length >= 1) {
                    int check = state + 117;
                    cursor = check % 128;
                    if (check % 2 != 0 ? byteLen >= 0 : byteLen >= 1) {
                        // Blocks needed, rounded up: byteLen 70 gives ceil(2.1875) = 3 blocks.
                        int numBlocks = (int) Math.ceil(byteLen / 32.0);
                        // Bytes taken from the last block: for byteLen 70 this is 70 - 2 * 32 = 6,
                        // and when byteLen is a multiple of 32, such as 64, it is a full 32.
                        int remainder = byteLen + (-((numBlocks - 1) * 32));
                        byte[] buffer = new byte[byteLen];
                        offset = (cursor + 87) % 128;
                        short u = 0;
                        while (u < numBlocks) {
                            offset = (cursor + 103) % 128;
                            // Counters are one-based, so the first block is the MAC over counter 1
                            // and the value, and no two blocks share a counter.
                            byte[] mAc = computeMac(key, value, (short) (u + 1));
                            int start = u * 32;
                            int length;
                            if (u == numBlocks - 1) {
                                int current = offset;
                                int last = current + 117;
                                cursor = last % 128;
                                if (last % 2 != 0) {
                                    throw null;
                                }
                                cursor = (current + 51) % 128;
                                length = remainder;
                            } else {
                                cursor = (offset + 3) % 128;
                                length = 32;
                            }
                            System.arraycopy(mAc, 0, buffer, start, length);
                            u = (short) (u + 1);
                            cursor = (offset + 25) % 128;
                        }
                        offset = (cursor + 75) % 128;
                        return buffer;
                    }
                }
            }
        }
        // Reached by every input that fails a check above; the message comes from decodeChars and
        // is interned.
        throw new CodedException(2, decodeChars(new int[]{}, true, null).intern());
    }

    /**
     * A fresh HmacCalculator per call keeps MAC state from carrying between blocks; init with the
     * key must come before the updates, and the counter bytes go in ahead of all of data, so
     * reordering them changes every derived block.
     */
    public byte[] computeMac(byte[] key, byte[] data, int i) {
        HmacCalculator mac = new HmacCalculator(new HashDigest());
        byte[] buffer = new byte[mac.getMacSize()];
        byte[] iBytes = toBytes(i);
        mac.init(new ByteBlock(key));
        mac.update(iBytes, 0, 4);
        mac.update(data, 0, data.length);
        mac.doFinal(buffer, 0);
        offset = (cursor + 55) % 128;
        return buffer;
    }


    /**
     * Builds a string from a slice of chars whose offset, length, delta and rotation come from
     * charMap. When literal is given, its bytes act as flags that rebuild each char as twice the
     * stored char plus the flag minus the previous result; the slice is then rotated, optionally
     * reversed and lowered by delta.
     */
    private static String decodeChars(int[] charMap, boolean rev, String literal) {
        try {
            byte[] refs = null;
            int step = (offset + 73) % 128;
            cursor = step;
            if (literal != null) {
                step += 25;
                offset = step % 128;
                if (step % 2 == 0) {
                    literal.getBytes("ISO-8859-1");
                    throw null;
                }
                refs = literal.getBytes("ISO-8859-1");
            }
            int pos = 0;
            int ofs = charMap[0];
            int len = charMap[1];
            int delta = charMap[2];
            int rot = charMap[3];
            char[] source = chars;
            char[] buffer = new char[len];
            System.arraycopy(source, ofs, buffer, 0, len);
            if (refs != null) {
                cursor = (offset + 27) % 128;
                char[] decoded = new char[len];
                char last = 0;
                for (int k = 0; k < len; k++) {
                    int next = (cursor + 85) % 128;
                    offset = next;
                    if (refs[k] == 1) {
                        decoded[k] = (char) ((buffer[k] << 1) + 1 - last);
                    } else {
                        decoded[k] = (char) ((buffer[k] << 1) - last);
                        next += 57;
                        cursor = next % 128;
                    }
                    last = decoded[k];
                }
                buffer = decoded;
            }

            if (rot > 0) {
                int shift = offset + 77;
                cursor = shift % 128;
                if (shift % 2 != 0) {
                    char[] decoded = new char[len];
                    System.arraycopy(buffer, 1, decoded, 1, len);
                    System.arraycopy(decoded, 0, buffer, len - rot, rot);
                    System.arraycopy(decoded, rot, buffer, 1, len / rot);
                } else {
                    char[] decoded = new char[len];
                    System.arraycopy(buffer, 0, decoded, 0, len);
                    // Left rotation by rot: with len 5 and rot 2, "abcde" becomes "cdeab".
                    System.arraycopy(decoded, 0, buffer, len - rot, rot);
                    System.arraycopy(decoded, rot, buffer, 0, len - rot);
                }
            }
            if (rev) {
                char[] decoded = new char[len];
                for (int k = 0; k < len; k++) {
                    decoded[k] = buffer[len - k - 1];
                }
                buffer = decoded;
            }

            if (delta > 0) {
                for (; pos < len; pos++) {
                    cursor = (offset + 15) % 128;
                    buffer[pos] -= charMap[2];
                }
            }
            return new String(buffer);
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Throws any Throwable, checked or not, without declaring it: the cast to T is erased, and the
     * return type lets callers write throw rethrowUnchecked(t) so the compiler sees the method end
     * there.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
