/*
 * Writes a SecureString to JSON as the text its toString returns. serialize casts the untyped
 * source and delegates to serializeString, and both methods update the static step and counter
 * fields shared by all instances.
 */
package util.serial.adapters;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public class SecureStringSerializer implements JsonSerializer {
  private static int step = 1;
  private static int counter;
    @Override
  public JsonElement serialize(final Object src, final Type typeOfSrc, final JsonSerializationContext context) {
	  step = (counter + 87) % 128;
	  final int parity = step % 2;
		
	  JsonElement ret = serializeString((SecureString) src, typeOfSrc, context);
	  
		if (parity == 0) {
			int fault = 60 / 0;
		}
		
	  if ((step = (counter + 61) % 128) % 2 == 0)
		  throw null;
    return ret;
  }

  public JsonElement serializeString(final SecureString src, final Type typeOfSrc, final JsonSerializationContext context) {
	  step = (counter + 123) % 128;
    
    // A null source returns a Java null rather than a JSON null element.
    if (src == null) {
      if ((counter = (step + 41) % 128) % 2 != 0) {
        int fault = 0 / 0;
      }
      return null;
    } else {
	    // The JSON output holds whatever text toString yields for this SecureString.
	    JsonPrimitive ret = new JsonPrimitive(src.toString());
	    step = (counter + 81) % 128;
	    return ret;
    }
  }
}
