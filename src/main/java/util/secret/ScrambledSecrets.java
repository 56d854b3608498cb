/*
 * Static helpers for token data held by a CardEngine: they check whether the engine holds stored
 * bytes, descramble VAS digit strings, read typed non-empty JSON values, demand PIN input when a
 * native handle is unverified, and build padded byte and digit values. Byte arrays copied out of a
 * SecureString are handed to SecureCodec.shuffleBytes in finally blocks, so this runs on both
 * return and throw. Catch blocks pass every Throwable to rethrow, which lets checked exceptions
 * escape unwrapped. Error messages are built by decodeString from slices of the shared charTable.
 */
package util.secret;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.authentication.IdpAuthException;
import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.util.OtpTools;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import util.device.SecureCodec;
import util.device.StringHolder;
import util.device.token.CardEngine;
import util.device.token.crypto.BlobStorage;
import util.idp.session.SignatureVerifier;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import util.codec4.NumericCodec;

public final class ScrambledSecrets {

  /**
   * Source characters for decodeString, which copies slices from it and never writes to it.
   */
  private static char[] charTable = {};

  /**
   * True only when readBytes returns a non-null array with at least one byte; the array is
   * shuffled even if the check throws.
   */
  public static boolean hasData(CardEngine engine) throws IdpException {
    try {
      byte[] key = null;
      try {
        key = engine.readBytes();
        return key != null && key.length > 0;
      }
      finally {
        SecureCodec.shuffleBytes(key);
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Worked example with input "123456": index 4 seeds the carry with 5, and the digits come out as
   * 6, 8, 1, 5, 5, 1 to give "681551".
   */
  public static SecureString descramble(OtpTools.ScrambleType type, SecureString string) {
    try {
      checkNotNull(type, decodeString(new int[]{}, true, null).intern());
      checkNotNull(string, decodeString(new int[]{}, true, null).intern());
      switch (type) {
        case VAS:
          byte[] dec = string.toByteArray();
          int pcl = dec.length;
          try {
            if (!NumericCodec.isDecimalBytes(dec)) {
              throw new IllegalArgumentException(decodeString(new int[]{}, true, "").intern());
            }
            // At least five digits are needed, because index 4 seeds the running sum.
            if (4 >= pcl) {
              throw new IllegalArgumentException(decodeString(new int[]{}, true, null).intern());
            }
            byte[] ret = new byte[pcl];
            // The carry starts at the digit at index 4; that position is copied unchanged and does
            // not update the carry.
            byte c7 = dec[4];
            // Every digit except the one at index 4 becomes the sum of itself and the previous output digit, mod 10
            for (int p0 = 0; p0 < pcl; p0++) {
              if (4 == p0) {
                ret[p0] = dec[p0];
              }
              else {
                // Subtracting 48 turns an ASCII digit into its value, and adding 48 back keeps the
                // output ASCII.
                int digit = (c7 - 48 + dec[p0] - 48) % 10;
                c7 = (byte) (digit + 48);
                ret[p0] = c7;
              }
            }
            return new StringHolder(ret, true);
          }
          finally {
            SecureCodec.shuffleBytes(dec);
          }
        default:
          throw new IllegalArgumentException(decodeString(new int[]{}, true, "").intern());
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  private static void checkNotNull(Object p0, String p1) {
    if (p0 == null) {
      throw new IllegalArgumentException(p1);
    }
  }

  /**
   * A missing key, JSON null, an empty String or an empty JSONArray all throw JSONException with
   * the type's simple name. A cast to another type is erased, so a mismatch only surfaces at the
   * caller.
   */
  @SuppressWarnings("unchecked")
  public static <T> T getValue(JSONObject store, String key, Class<T> type) throws JSONException {
    SecureCodec.requireAllNotNull(store, key, type);
    Object v = store.opt(key);
    if (v != null && v != JSONObject.NULL) {
      if (type == String.class) {
        if (((String) v).length() == 0) {
          throw new JSONException(type.getSimpleName());
        }
      }
      else if (type == JSONArray.class) {
        if (((JSONArray) v).length() == 0) {
          throw new JSONException(type.getSimpleName());
        }
      }
      return (T) v;
    }
    throw new JSONException(type.getSimpleName());
  }

  /**
   * Engine must be a BlobStorage or the cast throws; an unverified handle accepts only
   * PinAuthInput, while a verified one accepts any input.
   */
  public static void requirePinInput(AuthInput input, CardEngine engine) throws IdpStorageException, DeviceFingerprintException, PasswordManagerException, IdpAuthException {
    if (!SignatureVerifier.INSTANCE.isVerified(((BlobStorage) engine).getNativeHandle())) {
      if (!(input instanceof PinAuthInput))
        throw new IllegalStateException(decodeString(new int[]{}, false, "").intern());
    }
  }

  // args holds the start, length, offset and rotation applied to the shared char table
  private static String decodeString(int[] args, boolean flip, String s) {
    // Steps run in order: copy a slice, apply the key chain, rotate left by shift, optionally
    // reverse, then subtract offset.
    try {
      byte[] keySeq = s != null ? s.getBytes("") : null;
      int start = args[0];
      int length = args[1];
      int offset = args[2];
      int shift = args[3];
      char[] line = new char[length];
      System.arraycopy(charTable, start, line, 0, length);
      if (keySeq != null) {
        char[] decoded = new char[length];
        char last = '\0';
        for (int n = 0; n < length; n++) {
          // Each char is twice the source char, plus one when the key byte is 1, minus the
          // previous output, chained from '\0'.
          if (keySeq[n] == 1) {
            decoded[n] = (char) ((line[n] << 1) + 1 - last);
          } else {
            decoded[n] = (char) ((line[n] << 1) - last);
          }
          last = decoded[n];
        }
        line = decoded;
      }
      if (shift > 0) {
        char[] copy = new char[length];
        System.arraycopy(line, 0, copy, 0, length);
        // Left rotation: with length 5 and shift 2, "abcde" becomes "cdeab".
        int rest = length - shift;
        System.arraycopy(copy, 0, line, rest, shift);
        System.arraycopy(copy, shift, line, 0, rest);
      }
      if (flip) {
        char[] reversed = new char[length];
        for (int n = 0; n < length; n++) {
          reversed[n] = line[length - n - 1];
        }
        line = reversed;
      }
      if (offset > 0) {
        for (int n = 0; n < length; n++) {
          line[n] -= offset;
        }
      }
      return new String(line);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Writes n as unsigned big-endian; the do-while keeps one byte for zero. For n=0x1234, d=3 gives
   * 00 12 34, d=1 keeps only 34, and d=0 gives 12 34.
   */
  public static byte[] intToBytes(int n, int d) {
    if (n == 0 && d == 0) {
      throw new IllegalArgumentException(decodeString(new int[]{}, false, "").intern());
    }
    LinkedList<Byte> l = new LinkedList<Byte>();
    List<Byte> tmp = l;
    do {
      l.addFirst((byte) (n & 0xff));
      n >>>= 8;
    } while (n != 0);
    // Left-pad with zero bytes up to d bytes
    int pad = d - l.size();
    while (pad > 0) {
      l.addFirst((byte) 0);
      pad--;
    }
    if (d != 0) {
      tmp = l.subList(l.size() - d, l.size());
    }
    int dx = 0;
    byte[] barr = new byte[tmp.size()];
    for (byte o : tmp) {
      barr[dx] = o;
      dx++;
    }
    return barr;
  }

  /**
   * "42" padded to 5 becomes "00042"; a string at or over length is cloned untruncated.
   */
  public static SecureString padTo(SecureString s, int length) {
    byte[] bytes = s.toByteArray();
    int size = bytes.length;
    try {
      if (size < length) {
        // Left-pad with '0' characters
        byte[] padded = new byte[length];
        Arrays.fill(padded, (byte) 48);
        System.arraycopy(bytes, 0, padded, length - size, size);
        return new StringHolder(padded, true);
      }
      return s.clone();
    } finally {
      SecureCodec.shuffleBytes(bytes);
    }
  }

  /**
   * The unchecked cast is erased, so any Throwable is thrown as is; the RuntimeException return
   * type lets callers write throw rethrow(t).
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
