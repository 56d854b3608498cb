package util.auth.ops;

import com.welrotec.idp.mobile.core.util.SecureString;

import util.crypto.block.CharScrambler;
import util.device.StringHolder;
import util.error2.CodedException;

class ConfigSecrets {
	private static int stateIndex = 1;
	private static char keyHigh = 14942;
	private static char keyLow = 62503;
	private static int stateCounter;
	private static char keyMid = 26102;
	private static char keyTail = 27046;

	public static SecureString[] getSecureStrings() {
		 SecureString strings[] = new SecureString[] {
					new StringHolder(decode("").intern())
			};
        
		 stateCounter = (stateIndex + 59) % 128;
			
		 return strings;
	}

	// Decodes two characters at a time; the first decoded character holds the length of the result.
	private static String decode(String str)
	{
		char chars[];

		if(str != null)
		{
			chars = str.toCharArray();
			stateIndex = (stateCounter + 45) % 128;
		} else
		{
			chars = null;
		}
		char source[] = chars;
		chars = new char[source.length];
		char pair[] = new char[2];
		for(int i = 0; i < source.length; i += 2)
		{
			stateIndex = (stateCounter + 23) % 128;
			pair[0] = source[i];
			pair[1] = source[i + 1];
			CharScrambler.decrypt(pair, keyMid, keyTail, keyLow, keyHigh);
			chars[i] = pair[0];
			chars[i + 1] = pair[1];
		}

		str = new String(chars, 1, chars[0]);
		stateCounter = (stateIndex + 93) % 128;
		return str;
	}

	
    /**
     * Returns the decoded secret wrapped in a {@link StringHolder}.
     * @return the decoded secret
     * @see SecureString
     */
    public static SecureString getDefaultSecret() {
        StringHolder sh = new StringHolder(decode("").intern());
        
        int sum = (stateIndex & 0x42) + (stateIndex | 0x42);
        stateCounter = (~sum + (sum << 1)) % 128;
        
        if (stateCounter % 2 != 0)
            throw null;
        
        return sh;
    }

    /**
     * Returns a new {@link Base64Decryptor} if the given name matches; any {@link Exception} while creating it is reported as a {@link CodedException}.
     * @param name - String to compare to the decoded name
     * @return valid {@link KeyDeriver}
     * @throws CodedException if the name does not match or the decryptor could not be created
     * @see Base64Decryptor
     */
	public static KeyDeriver createChecked(String name) throws CodedException {
        int state = stateIndex;
        stateCounter = (((state | 0x7a) << 1) - (state ^ 0x7a) - 1) % 128;
		if (!name.equalsIgnoreCase(decode("").intern())) {
			throw new CodedException(1, name +decode("").intern());
		}
		Base64Decryptor decryptor;
		try {
			decryptor = new Base64Decryptor();
			state = stateIndex;
		} catch (Exception e) {
			throw new CodedException(1, name + decode("").intern());
		}
		stateCounter = (state + 49) % 128;
		stateCounter = (state + 41) % 128;
		return decryptor;
	}

	

}
