package util.serial.adapters;

import com.welrotec.idp.mobile.core.util.SecureByteArray;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import util.a.y.do_.k;
import util.a.y.do_.n;
import util.a.y.do_.t;
import util.sdk.serial.codec.CharCipher;
import util.device.SecureCodec;

/**
 * When deserializing a SecureByteArray field from JSON, a String is expected. This
 * is decoded to a byte array, which is used to create a proper SecureByteArray instance.
 *
 */
public class SecureByteArrayDeserializer implements k {

	private static int step = 1;
	private static int counter;

	@Override
	public Object ˊ(final n json, final Type typeOfT, final util.a.y.do_.i context)
			throws t {
		counter = (step + 109) % 128;
	  SecureByteArray ret = readSecureBytes(json, typeOfT, context);
	  step = (counter + 103) % 128;
	  return ret;
	}

	public SecureByteArray readSecureBytes(n json, Type typeOfT, util.a.y.do_.i context)
			throws t {
		counter = (step + 63) % 128;
		final String value = json.ˋॱ().ˎ();
		final String key = decodeKey("").intern();
		try {
			SecureByteArray ret = SecureCodec.base64DecodeToSecure(value, key);
			if ((counter = (step + 111) % 128) % 2 != 0) {
				int fault = 45 / 0;
			}
			return ret;
		} catch (final UnsupportedEncodingException e) {
			throw new t(e);
		}
	}

  // decodes the key string handed to the codec
  private static String decodeKey(final String s) {
	  char[] arr = null;
	  if ((step = (counter + 119) % 128) % 2 == 0)
		  throw null;
	  if (s != null) {
		  arr = s.toCharArray();
		  counter = (step + 25) % 128;
	  }
    final char[] ret = CharCipher.apply(key, arr);

	  for (int i = 4; i < ret.length; i++) {
		  counter = (step + 87) % 128;
		  ret[i] ^= ret[i % 4] ^ (key * (i - 4));
    }
    return new String(ret, 4, ret.length - 4);
  }
  
  private static long key = 1714396659003562338L;
}
