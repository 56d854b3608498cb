package util.keystore4;

import java.util.HashMap;
import java.util.Map;

import util.crypto.block.CharMath;
import util.keyring.KeyRecord;

public class KeyCache implements KeyStore2
{
	private static final char[] ALPHABET = {};
	private static final char PAIR_KEY = '\u0005';

	private Map<KeyRecord, byte[]> entries = new HashMap<KeyRecord, byte[]>();

	/* 
	 * Method to return a copy of the key data stored for a key record
	 * @param record The key record of the key to read 
	 * @return The key data array for use during object construction 
	 */
	@Override
	public byte[] read(KeyRecord record)
	{
		byte[] data = this.entries.get(record);
		
		if (data != null)
		{
			data = data.clone();
		}
		else
		{
			throw new IllegalStateException(decodeString("", (byte) 73, 22).intern());
		}

		return data;
	}
	
	/* 
	 * Method to store a copy of the key data for a key record
	 * @param record The key record of the key to write
	 * @param data The key data array to store  
	 */
	@Override
	public void write(KeyRecord record, byte[] data)
	{  
		if (data == null)
		{  
			throw new IllegalArgumentException(decodeString("", (byte) 86, 29).intern());
		}
		
		this.entries.put(record, data.clone());
	}
	
	/*
	 * Decodes a string pair by pair over the character table
	 * @param str The encoded text
	 * @param shift The value subtracted from equal pairs and from a trailing odd char
	 * @param chSum The length of the decoded text
	 * @return The decoded text
	 */
	private static String decodeString(String str, byte shift, int chSum)
    {
    	char[] incoming = (str != null) ? str.toCharArray() : null;
    	
    	char[] alfabet = ALPHABET;
    	
    	int length = chSum;
		
    	char xor = PAIR_KEY;
    	char[] plainText = new char[length];
		
		// check length for odd, the last char is only shifted back
		if (0 != length % 2)
		{plainText[--length] = (char)(incoming[length] - shift);}
		
		// we need at least two characters to decode
		if (length > 1)
		{
			// loop in 2s and decode the pairs
			for (int i = 0; i < length; i += 2)
			{
				// get the two current chars to decode
				char starting_char_A = incoming[i];
				char starting_char_B = incoming[i + 1];
				
				// check if the two values are the same (equal)
				if (starting_char_A == starting_char_B)
				{
					// equal chars are only shifted back
					plainText[i] = (char)(starting_char_A - shift);
					plainText[i + 1] = (char)(starting_char_B - shift);
				}
				else
				{
					int starting_char_A_a = CharMath.divide(starting_char_A, xor);
					int starting_char_A_n = CharMath.remainder(starting_char_A, xor);
					int starting_char_B_a = CharMath.divide(starting_char_B, xor);
					int starting_char_B_n = CharMath.remainder(starting_char_B, xor);
					
					// n values are the same, step the a values
					if (starting_char_A_n == starting_char_B_n)
					{
						int final_char_A = CharMath.previousIndex(starting_char_A_a, xor);
						int final_char_B = CharMath.previousIndex(starting_char_B_a, xor);
						
						final_char_A = CharMath.multiplyAdd(final_char_A, starting_char_A_n, xor);
						final_char_B = CharMath.multiplyAdd(final_char_B, starting_char_B_n, xor);
						
						// translate back to the character set
						plainText[i] = alfabet[final_char_A];
						plainText[i + 1] = alfabet[final_char_B];
					}
					else
					{
						// check if the a values are the same, then step the n values
						if (starting_char_A_a == starting_char_B_a)
						{
							int final_char_A = CharMath.previousIndex(starting_char_A_n, xor);
							int final_char_B = CharMath.previousIndex(starting_char_B_n, xor);
							
							final_char_A = CharMath.multiplyAdd(starting_char_A_a, final_char_A, xor);
							final_char_B = CharMath.multiplyAdd(starting_char_B_a, final_char_B, xor);
							
							// translate back to the character set
							plainText[i] = alfabet[final_char_A];
							plainText[i + 1] = alfabet[final_char_B];
						}
						else
						{
							// otherwise the n values are swapped
							int final_char_A = CharMath.multiplyAdd(starting_char_A_a, starting_char_B_n, xor);
							int final_char_B = CharMath.multiplyAdd(starting_char_B_a, starting_char_A_n, xor);
							
							// translate back to the character set
							plainText[i] = alfabet[final_char_A];
							plainText[i + 1] = alfabet[final_char_B];
						}
					}
				}
			}
		}
 
		// return/create our string again
		return new String(plainText);
    }
}
