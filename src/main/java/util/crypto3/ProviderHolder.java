/*
 * Holds one process-wide SeedConsumer: the installed one when set, otherwise a SecureRandomWrapper
 * created at class load.
 */
package util.crypto3;

import util.crypto.provider.SecureRandomWrapper;
import util.sdk.core.seed.SeedConsumer;

public final class ProviderHolder {
	private static SeedConsumer currentProvider;
	private static int counter;
	private static int state;
	private static SeedConsumer defaultProvider;

	public static SeedConsumer getProvider() {
		counter = ((state ^ 53) + ((state & 53) << 1)) % 128;
		SeedConsumer provider = currentProvider;
		// With none installed the default is returned, so passing null to setProvider brings the
		// default back.
		if(provider == null) {
			state = (counter + 35) % 128;
			provider = defaultProvider;
		} else {
			state = ((counter ^ 79) + ((counter & 79) << 1)) % 128;
		}

		state = (counter + 109) % 128;
		return provider;
	}

	public static void setProvider(SeedConsumer replacement) {
		int sum = (state & 31) + (state | 31);
		counter = sum % 128;
		int parity = sum % 2;
		currentProvider = replacement;
		if(parity != 0) {
			throw null;
		}
	}

	static {
		// counter is still 0 here, so state goes from 1 to (0 + 3) % 128 = 3.
		state = 1;
		defaultProvider = new SecureRandomWrapper();
		state = ((counter & 3) + (counter | 3)) % 128;
	}
}
