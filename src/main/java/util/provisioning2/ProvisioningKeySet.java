/*
 * Validates and holds a protocol version with up to three key holders, and builds a KeySessionImpl
 * over itself on request. The first constructor accepts version 1 or 2 with two 24-byte keys
 * placed in the primary and tertiary slots. The second accepts only the V3 version with two
 * 16-byte keys and a third key whose length FactoryCatalogue must support. After wipe, every
 * getter returns null and the version reads as the V1 value.
 */
package util.provisioning2;

import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

import java.io.UnsupportedEncodingException;

import util.device.ByteArrayHolder;

public class ProvisioningKeySet extends BaseProvisioningConfiguration {
  private int version;
  private ByteArrayHolder primaryKey;
  private ByteArrayHolder secondaryKey;
  private ByteArrayHolder tertiaryKey;

  public ProvisioningKeySet(int version, ByteArrayHolder useThisKey, ByteArrayHolder andThisKey) throws UnsupportedEncodingException {
    super(version);

    if (useThisKey == null || andThisKey == null) {
      throw new IllegalArgumentException(decodeChars(127, null, null, "").intern());
    }

    if (version != 1 && version != 2) {
      throw new IllegalArgumentException(decodeChars(127, null, null, "").intern());
    }

    if (24 != useThisKey.length()) {
      throw new IllegalArgumentException(decodeChars(127, null, null, "").intern());
    }

    if (24 != andThisKey.length()) {
      throw new IllegalArgumentException(decodeChars(127, null, null, "").intern());
    }

    this.version = version;
    this.primaryKey = useThisKey;
    this.secondaryKey = null; // This version does not use secondary key
    this.tertiaryKey = andThisKey;
  }


  public ProvisioningKeySet(int version, ByteArrayHolder useThisKey, ByteArrayHolder secondAlsoThisKey, ByteArrayHolder thirdThing) throws UnsupportedEncodingException {
    super(version);

    if (useThisKey == null || secondAlsoThisKey == null || thirdThing == null)  {
      throw new IllegalArgumentException(decodeChars(127, null, null, "").intern());
    }

    // Only the version of PROVISIONING_PROTOCOL_V3 passes this check, so this constructor rejects
    // 1 and 2.
    if (MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3.getVersion() != version) {
      throw new IllegalArgumentException(decodeChars(127, null, null, "").intern());
    }

    if (16 != useThisKey.length()) {
      throw new IllegalArgumentException(decodeChars(127, null, null, "").intern());
    }

    if (16 != secondAlsoThisKey.length()) {
      throw new IllegalArgumentException(decodeChars(127, null, null, "").intern());
    }

    // The third key has no fixed length. It is accepted only if FactoryCatalogue.hasCryptoFactory
    // returns true for its length.
    if (!FactoryCatalogue.hasCryptoFactory(thirdThing.length())) {
      throw new IllegalArgumentException(decodeChars(127, null, null, "").intern());
    }

    this.version = version;
    this.primaryKey = useThisKey;
    this.secondaryKey = secondAlsoThisKey;
    this.tertiaryKey = thirdThing;
  }

  @Override
  public int getLimit() {
    return version;
  }

  @Override
  public void wipe() {
    if (primaryKey != null) {
      primaryKey.wipe();
      primaryKey = null;
    }
    if (secondaryKey != null) {
      secondaryKey.wipe();
      secondaryKey = null;
    }
    if (tertiaryKey != null) {
      tertiaryKey.wipe();
      tertiaryKey = null;
    }

    this.version = MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V1.getVersion();
  }

  public ByteArrayHolder getPrimaryKey() {
    return primaryKey;
  }

  public ByteArrayHolder getSecondaryKey() {
    return secondaryKey;
  }

  public ByteArrayHolder getTertiaryKey() {
    return tertiaryKey;
  }

  @Override
  public KeySession createSession(String sessionId) {
    final KeySession session = new KeySessionImpl(this);

    return session;
  }

  /**
   * These are the lookup table, the amount subtracted from each entry taken from it, and counters
   * that decodeChars rewrites as it runs.
   */
  private static char[] charTable = {};
  private static int charShift = 82;
  private static int stateCounter = 1;
  private static boolean useDecodeTable = true;
  private static boolean useAltTable = true;
  private static int stateIndex3 = 0;

  // Decodes an obfuscated string through the character lookup table.
  private static String decodeChars(int val, int[] vals, String ch, String trs) throws UnsupportedEncodingException {
    byte[] chars = trs != null ? trs.getBytes("") : null;
    char[] key = ch != null ? ch.toCharArray() : null;
    char[] table = charTable;
    int shift = charShift;
    int i = 0;
    // With useDecodeTable set, this branch runs. It walks the bytes of trs from last to first,
    // adds val to each byte to index the table, and subtracts shift from the entry found.
    if (useDecodeTable) {
      int counter = stateCounter;
      final int length = chars.length;
      char[] output = new char[length];
      stateIndex3 = (counter + 85) % 128;
      while (i < length) {
        output[i] = (char) (table[(chars[length - 1 - i] + val)] - shift);
        i++;
        stateCounter = (stateIndex3 + 25) % 128;
      }
      return new String(output);
    }
    if (useAltTable) {
      stateIndex3 = (stateCounter + 5) % 128;
      int length = key.length;
      char[] output = new char[length];
      while (i < length) {
        int next = stateIndex3 + 13;
        stateCounter = next % 128;
        if (next % 2 == 0) {
          output[i] = (char) (table[(key[(length + 1) << i] >>> val)] + shift);
          i += 5;
          continue;
        }
        output[i] = (char) (table[(key[length - 1 - i] - val)] - shift);
        i++;
      }
      return new String(output);
    }
    final int length = vals.length;
    char output[] = new char[length];
    for (; i < length; i++) {
      output[i] = (char) (table[(vals[length - 1 - i] - val)] - shift);
    }
    final String retval = new String(output);
    stateCounter = (stateIndex3 + 1) % 128;
    return retval;
  }
}
