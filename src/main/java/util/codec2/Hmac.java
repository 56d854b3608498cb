package util.codec2;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import util.a.y.eh.h;
import util.a.y.ej.c;
import util.a.y.ek.d;
import util.a.y.er.s;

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
                        final h digest = new c();
                        final d hmac = new d(digest);
                        hmac.ˏ(new s(codeName, 0, codeName.length));
                        hmac.ॱ(bytes, 0, bytes.length);
                        final byte[] toReturn = new byte[digest.ˎ()];
                        hmac.ˎ(toReturn, 0);
                        final int last = state2;
                        state3 = (((last | 0x11) << 1) - (last ^ 0x11)) % 128;
                        return toReturn;
                    }
                }
                throw new IllegalArgumentException(decodeString((char) 0, 11, 12).intern());
            }
        }
        throw new IllegalArgumentException(decodeString((char) 0, 0, 11).intern());
    }

	private static String decodeString(final char salt, final int offset,
			final int length) {
		final char[] toReturn = new char[length];
		
		state3 = (state2 + 15) % 128;
		
		for (int i = 0; i < length; ++i) {
			state3 = (state2 + 113) % 128;
		    toReturn[i] = (char) (whiteNoise[offset + i] ^ i * xor ^ salt);
		}
		return new String(toReturn);
	}

	private static int state2;
	private static int state3 = 1;
	private static char[] whiteNoise = {};
	private static long xor = 2027472941459654371L;
}
