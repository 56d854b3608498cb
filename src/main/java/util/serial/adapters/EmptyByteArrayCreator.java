package util.serial.adapters;

import com.welrotec.idp.mobile.core.util.SecureByteArray;

import java.lang.reflect.Type;

import com.google.gson.InstanceCreator;
import util.device.ByteArrayHolder;

/**
 * When deserializing a SecureByteArray field from JSON, an empty byte array is used to create a
 * proper SecureByteArray instance.
 *
 */
public class EmptyByteArrayCreator implements InstanceCreator {
	private static int step;
	private static int counter = 1;

	@Override
	public Object createInstance(final Type type) {
		counter = (step + 29) % 128;
		SecureByteArray secureByteArray = newEmptyBytes(type);
		step = (counter + 117) % 128;
		
	  return secureByteArray;
  }
	
	public SecureByteArray newEmptyBytes(final Type type) {
		SecureByteArray ret = new ByteArrayHolder(new byte[0], true);
		counter = (step + 35) % 128;
		return ret;
	}
}
