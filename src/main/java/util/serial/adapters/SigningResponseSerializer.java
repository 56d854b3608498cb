/*
 * Maps an OobTransactionSigningResponseValue to a JSON boolean: true for ACCEPTED, false for every
 * other value including null. serialize casts the untyped source and delegates to serializeValue,
 * and both methods update the static step and counter fields.
 */
package util.serial.adapters;

import com.welrotec.idp.mobile.oob.message.OobTransactionSigningResponse;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * When serialising the Transaction Signing Response Value field to JSON, a Boolean is used.
 * 
 */
public class SigningResponseSerializer implements JsonSerializer {
private static int step = 1;
private static int counter;

  
	@Override
  public JsonElement serialize(final Object src, final Type typeOfSrc, final JsonSerializationContext context) {
		step = (counter+77) % 128;
	  JsonElement ret = serializeValue((OobTransactionSigningResponse.OobTransactionSigningResponseValue) src, typeOfSrc, context);
    if ((step = (counter + 49) % 128) % 2 == 0)
	    throw null;
    return ret;
  }

  public JsonElement serializeValue(final OobTransactionSigningResponse.OobTransactionSigningResponseValue src,
      final Type typeOfSrc, final JsonSerializationContext context) {
	  Boolean result = false;
    // Compared by reference with ==, so a null src falls to the else branch and keeps false.
    if (src == OobTransactionSigningResponse.OobTransactionSigningResponseValue.ACCEPTED) {
	  counter = (step + 109) % 128;
	  result = true;
    } else {
	  counter = (step + 13) % 128;
    }
    // A Boolean JsonPrimitive is written as an unquoted true or false.
    return new JsonPrimitive(result);
  }
}
