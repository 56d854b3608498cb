package util.serial.adapters;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.lang.reflect.Type;

import com.google.gson.InstanceCreator;
import util.device.StringHolder;

/**
 * When deserializing a SecureString field from JSON, an empty byte array is used to create a
 * proper SecureString instance.
 *
 */
public class EmptyStringCreator implements InstanceCreator {
	private static int step = 1;
	private static int counter;

	@Override
	public Object createInstance(final Type type) {
		step = (counter + 65) % 128;
		SecureString secureString = newEmptyString(type);
		
		if ((counter = (step + 47) % 128) % 2 != 0)
		  throw null;
	  return secureString;
	}
	
	public SecureString newEmptyString(final Type type)
	{
		SecureString ret = new StringHolder(new byte[0],false);
		counter = (step + 17) % 128;
		return ret;
	}
}
