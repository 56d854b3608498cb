package util.serial.adapters;

import java.lang.reflect.Type;
import java.util.Date;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/**
 * When deserializing a Date field from JSON, a Date is expected as a POSIX nr of milliseconds,
 * i.e. a long nr. This POSIX timestamp is used to create a proper Date instance.
 *
 */
public class DateDeserializer implements JsonDeserializer {
	private static int step = 1;
	private static int counter;
  
 @Override
 public Object deserialize(final JsonElement json, final Type typeOfT, final com.google.gson.JsonDeserializationContext context)
      throws JsonParseException {
   if ((counter = (step + 47) % 128) % 2 != 0) {
     toDate(json, typeOfT, context);
     throw null;
   } else {
     return toDate(json, typeOfT, context);
   }
  }

  public Date toDate(JsonElement json, Type typeOfT, com.google.gson.JsonDeserializationContext context)
      throws JsonParseException {
    long posixTimestamp = json.getAsJsonPrimitive().getAsLong();
    counter = (step + 65) % 128;
    return new Date(posixTimestamp);
  }
};
