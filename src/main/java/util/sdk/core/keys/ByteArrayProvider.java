package util.sdk.core.keys;

/** Source of the bytes a secure store mixes into its primary key (e.g. a device fingerprint). */
public interface ByteArrayProvider {
    byte[] getBytes();
}
