/*
 * Karatsuba multiply and square of 384-bit values held as twelve 32-bit words, least significant
 * first, splitting each operand into six-word halves for Nat192 and writing the 24-word result
 * into z.
 */
package util.a.y.field2;

import org.bouncycastle.math.raw.Nat;
import org.bouncycastle.math.raw.Nat192;

abstract public class Field192 {

	// Karatsuba: both half products, then the middle term from the half differences
	public static void multiply(int[] x, int[] y, int[] z) {

		Nat192.mul(x, y, z);
		Nat192.mul(x, 6, y, 6, z, 12);

		// Adds both half products over words 6 to 17, collecting their carries in u.
		int c18 = Nat192.addToEachOther(z, 6, z, 12);
		int c12 = c18 + Nat192.addTo(z, 0, z, 6, 0);
		int u = c18 + Nat192.addTo(z, 18, z, 12, c12);

		int[] dx = Nat192.create();
		int[] dy = Nat192.create();

		boolean ua = Nat192.diff(x, 6, x, 0, dx, 0);
		boolean ub = Nat192.diff(y, 6, y, 0, dy, 0);
		int[] tp = Nat192.createExt();
		Nat192.mul(dx, dy, tp);
		// diff stores |high - low| and whether high >= low; differing signs make the true product
		// negative, so its magnitude is added, otherwise subtracted.
		if (ua != ub) {
			u += Nat.addTo(12, tp, 0, z, 6);
		} else {
			u += Nat.subFrom(12, tp, 0, z, 6);
		}

		// Propagates the accumulated carry word u from word 18 up to word 23.
		Nat.addWordAt(24, u, z, 18);
	}

	public static void square(int[] x, int[] z) {

		Nat192.square(x, z);
		Nat192.square(x, 6, z, 12);

		int c18 = Nat192.addToEachOther(z, 6, z, 12);
		int c12 = c18 + Nat192.addTo(z, 0, z, 6, 0);
		int u = c18 + Nat192.addTo(z, 18, z, 12, c12);

		int[] dx = Nat192.create();
		Nat192.diff(x, 6, x, 0, dx, 0);

		int[] tt = Nat192.createExt();
		Nat192.square(dx, tt);

		// With one operand the squared difference is never negative, so it is always subtracted.
		u += Nat.subFrom(12, tt, 0, z, 6);

		Nat.addWordAt(24, u, z, 18);
	}
}
