/*
 * Helpers for 320-bit unsigned values stored as five 64-bit longs, least significant word first:
 * BigInteger conversion both ways, zero and one tests, equality, and allocation of single and
 * double-width arrays.
 */
package util.a.y.field2;

import java.math.BigInteger;

abstract public class Field320 {

	public static boolean isZero(long[] array) {
		for (int i = 0; i < 5; i++) {
			if (array[i] != 0) {
				return false;
			}
		}
		return true;
	}

	public static long[] createWide() {
		return new long[10];
	}

	public static boolean arrayEquals(long[] a, long[] b) {
		// Starts at index 4, the top word, and compares down to 0.
		for (int i = (6 - 2); i >= 0; i--) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}

	public static long[] create() {
		return new long[5];
	}

	public static long[] fromBigInteger(BigInteger $x) {
		if ($x.signum() < 0 || $x.bitLength() > 320) {
			throw new IllegalArgumentException();
		}

		long[] z = create();

		int i = 0;
		// Each pass takes the low 64 bits; e.g. 2^64 + 5 gives z[0] = 5, z[1] = 1.
		while ($x.signum() != 0) {
			z[i++] = $x.longValue();
			$x = $x.shiftRight(64);
		}

		return z;
	}

	public static boolean isOne(long[] array) {
		if (array[0] != 1) {
			return false;
		}
		for (int i = 1; i < 5; i++) {
			if (array[i] != 0) {
				return false;
			}
		}
		return true;
	}

	public static BigInteger toBigInteger(long[] x) {
		byte[] bs = new byte[8 * 5];
		for (int i = 0; i < 5; ++i) {
			long x_i = x[i];
			if (x_i != 0) {
				// Word i goes to byte offset (4 - i) * 8, so z[4] lands first as the big-endian
				// top; zero words are skipped because bs starts zeroed.
				org.bouncycastle.util.Pack.longToBigEndian(x_i, bs, (5 - 1 - i) << 3);
			}
		}
		return new BigInteger(1, bs);
	}

}
