/*
 * Entry point for building Options from raw bytes: fromBytes returns a ConfigSettings.Builder
 * built from the given data, and the nested Builder interface lets callers add a source and named
 * options before build.
 */
package util.keystore3;

import util.crypto3.ConfigSettings;

public abstract class Options {
    private static int bufferA = 1;
    private static int bufferB = 0;

    public static Builder fromBytes(byte[] data) {
        Builder builder = new ConfigSettings.Builder(data);
        int current = Options.bufferA;
        // Equals current + 31 by the XOR/AND addition identity.
        int next = (current ^ 31) + ((current & 31) << 1);
        Options.bufferB = next % 128;
        if ((next % 2) != 0) {
            throw null;
        }
        return builder;
    }

    public interface Builder {
        Builder withSource(BuilderOption option);

        Builder withOption(String name, Object value);

        Options build();
    }
}
