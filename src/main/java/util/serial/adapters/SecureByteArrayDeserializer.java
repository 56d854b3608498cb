/*
 * Turns a JSON string into a SecureByteArray by handing it, with a key string from decodeKey, to
 * SecureCodec.base64DecodeToSecure. deserialize only delegates to readSecureBytes, and an
 * UnsupportedEncodingException from the codec is rethrown as JsonParseException. decodeKey builds
 * its result from the class's long key field and CharCipher.permute, and every method updates the
 * static step and counter fields.
 */
package util.serial.adapters;

import com.welrotec.idp.mobile.core.util.SecureByteArray;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import util.crypto.block.CharCipher;
import util.device.SecureCodec;

/**
 * When deserializing a SecureByteArray field from JSON, a String is expected. This
 * is decoded to a byte array, which is used to create a proper SecureByteArray instance.
 *
 */
public class SecureByteArrayDeserializer implements JsonDeserializer {

	private static int step = 1;
	private static int counter;

	@Override
	public Object deserialize(final JsonElement json, final Type typeOfT, final com.google.gson.JsonDeserializationContext context)
			throws JsonParseException {
		counter = (step + 109) % 128;
	  SecureByteArray ret = readSecureBytes(json, typeOfT, context);
	  step = (counter + 103) % 128;
	  return ret;
	}

	public SecureByteArray readSecureBytes(JsonElement json, Type typeOfT, com.google.gson.JsonDeserializationContext context)
			throws JsonParseException {
		counter = (step + 63) % 128;
		// Throws if the element is not a JSON primitive; numbers and booleans are read as their
		// text.
		final String value = json.getAsJsonPrimitive().getAsString();
		// intern returns the pooled instance of the string, so equal key strings share one object.
		final String key = decodeKey("").intern();
		try {
			SecureByteArray ret = SecureCodec.base64DecodeToSecure(value, key);
			if ((counter = (step + 111) % 128) % 2 != 0) {
				int fault = 45 / 0;
			}
			return ret;
		} catch (final UnsupportedEncodingException e) {
			// Wrapping is needed because deserialize may only let JsonParseException escape, not
			// the codec's checked exception.
			throw new JsonParseException(e);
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
    // The first four characters of permute's output act as a mixing pad below and are dropped from
    // the result.
    final char[] ret = CharCipher.permute(key, arr);

	  for (int i = 4; i < ret.length; i++) {
		  counter = (step + 87) % 128;
		  // Each character from index 4 on is XORed with pad character i % 4 and with key times (i
		  // - 4); the product is a long, narrowed back to char by the compound assignment.
		  ret[i] ^= ret[i % 4] ^ (key * (i - 4));
    }
    // An output of length n gives a string of length n - 4; fewer than four characters makes this
    // constructor throw.
    return new String(ret, 4, ret.length - 4);
  }
  
  /**
   * Read by decodeKey both for permute and in the per-character mixing.
   */
  private static long key = 1714396659003562338L;
}
