/*
 * Holds a version number, one or two key holders and a byte array, and lets a caller wipe all of
 * them together when finished. The three-argument constructor leaves the secondary slot null, and
 * wipe skips null holders.
 */
package util.provisioning2;

import util.device.ByteArrayHolder;
import util.device.SecureCodec;

public class KeyEnvelope {
  private final int version;
  private final ByteArrayHolder primaryKey;
  private final ByteArrayHolder secondaryKey;
  private final byte[] data;

  public KeyEnvelope(int version, ByteArrayHolder primaryKey, byte[] data) {
    this.primaryKey = primaryKey;
    this.secondaryKey = null;
    this.data = data;
    this.version = version;
  }

  public KeyEnvelope(int version, ByteArrayHolder primaryKey, ByteArrayHolder secondaryKey, byte[] data) {
    this.primaryKey = primaryKey;
    this.secondaryKey = secondaryKey;
    this.data = data;
    this.version = version;
  }

  public int getVersion() {
    return version;
  }

  /**
   * Returns the stored array itself, not a copy, so a later wipe also changes the array the caller
   * already holds.
   */
  public byte[] getData() {
	  byte[] temp = data;
	  return temp;
  }

  public void wipe() {
    if (primaryKey != null) {
      primaryKey.wipe();
    }

    if (secondaryKey != null) {
      secondaryKey.wipe();
    }

    SecureCodec.shuffleBytes(data);
  }

  public ByteArrayHolder getPrimaryKey() {
	  ByteArrayHolder temp = primaryKey;
    return temp;
  }

  public ByteArrayHolder getSecondaryKey() {
	  ByteArrayHolder temp = secondaryKey;
    return temp;
  }
}
