/*
 * Static int helpers over Java's truncating division and remainder, with no overflow checks.
 */
package util.a.y.arith;

public class IntMath {
	/**
	 * Example: ceilMod(7, 3) = (7 + 3 - 1) % 3 = 9 % 3 = 0.
	 */
	public static int ceilMod(int dividend, int divisor) {
		return modulo(dividend + divisor - 1, divisor);
	}

	public static int divide(int dividend, int divisor) {
		return (int) dividend / divisor;
	}

	public static int multiplyAdd(int a, int b, int c) {
		return a * c + b;
	}

	public static int modulo(int dividend, int divisor) {
		return (int) dividend % divisor;
	}

}
