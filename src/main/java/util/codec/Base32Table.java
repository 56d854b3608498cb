/*
 * Maps an index from 0 to 31 to one symbol of a string that decodePairs recovers by unscrambling
 * character pairs with CharScrambler.decrypt under four char keys. The static initializer fills
 * those keys through initChars. The initializer, symbolAt and decodePairs advance the shared seed
 * and state counters, whose parity decides whether a call throws.
 */
package util.codec;

import util.crypto.block.CharScrambler;

public class Base32Table {
	private static char key6;
	private static char key5;
	private static char key7;
	private static char key8;
	// Call counters; some parities lead to a deliberate exception.
	private static int seed = 1;
	private static int state;

	public static final int[] DECODE_TABLE = { 255, 255, 26, 27, 28, 29, 30, 31,
			255, 255, 255, 255, 255, 255, 255, 255, 255, 0, 1, 2, 3, 4, 5, 6,
			7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
			24, 25, 255, 255, 255, 255, 255, 255, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
			10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25,
			255, 255, 255, 255, 255 };

	static {
		// The keys must be set here, before symbolAt can reach decodePairs, because decrypt reads
		// all four of them.
		initChars();
		int next = seed + 47;
		state = next % 128;
		if (next % 2 != 0) {
			throw null;
		}
	}

	// Unscrambles the input two characters at a time; the first result
	// character holds the length of the decoded text.
	private static String decodePairs(String s) {
		int next = seed;
		state = (next + 35) % 128;
		char[] chars = null;
		if (s != null) {
			next += 101;
			state = next % 128;
			if (next % 2 != 0) {
				s.toCharArray();
				throw null;
			}
			chars = s.toCharArray();
		}
		char[] symbols = new char[chars.length];
		// Pairs are read as chars[i] and chars[i + 1], so the input length must be even or the
		// last pair reads past the array.
		for (int i = 0; i < chars.length; i += 2) {
			char[] buffer = { chars[i], chars[(i + 1)] };
			CharScrambler.decrypt(buffer, key8, key5, key6, key7);
			symbols[i] = buffer[0];
			symbols[(i + 1)] = buffer[1];
		}
		// The first unscrambled char is a count: a first symbol of char value 5 returns symbols 1
		// through 5.
		int symbolsLength = symbols[0];
		return new String(symbols, 1, symbolsLength);
	}

	public static char symbolAt(int index) {
		int current = state;
		seed = (current + 91) % 128;
		// Indexes below 0 or above 31 fall through to the IllegalArgumentException, whose message
		// ends with the rejected index.
		if (index < 32) {
			int next = current + 69;
			seed = next % 128;
			if (next % 2 == 0) {
				throw null;
			}
			if (index >= 0) {
				char symbol = decodePairs("")
						.intern().charAt(index);
				int after = state + 75;
				seed = after % 128;
				if (after % 2 == 0) {
					throw null;
				}
				return symbol;
			}
		}
		throw new IllegalArgumentException(decodePairs("")
				.intern() + index);
	}

	public static void initChars() {
		key7 = '⭤';
		key8 = '\uE41C';
		key6 = '麀';
		key5 = '\uE9CB';
	}

}
