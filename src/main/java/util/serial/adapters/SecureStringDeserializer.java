/*
 * Builds a SecureString from a JSON string by passing the string and a key from decodeKey to the
 * StringHolder constructor. deserialize delegates to readSecureString, and decodeKey derives its
 * result from the input characters and the class's long key field. All three methods read and
 * write the static step and counter fields.
 */
package util.serial.adapters;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import util.device.StringHolder;

/**
 * When deserializing a SecureString field from JSON, a String is expected. This is used to create
 * a proper SecureString instance.
 *
 */
public class SecureStringDeserializer implements JsonDeserializer {
	/**
	 * Long value that decodeKey mixes into the characters it produces.
	 */
	private static long key = 4007760364786874888L;
	private static int step = 1;
	private static int counter;

	@Override
	public Object deserialize(final JsonElement json, final Type typeOfT, final com.google.gson.JsonDeserializationContext context)
			throws JsonParseException {
		if ((step = (counter + 117) % 128) % 2 == 0) {
			readSecureString(json, typeOfT, context);
			throw null;
		}
		
	  return readSecureString(json, typeOfT, context);
	}

	public SecureString readSecureString(JsonElement json, Type typeOfT, com.google.gson.JsonDeserializationContext context)
			throws JsonParseException {
		// Fails if the element is not a JSON primitive; numbers and booleans are read as their
		// text.
		final String value = json.getAsJsonPrimitive().getAsString();
		final String key = decodeKey("").intern();
		final SecureString ret = new StringHolder(value, key);
	  
	  if ((step = (counter + 95) % 128) % 2 == 0)
	    throw null;
	  
    return ret;
  }

  // decodes the key string handed to the StringHolder
  private static String decodeKey(final String s) {
    // Stays null for a null input, so key[0] below then throws NullPointerException.
    char[] key = null;
    if (s != null) {
	    if ((step = (counter + 55) % 128) % 2 == 0) {
		    s.toCharArray();
		    throw null;
	    }
	    key = s.toCharArray();
    }
	  
	  // The first character multiplies all the others and is left out of the result, so n input
	  // characters give n - 1; an empty input throws here.
	  final char first = key[0];
	  final char[] codes = new char[key.length - 1];
	  
	  int index = 1;
	  while (index < key.length) {
		  if ((counter = (step + 95) % 128) % 2 != 0) {
			  codes[index % 1] = (char) ((key[index] | index * first) - SecureStringDeserializer.key);
			  index += 71;
			  continue;
		  }
		  // Each later character is XORed with index times the first character and with the long
		  // key, then narrowed to char, so only the key's low 16 bits matter; at index 1 the
		  // mixed-in term is just the first character.
		  codes[index - 1] = (char) (key[index] ^ index * first ^ SecureStringDeserializer.key);
		  index++;
    }
    final String ret = new String(codes);
    if ((counter = (step + 125) % 128) % 2 != 0) {
	    int fault = 59 / 0;
    }
    return ret;
  }
}
