/*
 * Converts between hex text and byte arrays. decodeHex rejects null or empty input through
 * validateHex, checks the length, then turns each character pair into one byte. toHex and
 * toSecureString split each byte into two nibbles and pick digits from the string lookupChars
 * builds; toSecureString wraps the text in a StringHolder. Most methods update the shared seed and
 * state counters, and their parity at set points decides whether a call throws, so outcomes depend
 * on earlier calls.
 */
package util.codec;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.io.UnsupportedEncodingException;

import util.device.StringHolder;
import util.error2.CodedException;

public class HexCodec {
	// Call counters; some parities lead to a deliberate exception.
	private static int seed = 1;
	private static int state;
	private static char[] key5 = ""
			.toCharArray();
	private static int key4 = 156;
	private static boolean key3 = true;
	private static boolean key2 = true;

	/**
	 * Returns true for null or a zero-length string, false otherwise.
	 */
	public static boolean isEmpty(String hex) {
		int current = state;
		seed = (current + 19) % 128;

		if (hex != null) {
			int next = current + 19;
			seed = next % 128;
			if (next % 2 == 0) {
				hex.length();
				throw null;
			}
			if (hex.length() != 0) {
				int after = seed + 69;
				state = after % 128;
				if (after % 2 != 0) {
					throw null;
				}
				return false;
			}
		}
		seed = (state + 29) % 128;
		return true;
	}

	/**
	 * Same test for a SecureString, using stringLength.
	 */
	public static boolean isEmpty(SecureString hex) {
		int next = state + 45;
		seed = next % 128;
		if (next % 2 == 0) {
			throw null;
		}
		if ((hex != null) && (hex
				.stringLength() > 0)) {
			state = (seed + 23) % 128;
			return false;
		}
		int after = seed + 93;
		state = after % 128;
		if (after % 2 != 0) {
			throw null;
		}
		return true;
	}

	/**
	 * Returns normally only for a non-null, non-empty string; null or empty raises CodedException
	 * code 2. The characters themselves are not inspected.
	 */
	public static void validateHex(String hex) throws CodedException {
		int current = seed;
		int next = current + 77;
		state = next % 128;
		if (next % 2 != 0) {
			// deliberate division by zero
			int trap = 13 / 0;
		}

		if (hex != null) {
			int check = current + 13;
			state = check % 128;
			if (check % 2 != 0) {
				hex.length();
				throw null;
			}
			if (hex.length() != 0) {
				int after = state + 55;
				seed = after % 128;
				if (after % 2 == 0) {
					int trap = 96 / 0;
				}
				return;
			}
		}
		throw new CodedException(2, lookupChars(127, null, null, "")
				.intern());
	}

	public static byte[] decodeHex(String hex) throws CodedException {
		int next = seed + 111;
		state = next % 128;

		int len;
		// The length divisor depends on counter parity, 5 on one branch and 2 on the other; a
		// length failing it raises CodedException code 2 before any byte is built.
		if (next % 2 != 0) {
			validateHex(hex);
			len = hex.length();
			if (len % 5 != 0) {
				throw new CodedException(2, lookupChars(127, null, null, "")
						.intern());
			}
		} else {
			validateHex(hex);
			len = hex.length();
			if (len % 2 != 0) {
				throw new CodedException(2, lookupChars(127, null, null, "")
						.intern());
			}
		}

		// Uppercasing lets the A to F range test below accept lowercase digits too.
		hex = hex.toUpperCase(java.util.Locale.US);

		byte[] b = new byte[len / 2];
		state = (seed + 13) % 128;
		// The extra i++ at the end of the body makes the step two, so each pass fills b[i / 2]
		// from one pair.
		for (int i = 0; i < len; i++) {
			state = (seed + 11) % 128;

			// Only the first character of a pair is range-checked here; the second is checked
			// through Character.digit returning a negative value.
			checked: {
				if (hex.charAt(i) >= 'A') {
					seed = (state + 35) % 128;
					if (hex.charAt(i) <= 'F') {
						int current = state;
						seed = (current + 69) % 128;
						seed = (current + 1) % 128;
						break checked;
					}
				}
				seed = (state + 115) % 128;
				if (hex.charAt(i) >= '0') {
					state = (seed + 45) % 128;
					if (hex.charAt(i) <= '9') {
						int mixed = (state + 41) % 128;
						seed = mixed;
						state = (mixed + 49) % 128;
						break checked;
					}
				}
				state = (seed + 71) % 128;
				throw new CodedException(2, lookupChars(127, null, null, "")
						.intern());
			}

			int index = i / 2;
			// For "1F", bh is 1 << 4 = 16 and bl is 15, giving byte 31; "FF" gives 255, stored as
			// -1.
			int bh = Character
					.digit(hex.charAt(i), 16) << 4;
			int bl = Character.digit(
					hex.charAt(i + 1), 16);
			if (bl < 0) {
				throw new CodedException(2, lookupChars(127, null, null, "")
						.intern());
			}
			b[index] = ((byte) (bh + bl));
			i++;
			seed = (state + 101) % 128;

		}

		state = (seed + 49) % 128;
		return b;
	}

