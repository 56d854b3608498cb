package util.a.y.field2;

import util.a.y.field2.b;
import util.a.y.field2.f;

abstract public class Field256 {
	// Karatsuba: both half products, then the middle term from the half differences
	public static void multiply(int[] x, int[] y, int[] z) {

		f.ˊ(x, y, z);
		f.ˏ(x, 8, y, 8, z, 16);

		int c24 = f.ˊ(z, 8, z, 16);
		int c16 = c24 + f.ॱ(z, 0, z, 8, 0);
		int u = c24 + f.ॱ(z, 24, z, 16, c16);

		int[] dx = f.ˏ();
		int[] dy = f.ˏ();

		int ua = f.ˊ(x, 8, x, 0, dx, 0);
		int ub = f.ˊ(y, 8, y, 0, dy, 0);
		int[] tp = f.ˎ();
		f.ˊ(dx, dy, tp);
		if (ua != ub) {
			u += b.ˋ(16, tp, 0, z, 8);
		} else {
			u += b.ॱ(16, tp, 0, z, 8);
		}

		b.ˎ(32, u, z, 24);
	}

	public static void square(int[] x, int[] z) {
		f.ˏ(x, z);
		f.ˏ(x, 8, z, 16);

		int c24 = f.ˊ(z, 8, z, 16);
		int c16 = c24 + f.ॱ(z, 0, z, 8, 0);
		int u = c24 + f.ॱ(z, 24, z, 16, c16);

		int[] dx = f.ˏ();
		f.ˊ(x, 8, x, 0, dx, 0);

		int[] tt = f.ˎ();
		f.ˏ(dx, tt);

		u += b.ॱ(16, tt, 0, z, 8);

		b.ˎ(32, u, z, 24);
	}
}
