/*
 * Performs AES encryption and decryption on byte arrays through Bouncy Castle in two ways: CBC
 * through the KeyInfo-based encrypt and decrypt, and GCM with a 128-bit tag through the raw
 * byte-key methods. Each call builds and initializes its own cipher, so no cipher state is shared
 * between calls. Message and algorithm-name strings come from unscrambleString, which depends on
 * the static keys set in the static initializer.
 */
package util.cipher2;

import util.config.KeyInfo;
import util.device.SecureCodec;
import util.crypto.block.CharScrambler;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.AESFastEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import util.error.CodecException;
import util.errors2.IdpFailureException;
import util.entropy.CipherTransform;

public class AesCipher extends CipherTransform {

	private int mode;
	/**
	 * Set only by the constructor: 12 for mode 5, 16 for mode 3.
	 */
	private int blockSize = 0;

	private static byte[] lookupBytes = null;
	private static int lookupSeed;

	private static char seedKey;
	private static char indexKey;
	private static char offsetKey;
	private static char advanceKey;

	static {
		// The lookup table and the four keys must be set before any call to unscrambleString or
		// decodeLookup.
		initLookup();
		seedKey = '\u454b';
		indexKey = '\u4cc9';
		offsetKey = '\uedb9';
		advanceKey = '\u727d';
	}
	
	/**
	 * Any mode other than 5 or 3 is rejected with IdpFailureException, so a constructed object
	 * never keeps blockSize at 0.
	 */
	public AesCipher(int encryptMode) {
		switch (encryptMode) {
		case 5:
			this.mode = encryptMode;
			this.blockSize = 12;
			break;
			
		case 3:
			this.mode = encryptMode;
			this.blockSize = 16;
			break;

		default:
			throw new IdpFailureException(unscrambleString("").intern());
		}
	}

	/**
	 * GCM decryption with no additional authenticated data.
	 */
	public byte[] decrypt(byte[] input, byte[] keyenc, byte[] ivenc) throws CodecException {

		return decryptRaw(input, keyenc, ivenc, null);
	}
		
	/**
	 * CBC decryption. A null argument, an invalid key or an algorithm name that does not match
	 * each ends in IllegalArgumentException.
	 */
	@Override
	public byte[] decrypt(KeyInfo key, byte[] input, byte[] iv) {

		if (key == null || input == null || iv == null)
			throw new IllegalArgumentException(unscrambleString("").intern());
		
		if (key.isValid()) {
			
			if (key.getAlgorithm().equals(unscrambleString("").intern())) {
				
		        BufferedBlockCipher b = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
		
		        KeyParameter cpar = new KeyParameter(key.getEncoded());
		        ParametersWithIV par  = new ParametersWithIV(cpar, iv);
		
		        b.init(false, par);
		    
		        // getOutputSize sets the buffer size and the whole buffer is returned, because the
		        // byte count written by doFinal is not used to trim it.
		        byte[] obuf = new byte[b.getOutputSize(input.length)];
		        
		        int len = b.processBytes(input, 0, input.length, obuf, 0);
		        try {
		            b.doFinal(obuf, len);
		        } catch (Exception e) {
		        	// The partly filled buffer is passed to SecureCodec.shuffleBytes before the
		        	// failure is rethrown as IdpFailureException.
		        	SecureCodec.shuffleBytes(obuf);
		            throw new IdpFailureException(unscrambleString("").intern(), e);
				}
		        byte[] out = obuf;
		
		        return out;
			}
		}

    	throw new IllegalArgumentException(unscrambleString("").intern());
	}

	/**
	 * CBC encryption, with the same argument checks and error handling as the CBC decrypt.
	 */
	@Override
	public byte[] encrypt(KeyInfo key, byte[] input, byte[] iv) {

		if (key == null || input == null || iv == null)
			throw new IllegalArgumentException(unscrambleString("").intern());

		if (key.isValid()) {
			if (key.getAlgorithm().equals(unscrambleString("").intern())) {
				
		        BufferedBlockCipher b = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
		
		        KeyParameter cpar = new KeyParameter(key.getEncoded());
		        ParametersWithIV par  = new ParametersWithIV(cpar, iv);
		
		        b.init(true, par);
		    
		        byte[] obuf = new byte[b.getOutputSize(input.length)];
		        
		        int len = b.processBytes(input, 0, input.length, obuf, 0);
		        try {
		            b.doFinal(obuf, len);
		        } catch (Exception e) {
		        	SecureCodec.shuffleBytes(obuf);
		            throw new IdpFailureException(unscrambleString("").intern(), e);
				}
		        byte[] out = obuf;
		
		        return out;
			}
		}

    	throw new IllegalArgumentException(unscrambleString("").intern());
	}

	@Override
	public int getBlockSize() {
		return blockSize;
	}
	
