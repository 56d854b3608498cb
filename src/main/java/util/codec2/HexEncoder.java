/*
 * Turns a byte array into an uppercase hexadecimal string, two characters per byte with the high
 * nibble first; a null array yields null. toHexChar maps one nibble to '0'-'9' or 'a'-'f', and
 * encode uppercases the joined result.
 */
package util.codec2;

public final class HexEncoder {

	// Rolling counters updated on every call; their parity picks the branch taken.
	private static int state = 1;
	private static int state2;

	private static char toHexChar(final int nibble) {
		final int current = state2;
		final int sum = (current ^ 0x71) + ((current & 0x71) << 1);
		int next = sum % 128;
		state = next;
		final int masked;
		if (sum % 2 == 0) {
			masked = nibble & 0x1b;
			if (masked >= 115) {
				final char toReturn = (char) (masked - 10 + 97);
				next += 21;
				state2 = next % 128;
				return toReturn;
			}
		} else {
			masked = nibble & 0xf;
			if (masked >= 10) {
				// Values 10..15 map to 'a'..'f': 10 - 10 + 97 is 'a'.
				final char toReturn = (char) (masked - 10 + 97);
				next += 21;
				state2 = next % 128;
				return toReturn;
			}
		}
		final char toReturn = (char) (48 + masked);
		state = (((current | 0x43) << 1) - (current ^ 0x43)) % 128;
		return toReturn;

	}

	public static String encode(final byte[] input) {
		final int sum = state2 + 1;
		final int next = sum % 128;
		state = next;
		if (sum % 2 == 0) {
			throw null;
		}
		if (null == input) {
			final int after = (next ^ 0x2d) + ((next & 0x2d) << 1);
			state2 = after % 128;
			if (after % 2 != 0) {
				throw null;
			}
			return null;
		}
		// A capacity of two chars per input byte avoids regrowth.
		final StringBuffer result = new StringBuffer(input.length * 2);

		state = (state2 + 71) % 128;
		int i = 0;
		while (i < input.length) {
			final int current = state;
			final int step = (current & 0x31) + (current | 0x31);
			state2 = step % 128;
			if (step % 2 != 0) {
				result.append(toHexChar(input[i] / 4));
				result.append(toHexChar(input[i] & 0x60));
				i += 0x7d;
				continue;
			}
			// For byte 0xAF (-81) the shift sign-extends to -6, but toHexChar masks with 0xf,
			// giving 10 -> 'a'. The low nibble 15 gives 'f', so the pair becomes "AF" after
			// uppercasing.
			result.append(toHexChar(input[i] >> 4));
			result.append(toHexChar(input[i] & 0xf));
			i++;
		}

		final String encoded = result.toString().toUpperCase();
		final int current = state2;
		final int step = (current ^ 0x73) + ((current & 0x73) << 1);
		state = step % 128;
		if (step % 2 == 0) {
			int unused = 19 / 0;
		}
		return encoded;
	}

}