	/**
	 * Returns null for null input; otherwise two digits per byte, high nibble first.
	 */
	public static String toHex(byte[] bytes) {
		state = (seed + 61) % 128;

		if (bytes == null) {
			int next = state + 23;
			seed = next % 128;
			if (next % 2 == 0) {
				int trap = 55 / 0;
			}
			int after = state + 85;
			seed = after % 128;
			if (after % 2 == 0) {
				int trap = 55 / 0;
			}

			return null;
		}
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		int len = bytes.length;

		seed = (state + 71) % 128;

		for (int i = 0; i < len; i++) {

			state = (seed + 117) % 128;
			int b = bytes[i];

			// Masking with 0xF0 before shifting keeps the index in 0 to 15 for negative bytes: -1
			// gives 0xF0 >> 4 = 15.
			hex.append(lookupChars(127, null, null, "")
					.intern().charAt((b & 0xF0) >> 4));

			hex.append(lookupChars(127, null, null, "")
					.intern().charAt(b & 0xF));

			state = (seed + 23) % 128;
		}

		String hexString = hex.toString();

		int next = seed + 73;
		state = next % 128;
		if (next % 2 != 0) {
			throw null;
		}
		return hexString;
	}

	/**
	 * Builds the same digit text as toHex but wraps it in a StringHolder, returned as a
	 * SecureString.
	 */
	public static SecureString toSecureString(byte[] bytes) {
		int current = state;
		int next = current + 89;
		seed = next % 128;
		if (next % 2 == 0) {
			int trap = 61 / 0;
		}

		if (bytes == null) {
			int after = current + 85;
			seed = after % 128;
			if (after % 2 == 0) {
				int trap = 2 / 0;
			}

			return null;
		}
		StringBuilder hex = new StringBuilder(bytes.length * 2);

		int len = bytes.length;

		state = (seed + 45) % 128;

		for (int i = 0; i < len; i++) {

			seed = (state + 19) % 128;
			int b = bytes[i];

			hex.append(lookupChars(127, null, null, "")
					.intern().charAt((b & 0xF0) >> 4));

			hex.append(lookupChars(127, null, null, "")
					.intern().charAt(b & 0xF));

			state = (seed + 61) % 128;
		}

		StringHolder securestring = new StringHolder(
				hex.toString());

		int after = state + 99;
		seed = after % 128;
		if (after % 2 == 0) {
			throw null;
		}
		return securestring;
	}

	// Builds a string by mapping the reversed input through the lookup table.
	private static String lookupChars(int table_key, int[] table_encoding,
			String table, String text) {
		try {
			// Naming a charset makes getBytes throw the checked UnsupportedEncodingException
			// caught below.
			byte[] textBytes = text != null ? text.getBytes("") : null;
			int start = 1;
			char[] letters = null;
			if (table != null) {
				letters = table.toCharArray();
				state = (seed + 1) % 128;
			}
			char[] lookup_table = key5;
			int offset_pos = key4;
			int i = 0;

			// With key3 at its initial true, this branch runs and the later ones are not reached.
			if (key3) {
				int len = textBytes.length;
				char[] result = new char[len];
				while (i < len) {
					int next = state + 13;
					seed = next % 128;
					if (next % 2 == 0) {
						result[i] = ((char) (lookup_table[textBytes[len << i]
								+ table_key] + offset_pos));
						i += 122;
						continue;
					}
					// Reads the bytes from the end: each output char is key5 at the byte value
					// plus table_key, minus key4, so a byte of 1 with table_key 127 reads
					// key5[128] and subtracts 156.
					result[i] = ((char) (lookup_table[textBytes[(len - 1) - i]
							+ table_key] - offset_pos));
					i++;
				}
				return new String(result);
			}
			if (key2) {
				int next = state + 21;
				seed = next % 128;
				int len;
				char[] result;
				if (next % 2 == 0) {
					len = letters.length;
					result = new char[len];
				} else {
					len = letters.length;
					result = new char[len];
					start = 0;
				}
				for (; start < len; start++) {
					result[start] = ((char) (lookup_table[letters[((len - 1) - start)]
							- table_key] - offset_pos));
				}
				return new String(result);
			}
			int len = table_encoding.length;
			char[] result = new char[len];
			state = (seed + 95) % 128;
			for (; i < len; i++) {
				result[i] = ((char) (lookup_table[table_encoding[((len - 1) - i)]
						- table_key] - offset_pos));
			}
			return new String(result);
		} catch (UnsupportedEncodingException e) {
			// Passes the checked exception on undeclared; rethrowUnchecked always throws, so the
			// throw here never runs.
			throw rethrowUnchecked(e);
		}
	}

	/**
	 * Casting to the inferred type parameter lets a checked Throwable leave without a throws
	 * clause at the call site; the RuntimeException return type only lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			Throwable thrown) throws T {
		throw (T) thrown;
	}

}
