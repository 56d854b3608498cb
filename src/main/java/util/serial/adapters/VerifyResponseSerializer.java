package util.serial.adapters;

import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyResponse;

import java.lang.reflect.Type;

import util.a.y.do_.n;
import util.a.y.do_.p;
import util.a.y.do_.r;
import util.a.y.do_.s;

/**
 * When serialising the Transaction Verify Response Value field to JSON, a Boolean is used.
 * 
 * 
 */
public class VerifyResponseSerializer implements s{
  private static int step = 1;
  private static int counter;
  @Override
  public n ˏ(final Object src, final Type typeOfSrc, final r context) {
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

  public n serializeValue(final OobTransactionVerifyResponse.OobTransactionVerifyResponseValue src,
      final Type typeOfSrc, final r context) {
	  Boolean result = true;
    if (src == OobTransactionVerifyResponse.OobTransactionVerifyResponseValue.ACCEPTED)
	  step = (counter + 53) % 128;
    else {
	  step = (counter + 11) % 128;
	  result = false;
    }
    return new p(result);
  }
}
