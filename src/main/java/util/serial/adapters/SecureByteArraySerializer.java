package util.serial.adapters;

import com.welrotec.idp.mobile.core.util.SecureByteArray;

import java.lang.reflect.Type;

import util.a.y.do_.n;
import util.a.y.do_.p;
import util.a.y.do_.r;
import util.a.y.do_.s;
import util.device.SecureCodec;

/**
 * When serialising a SecureByteArray field to JSON, an encoded String is used.
 * 
 */
public class SecureByteArraySerializer implements s {
	private static int step;
	private static int counter = 1;
  public n serializeBytes(final SecureByteArray src, final Type typeOfSrc,
      final r context) {
		step = (counter + 27) % 128;
    if (src == null) {
	    counter = (step + 19) % 128;
	    step = (counter + 125) % 128;
        return null;
    } else {
	    p ret = new p(SecureCodec.base64EncodeDefault(src));
	    step = (counter + 51) % 128;
        return ret;
    }
  }

  @Override
  public n ˏ(final Object src, final Type typeOfSrc, final r context) {
		step = (counter + 119) % 128;
	  n ret = serializeBytes((SecureByteArray) src, typeOfSrc, context);
	  counter = (step + 107) % 128;
	  
    return ret;
  }
};
