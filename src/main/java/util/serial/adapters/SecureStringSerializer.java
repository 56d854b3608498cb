package util.serial.adapters;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.lang.reflect.Type;

import util.a.y.do_.n;
import util.a.y.do_.p;
import util.a.y.do_.r;
import util.a.y.do_.s;

public class SecureStringSerializer implements s {
  private static int step = 1;
  private static int counter;
    @Override
  public n ˏ(final Object src, final Type typeOfSrc, final r context) {
	  step = (counter + 87) % 128;
	  final int parity = step % 2;
		
	  n ret = serializeString((SecureString) src, typeOfSrc, context);
	  
		if (parity == 0) {
			int fault = 60 / 0;
		}
		
	  if ((step = (counter + 61) % 128) % 2 == 0)
		  throw null;
    return ret;
  }

  public n serializeString(final SecureString src, final Type typeOfSrc, final r context) {
	  step = (counter + 123) % 128;
    
    if (src == null) {
      if ((counter = (step + 41) % 128) % 2 != 0) {
        int fault = 0 / 0;
      }
      return null;
    } else {
	    p ret = new p(src.toString());
	    step = (counter + 81) % 128;
	    return ret;
    }
  }
}
