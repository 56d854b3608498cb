package util.sdk.core.keys;

/** Source of the bytes a secure store mixes into its secondary key (the device id when none is given). */
public interface KeyDescriptor {
    byte[] getBytes();
}
