package util.device.token;

/**
 * A token's key handle in native secure storage (implemented by {@link util.fingerprint.crypto.DeviceHandle}).
 */
public interface TokenKeyInfo {
  int getHandleId();
}
