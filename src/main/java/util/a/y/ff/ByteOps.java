/*
 * Byte-array helpers for overwriting, testing for all-zero content and combining two arrays
 * bytewise; xor rejects bad input with messages rebuilt by decodeString from the fixed longKey.
 */
package util.a.y.ff;

import util.a.y.arith.CharPermutation;

public final class ByteOps {

	private static long longKey = -3104558066618457382L;

	/**
	 * A null array is ignored; otherwise every byte becomes 0xFF.
	 */
	public static void wipe(byte[] data) {
		if (data == null) {
			return;
		}

		for (int i = 0; i < data.length; i += 1) {
			data[i] = (byte) 0xFF;
		}
	}

	/**
	 * Null, empty and all-zero arrays all count as zero, so callers treat them alike.
	 */
	public static boolean isAllZero(byte[] data) {
		return (data == null || data.length == 0 || !hasNonZero(data));
	}

	private static boolean hasNonZero(byte[] data) {
		boolean hasNonZero = false;
		for (byte item : data) {
			if (item != 0x00) {
				hasNonZero = true;
				break;
			}
		}
		return hasNonZero;
	}

	// Undoes the char permutation, then unmasks every char after the first four
	private static String decodeString(String str) {
		char[] tmp = (str == null ? null : str.toCharArray());
		char[] t = CharPermutation.permute(longKey, tmp);
		for (int i = 4; i < t.length; i++)
			t[i] ^= t[i % 4] ^ (i - 4) * longKey;
		String res = new String(t, 4, t.length - 4);
		return res;
	}

	public static byte[] xor(byte[] x, byte[] y) throws IllegalArgumentException {
		// Checked before the length test, so a null operand never reaches x.length.
		if (isAllZero(x) || isAllZero(y)) {
			throw new IllegalArgumentException(decodeString("").intern());
		} else if (x.length != y.length) {
			throw new IllegalArgumentException(decodeString("").intern());
		}
		byte[] res = new byte[x.length];
		for (int i = 0; i < res.length; i++)
			res[i] = (byte) ((x[i] | y[i]) & ~(x[i] & y[i]));
		return res;
	}

}
