package util.crypto.provider;

import java.security.SecureRandom;

import util.sdk.core.seed.SeedConsumer;

/** Default seed source of the secure stores: fills the buffer from the platform's SecureRandom. */
public final class SecureRandomWrapper implements SeedConsumer {
    private final SecureRandom random = new SecureRandom();

    @Override
    public void accept(byte[] buf) {
        if (buf != null) {
            random.nextBytes(buf);
        }
    }
}
