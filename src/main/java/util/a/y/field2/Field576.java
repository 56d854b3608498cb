/*
 * Helpers for 576-bit unsigned values stored as nine 64-bit longs, least significant word first:
 * BigInteger conversion both ways, zero and one tests, equality, and allocation of single and
 * double-width arrays.
 */
package util.a.y.field2;

import java.math.BigInteger;

abstract public class Field576 {

	public static long[] createWide() {
		return new long[2 * 9];
	}

	public static long[] fromBigInteger(BigInteger $x) {
		if ($x.signum() < 0 || $x.bitLength() > 576) {
			throw new IllegalArgumentException();
		}

		long[] z = create();

		int i = 0;
		// The bitLength bound keeps this within nine passes; each stores the low 64 bits, so 2^64
		// + 5 gives z[0] = 5, z[1] = 1.
		while ($x.signum() != 0) {
			z[i++] = $x.longValue();
			$x = $x.shiftRight(64);
		}

		return z;
	}

	public static long[] create() {
		return new long[9];
	}

	public static boolean arrayEquals(long[] a, long[] b) {
		for (int i = (9 - 1); i >= 0; i--) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}

	public static BigInteger toBigInteger(long[] x) {
		byte[] bs = new byte[8 * 9];
		for (int i = 0; i < 9; ++i) {
			long x_i = x[i];
			if (x_i != 0) {
				// Word i lands at byte offset (8 - i) * 8, putting z[8] first as the big-endian
				// top; zero words are skipped since bs starts zeroed.
				org.bouncycastle.util.Pack.longToBigEndian(x_i, bs, (9 - 1 - i) << 3);
			}
		}
		return new BigInteger(1, bs);
	}

	public static boolean isOne(long[] x) {
		if (x[0] != 1) {
			return false;
		}
		for (int i = 1; i < 9; ++i) {
			if (x[i] != 0) {
				return false;
			}
		}
		return true;
	}

	public static boolean isZero(long[] array) {
		for (int i = 0; i < 9; i++) {
			if (array[i] != 0) {
				return false;
			}
		}
		return true;
	}

}
