/*
 * Converts a Date to a JSON number holding its milliseconds since the POSIX epoch, for Gson's Date
 * serialization. serialize casts the untyped source to Date and delegates to toJsonPrimitive, and
 * both methods update the static step and counter fields shared by every instance.
 */
package util.serial.adapters;

import java.lang.reflect.Type;
import java.util.Date;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * When serialising a Date field to JSON, the Date numeric POSIX milliseconds value is used.
 * 
 */

public class DateSerializer implements JsonSerializer {
private static int step = 1;
private static int counter;

  @Override
  public JsonElement serialize(final Object src, final Type typeOfSrc, final JsonSerializationContext context) {
		counter = (step + 105) % 128;
	  // The cast throws ClassCastException if Gson hands over an object that is not a Date.
	  JsonElement ret = toJsonPrimitive((Date) src, typeOfSrc, context);
	  if ((counter = (step + 101) % 128) % 2 != 0) {
		  int fault = 1 / 0;
	  }
	  
    return ret;
  }

  public JsonElement toJsonPrimitive(final Date src, final Type typeOfSrc, final JsonSerializationContext context) {
		step = (counter + 47) % 128;
    // A null Date yields a Java null rather than a JSON null element.
    if (src == null) {
	    if ((step = (counter + 67) % 128) % 2 == 0) {
		    int fault = 79 / 0;
	    }
        return null;
    } else {
        // getTime gives milliseconds since the epoch, so a Date one second after the epoch becomes
        // 1000.
        JsonPrimitive ret = new JsonPrimitive(Long.valueOf(src.getTime()));
        if ((counter = (step + 111) % 128) % 2 != 0) {
	        int fault = 60 / 0;
        }
        return ret;
    }
  }
};
