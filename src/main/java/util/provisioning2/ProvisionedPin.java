/*
 * Holds a PIN-protected copy of provisioning data. The constructor serializes the PIN, draws a
 * 16-byte random IV and has CipherEngine process the plaintext bytes with the PIN. It then keeps
 * only the IV, the ciphertext and the plaintext length, alongside the protocol type, flags, slot
 * and version. Temporary copies of the PIN and the plaintext are scrambled in a finally block, and
 * the caller's inputs are wiped too when wipeInputs is set. Parameters are checked only after
 * encryption, so invalid arguments still wipe the inputs when that flag is set.
 */
package util.provisioning2;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;
import util.fingerprint.crypto.CipherEngine;
import util.device.SecureCodec;
import util.entropy.SecureRandomSource;
import util.errors2.NativeCallException;
import util.pin.PinAuthenticator;

public final class ProvisionedPin {
  /**
   * decode reads its characters from this table, at an offset and count taken from its params.
   */
  private static char[] encodedChars = {};
  private final byte protocolType;
  private final int flags;
  private final int slot;
  private final int version;
  private final int length;
  private byte[] iv = {};
  private byte[] cipherText = {};

  public ProvisionedPin(byte protocolType, int flags, int slot, int version, PinAuthInput pinInput,
      SecureByteArray sba, boolean wipeInputs) throws NativeCallException {
    SecureCodec.requireAllNotNull(pinInput);
    SecureCodec.requireAllNotNull(sba);
    SecureCodec.requireAllNotNull(version);
    final byte[] extractedPin;
    final byte[] plainTXT;

    // Only protocol V3 is accepted, and any other version is rejected before any PIN or plaintext
    // data is read.
    if (version != MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3.getVersion()) {
      throw new IllegalArgumentException(decode(new int[]{}, false, "").intern());
    } else {
      SecureRandomSource SourceRandom = new SecureRandomSource();
      // The PIN bytes come from the string form of the serialized authenticator, encoded with the
      // platform default charset.
      extractedPin = ((PinAuthenticator) pinInput).serialize().toString().getBytes();
      plainTXT = sba.toByteArray();
      try {
        // The IV comes from its own fresh random source, while SourceRandom is passed to
        // CipherEngine.
        this.iv = (new SecureRandomSource().randomBytes(16));
        this.cipherText = (new CipherEngine(iv, SourceRandom, version, sba.length()).process(plainTXT, extractedPin));
      } finally {

        // Runs even when CipherEngine throws, so the working copies are scrambled on every path
        // out of the try.
        SecureCodec.shuffleBytes(extractedPin);
        SecureCodec.shuffleBytes(plainTXT);
        if (wipeInputs) {
          sba.wipe();
          pinInput.wipe();
        }
      }
      // Requires protocol type 2, flags 255 and a slot from 0 to 255. For example, slot 256 is
      // rejected here although the ciphertext was already produced.
      if (protocolType != 2) {
        throw new IllegalArgumentException(decode(new int[]{}, true, "").intern());
      } else if (flags != 255) {
        throw new IllegalArgumentException(decode(new int[]{}, false, "").intern());
      } else if (slot < 0 || slot > 255) {
        throw new IllegalArgumentException(decode(new int[]{}, false, "").intern());
      } else {
        this.protocolType = protocolType;
        this.flags = flags;
        this.slot = slot;
        this.version = version;
        this.length = sba.length();
      }
    }
  }

  public byte[] getIv() {
    return iv;
  }

  public int getSlot() {
    return slot;
  }

  public byte[] getCipherText() {
    return cipherText;
  }

  public int getFlags() {
    return flags;
  }

  public int getLength() {
    return length;
  }

  public byte getProtocolType() {
    return protocolType;
  }

  public void wipe() {
    // Only the IV and the ciphertext are scrambled, while the length, slot and the other header
    // fields stay readable.
    SecureCodec.shuffleBytes(this.iv);
    SecureCodec.shuffleBytes(this.cipherText);
  }

  // Rebuilds a string from the character table using offset, length, shift and rotation.
  private static String decode(int[] params, boolean reverse, String mask) {
    try {
      byte[] maskBytes = mask != null ? mask.getBytes("") : null;
      int index = 0;
      int offset = params[0];
      int count = params[1];
      int shift = params[2];
      int rotation = params[3];
      char[] table = encodedChars;
      char[] chars = new char[count];
      // Copies count characters starting at offset out of the shared table.
      System.arraycopy(table, offset, chars, 0, count);
      if (maskBytes != null) {
        char[] decoded = new char[count];
        int previous = 0;
        // Each output char is twice the table char, plus one where the mask byte is 1, minus the
        // previous output char. For example, table chars 3 and 5 with mask 0,1 give 6, then
        // 10+1-6=5.
        for (int i = 0; i < count; i++) {
          if (maskBytes[i] == 1) {
            decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
          } else {
            decoded[i] = (char) ((chars[i] << 1) - previous);
          }
          previous = decoded[i];
        }
        chars = decoded;
      }
      // Rotates left by rotation places, so with count 5 and rotation 2, abcde becomes cdeab.
      if (rotation > 0) {
        char[] copy = new char[count];
        System.arraycopy(chars, 0, copy, 0, count);
        int rest = count - rotation;
        System.arraycopy(copy, 0, chars, rest, rotation);
        System.arraycopy(copy, rotation, chars, 0, rest);
      }
      if (reverse) {
        char[] reversed = new char[count];
        for (int i = 0; i < count; i++) {
          reversed[i] = chars[count - i - 1];
        }
        chars = reversed;
      }
      // The shift is subtracted from every char, and it is applied last, after the rotation and
      // the reversal.
      if (shift > 0) {
        while (index < count) {
          chars[index] -= params[2];
          index++;
        }
      }
      return new String(chars);
    } catch (Throwable thrown) {
      // Rethrows any failure, checked exceptions included, without wrapping it.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * The unchecked cast lets a checked Throwable escape through the inferred type T. The
   * RuntimeException return type lets callers write throw on the call.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
