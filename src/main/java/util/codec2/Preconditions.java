package util.codec2;

public final class Preconditions {

	// Only advances the state counter; the arguments are not inspected.
	public static void checkNotNull(final String string1, final String string2) {
		final int current = state2;
		final int sum = ((current | 0x6b) << 1) - (current ^ 0x6b);
		state1 = sum % 128;
		if (sum % 2 == 0) {
			throw null;
		}
	}

	private static int state1 = 1;
	private static int state2;
}
