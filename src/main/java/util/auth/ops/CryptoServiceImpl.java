/*
 * Implements Authenticator in two parts. verify builds a CryptoDelegate from the DelegateData, has
 * it check the given chains and keeps it only on success. requestSession and authenticate then
 * forward to that delegate, and throw CryptoException code 2 while none is held. The cipher
 * methods keep no state: they turn SecureString or Base64 inputs into bytes and call KeyedCipher
 * or ConfigSecrets, and encryptWithParams turns any failure into CryptoException code 1.
 */
package util.auth.ops;

import android.util.Base64;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.util.Hashtable;
import java.util.List;

import util.crypto.CryptoException;
import util.data.DelegateData;

/**
 * The implementation of the Authenticator: - delegates session work to the CryptoDelegate - turns
 * a failed native crypto operation into an exception. - - Invariants: - verify sets the
 * CryptoDelegate used by the methods that call the delegate - those methods fail if verify set no
 * delegate
 */
class CryptoServiceImpl implements Authenticator {
  /**
   * Null until verify succeeds, and reset to null by a failed verify, so a later failure also
   * drops a delegate kept from an earlier success.
   */
  private CryptoDelegate delegate = null;

  public CryptoServiceImpl() {}

  @Override
  public boolean verify(DelegateData data, List<SecureString> chains) {
    // Building and verifying both sit in the try, so any Exception from either yields false
    // instead of propagating.
    try {
      this.delegate = new CryptoDelegate(data);
      this.delegate.verify(chains);
    } catch (Exception e) {
      this.delegate = null;
      return false;
    }
    return true;
  }

  @Override
  public String encryptWithParams(
      SecureString key1,
      SecureString key2,
      int blockIndex,
      SecureString ivCFB,
      SecureString iv,
      SecureString cipherText,
      SecureString blocks,
      SecureString autKey)
      throws CryptoException {
    String x = null;
    try {
      // key1 and key2 go through HexParser from their raw bytes, while ivCFB, iv and cipherText
      // are Base64-decoded with flag 0 (DEFAULT); blocks and autKey pass through unchanged.
      x =
          KeyedCipher.encrypt(
              HexParser.toSecureString(key1.toByteArray()),
              HexParser.toSecureString(key2.toByteArray()),
              blockIndex,
              Base64.decode(ivCFB.toByteArray(), 0),
              Base64.decode(iv.toByteArray(), 0),
              Base64.decode(cipherText.toByteArray(), 0),
              blocks,
              autKey);
    } catch (Exception e) {
      String message;
      try {
        Class clazz = Exception.class;
        // The message is read by calling, through reflection, a no-argument method on Exception
        // whose name decodeLabel(0, 0, 0) builds.
        Method getMessage = clazz.getMethod(decodeLabel((short) 0, (byte) 0, (byte) 0), null);
        message = (String) getMessage.invoke(e, null);
      } catch (Throwable failure) {
        // Method.invoke wraps a thrown error in InvocationTargetException, so its cause is
        // rethrown when present, otherwise the reflection error itself; either escapes unchecked.
        Throwable rootCause = failure.getCause();
        if (rootCause != null) {
          throw sneakyThrow(rootCause);
        } else {
          throw sneakyThrow(failure);
        }
      }
      throw new CryptoException(1, message);
    }

    return x;
  }

  @Override
  public String encrypt(SecureString key1, SecureString key2, SecureString autKey)
      throws CryptoException, GeneralSecurityException {
    ConfigSecrets cs = ConfigSecrets.createChecked(autKey.toString());
    byte[] encrypted = cs.encryptBytes(key1, Base64.decode(key2.toString(), 0));
    // NO_WRAP keeps the Base64 output on one line; key2 must hold Base64 text since it is decoded
    // before encryption.
    String ciphertext = Base64.encodeToString(encrypted, Base64.NO_WRAP);
    return ciphertext;
  }

  @Override
  public Session requestSession(
      String uri, Hashtable<String, String> session, String clientVersion)
      throws CryptoException {
    if (this.delegate == null)
      throw new CryptoException(2, decodeChars(0, 54, (char) 42622).intern());
    Session ret = this.delegate.requestSession(uri, session, clientVersion);
    return ret;
  }

  @Override
  public String sign(String uri, String[] parts, SecureString autKey) throws CryptoException {
    // The uri argument is Base64-decoded before sealing, so it must be Base64 text, or
    // Base64.decode throws IllegalArgumentException.
    String ret = KeyedCipher.seal(Base64.decode(uri, 0), parts, autKey);
    return ret;
  }

  @Override
  public String authenticate(String uri, Session session) throws CryptoException {
    if (this.delegate == null)
      throw new CryptoException(2, decodeChars(0, 54, (char) 42622).intern());
    String ret = this.delegate.authenticate(uri, session);
    return ret;
  }

  @Override
  public String[] deriveParts(
      SecureString key1,
      SecureString key2,
      SecureString iv,
      int keySize,
      SecureString algo)
      throws CryptoException {
    String[] mAttrs =
        KeyedCipher.encryptParts(
            Base64.decode(key1.toString(), 0),
            Base64.decode(key2.toString(), 0),
            Base64.decode(iv.toString(), 0),
            keySize,
            algo);
    return mAttrs;
  }

  // Builds a string byte by byte from running sums over the buffer table.
  private static String decodeLabel(short indexSeed, int lengthSeed, int valueSeed) {
    // With all seeds zero, value starts at 116, length at 0 and index at 4, so eight bytes are
    // built and last is 7.
    int value = 116 - valueSeed * 2;
    byte[] keys = buffer;
    int length = lengthSeed * 4;
    int index = 4 - indexSeed * 2;
    byte[] b = new byte[length + 8];
    int last = length + 7;
    int i = 0;
    if (keys == null) {
      value = last + value + 2;
      index++;
    }
    while (true) {
      b[i] = (byte) value;
      if (i == last) {
        // String(byte[], int) with high byte 0 maps each byte to a char from 0 to 255.
        return new String(b, 0);
      }
      i++;
      // Each byte after the first adds keys[index] plus 2 to the running value.
      value = value + keys[index] + 2;
      index++;
    }
  }

  private static byte[] buffer;
  private static int tag;

  private static String decodeChars(int offset, int length, char mask) {
    char[] dst = new char[length];
    for (int i = 0; i < length; i++) {
      char c = charTable[offset + i];

      // XOR with a long yields a long, and the char cast keeps its low 16 bits, so position i
      // masks with the low bits of i times seedKey.
      c = (char) (c ^ ((long) i * seedKey));
      c = (char) (c ^ mask);

      dst[i] = c;
    }
    return new String(dst);
  }

  private static char[] charTable = new char[] {};

  private static long seedKey = -4312301543031138845L;

  private static void initBuffer() {
    buffer = new byte[] {};
    tag = 0xFD;
  }

  static {
    // Runs once at class load, so buffer is assigned before decodeLabel can read it.
    initBuffer();
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is unchecked and erased, so any Throwable is thrown as is; the return type only
    // lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
