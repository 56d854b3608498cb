/*
 * Writes a SecureByteArray to JSON as the string returned by SecureCodec.base64EncodeDefault.
 * serialize casts the untyped source and delegates to serializeBytes, and both methods update the
 * static step and counter fields.
 */
package util.serial.adapters;

import com.welrotec.idp.mobile.core.util.SecureByteArray;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import util.device.SecureCodec;

/**
 * When serialising a SecureByteArray field to JSON, an encoded String is used.
 * 
 */
public class SecureByteArraySerializer implements JsonSerializer {
	private static int step;
	private static int counter = 1;
  public JsonElement serializeBytes(final SecureByteArray src, final Type typeOfSrc,
      final JsonSerializationContext context) {
		step = (counter + 27) % 128;
    // A null source returns a Java null, not a JSON null element.
    if (src == null) {
	    counter = (step + 19) % 128;
	    step = (counter + 125) % 128;
        return null;
    } else {
	    // Held in a JsonPrimitive, the encoded text is written as a quoted JSON string.
	    JsonPrimitive ret = new JsonPrimitive(SecureCodec.base64EncodeDefault(src));
	    step = (counter + 51) % 128;
        return ret;
    }
  }

  @Override
  public JsonElement serialize(final Object src, final Type typeOfSrc, final JsonSerializationContext context) {
		step = (counter + 119) % 128;
	  // A source of any other type makes this cast throw ClassCastException.
	  JsonElement ret = serializeBytes((SecureByteArray) src, typeOfSrc, context);
	  counter = (step + 107) % 128;
	  
    return ret;
  }
};
