/*
 * Maps an OobTransactionVerifyResponseValue to a JSON boolean: true only for ACCEPTED, false for
 * any other value or null. serialize casts the untyped source and passes it to serializeValue, and
 * both methods update the static step and counter fields.
 */
package util.serial.adapters;

import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyResponse;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * When serialising the Transaction Verify Response Value field to JSON, a Boolean is used.
 * 
 * 
 */
public class VerifyResponseSerializer implements JsonSerializer {
  private static int step = 1;
  private static int counter;
  @Override
  public JsonElement serialize(final Object src, final Type typeOfSrc, final JsonSerializationContext context) {
	  step = (counter + 91) % 128;
	  final int parity = step % 2;
	  final OobTransactionVerifyResponse.OobTransactionVerifyResponseValue value =
			  (OobTransactionVerifyResponse.OobTransactionVerifyResponseValue) src;
	  if (parity == 0) {
		  serializeValue(value, typeOfSrc, context);
		  throw null;
	  }
	  return serializeValue(value, typeOfSrc, context);
  }

  public JsonElement serializeValue(final OobTransactionVerifyResponse.OobTransactionVerifyResponseValue src,
      final Type typeOfSrc, final JsonSerializationContext context) {
	  // Starts as true and is cleared in the else branch, the reverse of
	  // SigningResponseSerializer, though both give true only for ACCEPTED.
	  Boolean result = true;
    // The check uses == on the reference, so null goes to the else branch and yields false.
    if (src == OobTransactionVerifyResponse.OobTransactionVerifyResponseValue.ACCEPTED)
	  step = (counter + 53) % 128;
    else {
	  step = (counter + 11) % 128;
	  result = false;
    }
    // The Boolean becomes an unquoted JSON true or false.
    return new JsonPrimitive(result);
  }
}
