package util.serial.adapters;

import com.welrotec.idp.mobile.oob.message.OobTransactionSigningResponse;

import java.lang.reflect.Type;

import util.a.y.do_.n;
import util.a.y.do_.p;
import util.a.y.do_.r;
import util.a.y.do_.s;

/**
 * When serialising the Transaction Signing Response Value field to JSON, a Boolean is used.
 * 
 */
public class SigningResponseSerializer implements s{
private static int step = 1;
private static int counter;

  
	@Override
  public n ˏ(final Object src, final Type typeOfSrc, final r context) {
		step = (counter+77) % 128;
	  n ret = serializeValue((OobTransactionSigningResponse.OobTransactionSigningResponseValue) src, typeOfSrc, context);
    if ((step = (counter + 49) % 128) % 2 == 0)
	    throw null;
    return ret;
  }

  public n serializeValue(final OobTransactionSigningResponse.OobTransactionSigningResponseValue src,
      final Type typeOfSrc, final r context) {
	  Boolean result = false;
    if (src == OobTransactionSigningResponse.OobTransactionSigningResponseValue.ACCEPTED) {
	  counter = (step + 109) % 128;
	  result = true;
    } else {
	  counter = (step + 13) % 128;
    }
    return new p(result);
  }
}
