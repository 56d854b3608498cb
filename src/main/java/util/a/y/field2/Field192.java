package util.a.y.field2;

import util.a.y.field2.b;
import util.a.y.field2.h;

abstract public class Field192 {

	// Karatsuba: both half products, then the middle term from the half differences
	public static void multiply(int[] x, int[] y, int[] z) {

		h.ˏ(x, y, z);
		h.ˊ(x, 6, y, 6, z, 12);

		int c18 = h.ˊ(z, 6, z, 12);
		int c12 = c18 + h.ˊ(z, 0, z, 6, 0);
		int u = c18 + h.ˊ(z, 18, z, 12, c12);

		int[] dx = h.ˎ();
		int[] dy = h.ˎ();

		int ua = h.ˋ(x, 6, x, 0, dx, 0);
		int ub = h.ˋ(y, 6, y, 0, dy, 0);
		int[] tp = h.ˊ();
		h.ˏ(dx, dy, tp);
		if (ua != ub) {
			u += b.ˋ(12, tp, 0, z, 6);
		} else {
			u += b.ॱ(12, tp, 0, z, 6);
		}

		b.ˎ(24, u, z, 18);
	}

	public static void square(int[] x, int[] z) {

		h.ॱ(x, z);
		h.ˎ(x, 6, z, 12);

		int c18 = h.ˊ(z, 6, z, 12);
		int c12 = c18 + h.ˊ(z, 0, z, 6, 0);
		int u = c18 + h.ˊ(z, 18, z, 12, c12);

		int[] dx = h.ˎ();
		h.ˋ(x, 6, x, 0, dx, 0);

		int[] tt = h.ˊ();
		h.ॱ(dx, tt);

		u += b.ॱ(12, tt, 0, z, 6);

		b.ˎ(24, u, z, 18);
	}
}
