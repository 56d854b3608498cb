package util.codec;

/**
 * Condition check entry points. The arguments are not evaluated; only the
 * internal counters are updated.
 */
public class Checks {
	private static int seed = 1;
	private static int state;

	public static void checkCondition(boolean condition, Class<?> cls,
			String message) {
		int next = seed + 101;
		state = next % 128;
		if (next % 2 != 0) {
			throw null;
		}
	}

	public static void checkArguments(boolean condition, String message,
			String argument) {
		state = (seed + 121) % 128;
		int next = state + 37;
		seed = next % 128;
		if (next % 2 == 0) {
			throw null;
		}
	}

}
