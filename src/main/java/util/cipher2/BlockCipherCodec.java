package util.cipher2;

import util.config.KeyInfo;
import util.device.SecureCodec;
import util.crypto.block.CharMath;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.DESedeParameters;
import util.errors2.IdpFailureException;
import util.entropy.CipherTransform;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;

public class BlockCipherCodec extends CipherTransform
{
	private static final char[] ALPHABET = {};
	private static final char PAIR_KEY = '\u0006';

	private int blockSize = 0;
	private int version;
	
	/* 
	 * Creates the block cipher codec, only version 4 is accepted
	 * @param version The cipher version
	 */
	public BlockCipherCodec(int version)
	{
		if (version != 4)
			throw new IdpFailureException(decodeString("", (byte) 73, 21).intern());
		
		this.version = version;
		this.blockSize = 8;
	}
	
	/* 
	 * Method to decrypt the source array
	 * @param config The configuration contains the key to use before decrypting
	 * @param source The cipher text to decrypt
	 * @param iv The initialization vector, required by cipher algorithms that are run in feedback mode
	 * @return The plaintext array.
	 */
	@Override
	public byte[] decrypt(KeyInfo config, byte[] source, byte[] iv)
	{  
		if ((config == null) || (source == null))
			throw new IllegalArgumentException(decodeString("", (byte) 66, 10).intern());
		
		if (!config.isValid())
			throw new IllegalArgumentException(decodeString("", (byte) 24, 11).intern());
		
		if (config.getAlgorithm().equals(decodeString("", (byte) 43, 6).intern()))
		{
			BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new DESedeEngine()));
			
			// check that an iv exists
			if (iv != null)
			{
				cipher.init(false, new ParametersWithIV(new KeyParameter(config.getEncoded()), iv));
			}
			else
			{  
				// no feedback required, just a direct block cipher transform
				cipher.init(false, new DESedeParameters(config.getEncoded()));
			}
			  
			// get a buffer for the decoded text
			byte[] decrypted = new byte[cipher.getOutputSize(source.length)];
			  
			// now do the decrypt operation
			int decryptedBytes = cipher.processBytes(source, 0, source.length, decrypted, 0);
			
			// now clean up by doing a final op
			try
			{
				cipher.doFinal(decrypted, decryptedBytes);
			}
			catch (Exception e)
			{
				SecureCodec.wipeBytes(decrypted);
				throw new IdpFailureException(decodeString("", (byte) 57, 16).intern(), e);
			}
			
			// return the text
			return decrypted;
		}

		throw new IllegalArgumentException(decodeString("", (byte) 24, 11).intern());  
	}
          
	/* 
	 * Method to get the block size in use by the cipher
	 * @return The encrypt or decrypt block size 
	 */
	@Override
	public int getBlockSize()
	{
		return this.blockSize;
	}
	  
	/* 
	 * Method to encrypt the source array
	 * @param config The configuration contains the key to use before encrypting
	 * @param source The plaintext array to encrypt
	 * @param iv The initialization vector, required by cipher algorithms that are run in feedback mode
	 * @return The cipher text array.
	 */
	@Override
	public byte[] encrypt(KeyInfo config, byte[] source, byte[] iv)
	{ 
		if ((config == null) || (source == null))
			throw new IllegalArgumentException(decodeString("", (byte) 66, 10).intern());
		
		if (!config.isValid())
			throw new IllegalArgumentException(decodeString("", (byte) 24, 11).intern());
		
		if (config.getAlgorithm().equals(decodeString("", (byte) 43, 6).intern()))
		{
			BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new DESedeEngine()));
			
			// check that an iv exists
			if (iv != null)
			{
				cipher.init(true, new ParametersWithIV(new KeyParameter(config.getEncoded()), iv));
			}
			else
			{  
				// no feedback required, just a direct block cipher transform
				cipher.init(true, new DESedeParameters(config.getEncoded()));
			}
			  
			// get a buffer for the encoded text
			byte[] encrypted = new byte[cipher.getOutputSize(source.length)];
			  
			// now do the encrypt operation
			int encryptedBytes = cipher.processBytes(source, 0, source.length, encrypted, 0);

			// now clean up by doing a final op
			try
			{
				cipher.doFinal(encrypted, encryptedBytes);
			}
			catch (Exception e)
			{
				SecureCodec.wipeBytes(encrypted);
				throw new IdpFailureException(decodeString("", (byte) 57, 16).intern(), e);
			}

			// return the text
			return encrypted;
		}

		throw new IllegalArgumentException(decodeString("", (byte) 24, 11).intern());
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
