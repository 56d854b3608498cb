/*
 * Runs AES in CBC mode through Bouncy Castle with a caller-supplied key, IV and data, behind a
 * lazily created singleton. The public decrypt methods delegate to crypt, which checks its inputs,
 * runs the cipher and returns the raw output buffer; its error texts come from generateToken. The
 * static counters stateA and stateB are written by each method except the constructor, and several
 * branches depend on their parity.
 */
package util.a.y.ff;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.KeyParameter;

public final class AesCipher {
	/**
	 * Every write to stateA and stateB reduces the value modulo 128, so both stay within 0 to 127.
	 */
	private static int stateA;
	private static int stateB = 1;
	/**
	 * Subtracted from each character in one branch of generateToken and used as a shift distance
	 * in the other; a shift on a promoted char uses only the low five bits, so 67 shifts by 3.
	 */
	private static int charShift = 67;

	// Decodes an obfuscated message string.
	private static String generateToken(int offset, boolean reverse, int length,
			int rotation, String tokenName) {
		char[] ch = null;
		int state = (stateA + 123) % 128;
		stateB = state;
		if (tokenName != null) {
			state += 123;
			stateA = state % 128;
			if (state % 2 != 0) {
				tokenName.toCharArray();
				throw null;
			}
			ch = tokenName.toCharArray();
		}

		char[] decoded = new char[length];
		int j = 0;
		while (j < length) {
			int loopState = stateA + 97;
			stateB = loopState % 128;
			if (loopState % 2 == 0) {
				decoded[j] = (char) (offset - ch[j]);
				decoded[j] = (char) (decoded[j] << charShift);
				j += 83;
			} else {
				decoded[j] = (char) (ch[j] + offset);
				decoded[j] = (char) (decoded[j] - charShift);
				j++;
			}
		}
		if (rotation > 0) {
			stateA = (stateB + 81) % 128;
			char[] copy = new char[length];
			System.arraycopy(decoded, 0, copy, 0, length);
			// The first rotation characters go to the tail and the rest move to the front, so
			// rotation must not exceed length.
			System.arraycopy(copy, 0, decoded, length - rotation, rotation);
			System.arraycopy(copy, rotation, decoded, 0, length - rotation);
		}

		if (reverse) {
			char[] reversed = new char[length];
			int k = 0;
			while (k < length) {
				stateA = (stateB + 55) % 128;
				reversed[k] = decoded[length - k - 1];
				k++;
			}
			decoded = reversed;
		}
		return new String(decoded);
	}

	private static AesCipher INSTANCE;

	private AesCipher() {

	}

	/**
	 * Synchronized so that concurrent first calls create only one instance; every later call
	 * returns that same object.
	 */
	public static synchronized AesCipher getInstance() {
		stateB = ((stateA + 83) % 128);
		if (INSTANCE == null) {
			INSTANCE = new AesCipher();
			stateB = ((stateA + 105) % 128);
		}
		return INSTANCE;
	}

	/**
	 * The decrypt flag selects decryption when true and encryption when false, and the buffer
	 * sized by getOutputSize is returned as filled.
	 */
	private byte[] crypt(byte[] key, byte[] data, byte[] iv,
			boolean decrypt) throws ProcessingException {
		int entryState = stateB + 63;
		int state = entryState % 128;
		stateA = state;
		if (entryState % 2 != 0) {
			throw null;
		}

		// A null or empty key and null or empty data all fall through to the final
		// IllegalArgumentException.
		if (key != null && key.length != 0 && data != null) {
			state += 125;
			int lengthState = state % 128;
			stateB = lengthState;
			if (state % 2 == 0) {
				throw null;
			}
			if (data.length != 0) {
				// A 16-byte key skips these checks; any other length is compared against values
				// chosen by counter parity before it reaches the cipher.
				if (key.length != 16) {
					// keyState equals lengthState + 31, since twice (a | b) minus (a ^ b) is a +
					// b.
					int keyState = ((lengthState | 0x1f) << 1) - (lengthState ^ 0x1f);
					int next = keyState % 128;
					stateA = next;
					if (keyState % 2 != 0 ? key.length != 121 : key.length != 24) {
						next += 115;
						stateB = next % 128;
						if (next % 2 == 0 ? key.length != 121 : key.length != 32) {
							throw new IllegalArgumentException(generateToken(144,
									false, 42, 18, "").intern());
						}
					}
				}

				if (iv == null) {
					throw new IllegalArgumentException(generateToken(155,
							true, 16, 15, "").intern());
				}

				// The IV must equal the 16-byte AES block that CBC chains from.
				if (iv.length != 16) {
					throw new IllegalArgumentException(generateToken(149,
							false, 23, 23, "").intern());
				}

				byte[] out;
				try {
					// No padding is set, so data must be a whole number of 16-byte blocks; Bouncy
					// Castle reports a partial block with an unchecked exception, which the
					// CryptoException handler does not wrap.
					BufferedBlockCipher c = new BufferedBlockCipher(
							new CBCBlockCipher(new AESEngine()));
					c.init(decrypt, new ParametersWithIV(new KeyParameter(
							key), iv));
					out = new byte[c.getOutputSize(data.length)];
					int l = c.processBytes(data, 0, data.length, out, 0);
					// doFinal writes after the l bytes that processBytes already placed in out.
					c.doFinal(out, l);
				} catch (CryptoException e) {
					throw new ProcessingException(generateToken(165,
							true, 19, 17, "").intern(), e);
				}

				int current = stateB;
				// (current & 3) + (current | 3) equals current + 3.
				int exitState = (stateA = ((current & 3) + (current | 3)) % 128) + 91;
				stateB = exitState % 128;
				if (exitState % 2 == 0) {
					throw null;
				}
				return out;
			}
		}
		throw new IllegalArgumentException(generateToken(157,
				false, 40, 5, "").intern());
	}

	/**
	 * Decrypts symmetrically encrypted data.
	 * 
	 * @param key to be used for decryption
	 * @param data to decrypt
	 * @param iv IV to be used for decryption
	 * 
	 * @return decrypted data
	 * @throws ProcessingException if the cipher fails
	 */
	public byte[] decrypt(byte[] key, byte[] data, byte[] iv)
			throws ProcessingException {
		stateA = (stateB + 23) % 128;
		byte[] decrypt = crypt(key, data, iv, true);

		int current = stateB;
		// exitState equals current + 89 by the same identity used in crypt.
		int exitState = ((current | 0x59) << 1) - (current ^ 0x59);
		stateA = exitState % 128;
		if (exitState % 2 != 0) {
			throw null;
		}
		return decrypt;

	}

	/**
	 * Returns AES block size in bytes.
	 */
	public int getBlockSize() {
		int current = stateA;
		// Sets stateB to (stateA + 9) mod 128, because (x ^ 9) plus twice (x & 9) is x + 9; the
		// returned size is always 16.
		stateB = (((current ^ 9) + ((current & 9) << 1)) % 128);
		return 16;
	}

	public byte[] decryptFlagged(byte[] key, byte[] data, byte[] iv)
			throws ProcessingException {
		// The direction follows the parity of stateB + 75: odd decrypts, even encrypts. Example:
		// stateB 0 gives 75, which is odd, so the call decrypts.
		int state = stateB + 75;
		stateA = state % 128;
		return crypt(key, data, iv, state % 2 != 0);
	}

}
