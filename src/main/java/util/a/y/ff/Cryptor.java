/*
 * Wraps Bouncy Castle primitives: a fresh HMAC over SHA-256, a one-shot HMAC-SHA256 of a salt
 * under a key, and a SHA-1 digest. Argument checks throw IllegalArgumentException with messages
 * rebuilt by decodeText from the static key tables, salt, keyA and keyB.
 */
package util.a.y.ff;

import org.bouncycastle.crypto.params.KeyParameter;

public final class Cryptor {

	private static short[] shortKeys = null;

	private static byte[] byteKeys = new byte[] { };

	private static int salt = 31;

	private static int keyA = -2103441405;

	private static int keyB = -438752751;

	/**
	 * Returns the MAC uninitialized; the caller must call init with a key before update or
	 * doFinal.
	 */
	public static org.bouncycastle.crypto.macs.HMac newCipher() {

		org.bouncycastle.crypto.macs.HMac hm = new org.bouncycastle.crypto.macs.HMac(new org.bouncycastle.crypto.digests.SHA256Digest());

		return hm;
	}

	/**
	 * Here salt is the parameter, shadowing the static field; key and salt must both be non-null
	 * and non-empty.
	 */
	public static byte[] encrypt(byte[] key, byte[] salt) {

		if (key == null || key.length == 0) {
			throw new IllegalArgumentException(
					decodeText(-32, 2103441405, (byte) 0, (short) 119, 438752824).intern());
		} else if (salt == null || salt.length == 0) {
			throw new IllegalArgumentException(
					decodeText(-32, 2103441416, (byte) 0, (short) 116, 438752824).intern());
		}
		KeyParameter keyParam = new KeyParameter(key, 0, key.length);

		org.bouncycastle.crypto.digests.SHA256Digest bh = new org.bouncycastle.crypto.digests.SHA256Digest();
		org.bouncycastle.crypto.macs.HMac hm = new org.bouncycastle.crypto.macs.HMac(bh);

		hm.init(keyParam);

		hm.update(salt, 0, salt.length);

		// Sized from the SHA-256 digest, 32 bytes, which is also the HMAC output length.
		byte[] mac = new byte[bh.getDigestSize()];
		hm.doFinal(mac, 0);
		return mac;
	}

	public static byte[] hash(byte[] source) {
		if (source == null) {
			throw new IllegalArgumentException(
					decodeText(-32, 2103441428, (byte) 0, (short) 5, 438752819).intern());
		}

		// SHA-1 gives a 20-byte digest; an empty source is hashed normally, and only null is
		// rejected.
		org.bouncycastle.crypto.digests.SHA1Digest md = new org.bouncycastle.crypto.digests.SHA1Digest();

		md.update(source, 0, source.length);

		byte[] digest = new byte[md.getDigestSize()];

		md.doFinal(digest, 0);
		return digest;
	}

	// Rebuilds a string from the key tables; each char is derived from the previous one
	private static String decodeText(int xorKey, int saltModifier, byte input, short shiftStartByte,
			int operandOffset) {
		StringBuilder output = new StringBuilder();
		// The count is xorKey plus the static salt.
		int charsCount = xorKey + salt;
		int lengthFlag = (charsCount == -1) ? 1 : 0;

		// a count of -1 means the length is stored in the key table
		if (lengthFlag == 1) {
			if (byteKeys != null) {
				// byteKeys wins whenever it is non-null; the cast back to byte or short wraps the
				// sum.
				charsCount = (byte) (byteKeys[saltModifier + keyA] + salt);
			} else {
				charsCount = (short) (shortKeys[saltModifier + keyA] + salt);
			}
		}

		if (charsCount > 0) {
			// Reads run backward from the string's last table entry via i--, ending just above the
			// length entry when lengthFlag is 1.
			int i = saltModifier + charsCount - 2 + keyA + lengthFlag;
			// The first char comes straight from operandOffset plus keyB; each later char adds (c
			// ^ input) to the one before, and a count of zero or less yields an empty string.
			char tmp = (char) (operandOffset + keyB);
			output.append(tmp);
			int j = 1;

			while (j < charsCount) {
				short c;
				if (byteKeys != null) {
					c = (byte) (byteKeys[i--] + shiftStartByte);
				} else {
					c = (short) (shortKeys[i--] + shiftStartByte);
				}
				tmp = (char) (tmp + (c ^ input));
				output.append(tmp);
				j++;
			}

		}
		return output.toString();
	}
}
