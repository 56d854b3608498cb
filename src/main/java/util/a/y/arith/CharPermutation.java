package util.a.y.arith;

public class CharPermutation {
	// Up to four chars picked by the bits of p go in front, the rest follow from index 4
	public static char[] permute(long p, char[] source) {
		char[] c1 = new char[source.length];
		int i1 = 0;
		int i2 = 4;
		for (int n = 0; n < source.length; n++) {
			if (((p >>> n) & 0x1L) == 1L && i1 < 4 || i2 >= c1.length) {
				c1[i1] = source[n];
				++i1;
			} else {
				c1[i2] = source[n];
				++i2;
			}
		}
		return c1;
	}
}
