package util.serial.adapters;

import java.lang.reflect.Type;
import java.util.Date;

import util.a.y.do_.k;
import util.a.y.do_.n;
import util.a.y.do_.t;

/**
 * When deserializing a Date field from JSON, a Date is expected as a POSIX nr of milliseconds,
 * i.e. a long nr. This POSIX timestamp is used to create a proper Date instance.
 *
 */
public class DateDeserializer implements k {
	private static int step = 1;
	private static int counter;
  
 @Override
 public Object ˊ(final n json, final Type typeOfT, final util.a.y.do_.i context)
      throws t {
   if ((counter = (step + 47) % 128) % 2 != 0) {
     toDate(json, typeOfT, context);
     throw null;
   } else {
     return toDate(json, typeOfT, context);
   }
  }

  public Date toDate(n json, Type typeOfT, util.a.y.do_.i context)
      throws t {
    long posixTimestamp = json.ˋॱ().ˋ();
    counter = (step + 65) % 128;
    return new Date(posixTimestamp);
  }
};
