/*
 * Computes an HMAC-SHA256 tag of a message under a byte-array key using Bouncy Castle, returning
 * the raw 32-byte result. A null or empty key, or a null or empty message, ends in
 * IllegalArgumentException, whose text decodeString rebuilds from the whiteNoise table.
 */
package util.codec2;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

public final class Hmac {

    public static byte[] compute(final byte[] codeName, final byte[] bytes)
            throws NoSuchAlgorithmException, InvalidKeyException {
        int current = state3;
        state2 = ((current ^ 0x67) + ((current & 0x67) << 1)) % 128;

        if (codeName != null) {
            final int step = (current & 0x3b) + (current | 0x3b);
            state2 = step % 128;
            final boolean keyEmpty;
            if (step % 2 != 0) {
                final int length = codeName.length;
                int unused = 68 / 0;
                keyEmpty = length == 0;
            } else {
                keyEmpty = codeName.length == 0;
            }

            if (!keyEmpty) {
                if (bytes != null) {
                    current += 121;
                    state2 = current % 128;
                    if (bytes.length != 0) {
                        final Digest digest = new SHA256Digest();
                        final HMac hmac = new HMac(digest);
                        // The whole key array is used as the MAC key, starting at offset 0.
                        hmac.init(new KeyParameter(codeName, 0, codeName.length));
                        hmac.update(bytes, 0, bytes.length);
                        // Sized by the digest, 32 bytes for SHA-256, which doFinal fills from
                        // index 0.
                        final byte[] toReturn = new byte[digest.getDigestSize()];
                        hmac.doFinal(toReturn, 0);
                        final int last = state2;
                        state3 = (((last | 0x11) << 1) - (last ^ 0x11)) % 128;
                        return toReturn;
                    }
                }
                // Reached when the key is non-empty but the message is null or empty; uses table
                // slice 11..22.
                throw new IllegalArgumentException(decodeString((char) 0, 11, 12).intern());
            }
        }
        // Reached for a null or empty key; uses table slice 0..10.
        throw new IllegalArgumentException(decodeString((char) 0, 0, 11).intern());
    }

	private static String decodeString(final char salt, final int offset,
			final int length) {
		final char[] toReturn = new char[length];
		
		state3 = (state2 + 15) % 128;
		
		for (int i = 0; i < length; ++i) {
			state3 = (state2 + 113) % 128;
		    // Each char is the table entry XOR i times xor XOR salt. The long product wraps on
		    // overflow and the cast keeps its low 16 bits, so with salt 0 the first char is the
		    // table entry itself.
		    toReturn[i] = (char) (whiteNoise[offset + i] ^ i * xor ^ salt);
		}
		return new String(toReturn);
	}

	private static int state2;
	private static int state3 = 1;
	private static char[] whiteNoise = {};
	private static long xor = 2027472941459654371L;
}
