/*
 * Karatsuba multiply and square of 512-bit values held as sixteen 32-bit words, least significant
 * first, splitting each operand into eight-word halves for Nat256 and writing the 32-word result
 * into z.
 */
package util.a.y.field2;

import org.bouncycastle.math.raw.Nat;
import org.bouncycastle.math.raw.Nat256;

abstract public class Field256 {
	// Karatsuba: both half products, then the middle term from the half differences
	public static void multiply(int[] x, int[] y, int[] z) {

		Nat256.mul(x, y, z);
		Nat256.mul(x, 8, y, 8, z, 16);

		// Adds both half products over words 8 to 23, collecting their carries in u.
		int c24 = Nat256.addToEachOther(z, 8, z, 16);
		int c16 = c24 + Nat256.addTo(z, 0, z, 8, 0);
		int u = c24 + Nat256.addTo(z, 24, z, 16, c16);

		int[] dx = Nat256.create();
		int[] dy = Nat256.create();

		boolean ua = Nat256.diff(x, 8, x, 0, dx, 0);
		boolean ub = Nat256.diff(y, 8, y, 0, dy, 0);
		int[] tp = Nat256.createExt();
		Nat256.mul(dx, dy, tp);
		// diff stores |high - low| and whether high >= low; differing signs make the true product
		// negative, so its magnitude is added, otherwise subtracted.
		if (ua != ub) {
			u += Nat.addTo(16, tp, 0, z, 8);
		} else {
			u += Nat.subFrom(16, tp, 0, z, 8);
		}

		// Propagates the accumulated carry word u from word 24 up to word 31.
		Nat.addWordAt(32, u, z, 24);
	}

	public static void square(int[] x, int[] z) {
		Nat256.square(x, z);
		Nat256.square(x, 8, z, 16);

		int c24 = Nat256.addToEachOther(z, 8, z, 16);
		int c16 = c24 + Nat256.addTo(z, 0, z, 8, 0);
		int u = c24 + Nat256.addTo(z, 24, z, 16, c16);

		int[] dx = Nat256.create();
		Nat256.diff(x, 8, x, 0, dx, 0);

		int[] tt = Nat256.createExt();
		Nat256.square(dx, tt);

		// A single operand's squared difference is never negative, so it is always subtracted.
		u += Nat.subFrom(16, tt, 0, z, 8);

		Nat.addWordAt(32, u, z, 24);
	}
}
