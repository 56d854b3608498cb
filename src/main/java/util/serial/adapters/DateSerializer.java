package util.serial.adapters;

import java.lang.reflect.Type;
import java.util.Date;

import util.a.y.do_.n;
import util.a.y.do_.p;
import util.a.y.do_.r;
import util.a.y.do_.s;

/**
 * When serialising a Date field to JSON, the Date numeric POSIX milliseconds value is used.
 * 
 */

public class DateSerializer implements s {
private static int step = 1;
private static int counter;

  @Override
  public n ˏ(final Object src, final Type typeOfSrc, final r context) {
		counter = (step + 105) % 128;
	  n ret = toJsonPrimitive((Date) src, typeOfSrc, context);
	  if ((counter = (step + 101) % 128) % 2 != 0) {
		  int fault = 1 / 0;
	  }
	  
    return ret;
  }

  public n toJsonPrimitive(final Date src, final Type typeOfSrc, final r context) {
		step = (counter + 47) % 128;
    if (src == null) {
	    if ((step = (counter + 67) % 128) % 2 == 0) {
		    int fault = 79 / 0;
	    }
        return null;
    } else {
        p ret = new p(Long.valueOf(src.getTime()));
        if ((counter = (step + 111) % 128) % 2 != 0) {
	        int fault = 60 / 0;
        }
        return ret;
    }
  }
};