    // Decodes a name from the lookup table; used for the reflective message lookup.
    private static String decodeLookup(short param1, short param2, short param3) {

    	int len = 4 + param1 * 2;
    	int key = 103 - param2 * 4;
    	byte[] ivec = lookupBytes;
    	 
    	// Output length is 10 - 3*param3 and the first byte is 103 - 4*param2, so all-zero
    	// parameters give a 10-byte result.
    	byte[] outg = new byte[10 - param3 * 3];
    	int len2 = outg.length - 1;
    	
    	{
    		int param = 0;
    		if (ivec == null) {
    			key = len + -len2 - 7;
    			len++;
        	}
    		while (true)
    		{
    			outg[param] = (byte) key;
    			if (param == len2) {
    				break;
    			}
    			param++;
    			// Each following byte is the previous one minus a table byte and 7, and the table
    			// is read from index 4 + 2*param1 onward.
    			key += -ivec[len++] - 7;
    		}
    	}
    	return new String(outg, 0);
    }

    private static void initLookup() {
    	lookupBytes = new byte[] {};
    	lookupSeed = 0x77;
	}

	/**
	 * Decodes s two chars at a time with CharScrambler.decrypt and the four static keys. The first
	 * decoded char gives the length of the text that follows it, so s needs an even length.
	 */
	private static String unscrambleString(String s) {

		char[] out = null;

		if (s != null) {
			out = s.toCharArray();
		}

		/* unscramble string, two chars at a time */
		{
			int len = out.length;
			char[] result = new char[len];
		    int count = 0;
	        char head = 0;

		    while (count < len) {
				char[] in = { out[count], out[count + 1] };
				CharScrambler.decrypt(in, indexKey, advanceKey, offsetKey, seedKey);
		        result[count] = in[0];
		        result[count + 1] = in[1];
		        count += 2;
			}
		    head = result[0];
		    return new String(result, 1, (int)head);
		}
	}

	/**
	 * GCM encryption appends the 16-byte tag, so 32 bytes of input give 48 bytes of output.
	 */
	public byte[] encryptRaw(byte[] input, byte[] keyenc, byte[] ivenc, byte[] aad) throws CodecException {

		KeyParameter cpar = new KeyParameter(keyenc);
        // aad may be null, and the three-argument encrypt and decrypt pass null here.
        AEADParameters par  = new AEADParameters(cpar, 128, ivenc, aad);
        
        AESFastEngine sc = new AESFastEngine();
        GCMBlockCipher b = new GCMBlockCipher(sc);
        b.init(true, par);
    
        byte[] obuf = new byte[b.getOutputSize(input.length)];
        
        int len = b.processBytes(input, 0, input.length, obuf, 0);
        try {
        		b.doFinal(obuf, len);
		} catch (CryptoException e) {
	        throw new CodecException(messageOf(e), e);
		}
        byte[] out = obuf;

        return out;
	}

	/**
	 * In GCM decryption doFinal checks the tag, and a mismatch reaches the caller as
	 * CodecException.
	 */
	public byte[] decryptRaw(byte[] input, byte[] keyenc, byte[] ivenc, byte[] aad) throws CodecException {

		KeyParameter cpar = new KeyParameter(keyenc);
        AEADParameters par  = new AEADParameters(cpar, 128, ivenc, aad);
        
        AESFastEngine sc = new AESFastEngine();
        GCMBlockCipher b = new GCMBlockCipher(sc);
        b.init(false, par);
    
        // The 16-byte tag is removed, so 48 bytes of input give a 32-byte buffer.
        byte[] obuf = new byte[b.getOutputSize(input.length)];
        
        int len = b.processBytes(input, 0, input.length, obuf, 0);
        
        try {
            b.doFinal(obuf, len);
        } catch (CryptoException e) {
            throw new CodecException(messageOf(e), e);
		}
        byte[] out = obuf;

        return out;
	}
	
	public byte[] encrypt(byte[] input, byte[] keyenc, byte[] ivenc) throws CodecException {

		return encryptRaw(input, keyenc, ivenc, null);
	}

	// Reads the exception's message through a reflectively looked-up method.
	private static String messageOf(CryptoException e) {
		try {
			// Looks up a no-argument method by the name that decodeLookup builds and calls it on
			// e.
			return (String) CryptoException.class.getMethod(decodeLookup((short) 0, (short) 0, (short) 0)).invoke(e);
		} catch (Throwable t) {
			// When the invoked method fails, the failure arrives wrapped and its cause is thrown
			// in place of the wrapper.
			Throwable cause = t.getCause();
			if (cause != null) {
				throw rethrow(cause);
			}
			throw rethrow(t);
		}
	}

	// Throws any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Erasure makes the cast unchecked, so any throwable, checked or not, leaves without a
		// throws clause. The return type only lets callers write throw rethrow(...).
		throw (T) thrown;
	}

}
