package util.codec4;

import util.lib.security.annotations.Sensitive;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import util.device.SecureCodec;
import org.bouncycastle.crypto.engines.DESedeEngine;
import util.error.CodecException;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * A utility class with methods for encrypting and decrypting binary data 
 * with a buffered block cipher under a fixed key.
 */
public class CipherWrapper {
    
    /**
     * Construct an instance with the engine wrapped in CBC mode.
     */
    public CipherWrapper(byte[] key) {
        this(key, false);
    }

    /**
     * Construct an instance; the engine is used directly when isCompressed
     * is set, otherwise it is wrapped in CBC mode.
     */
    public CipherWrapper(byte[] key, boolean isCompressed) {
        if (isCompressed) engine = new BufferedBlockCipher(new DESedeEngine());
        else engine = new BufferedBlockCipher(new CBCBlockCipher(new DESedeEngine()));
        this.keyParam = new KeyParameter(key);
    }
    
    
    /**
     * Encrypt the given clear text bytes. Null or empty input gives an
     * empty array.
     */
    @Sensitive
    public synchronized byte[] encrypt(byte[] input) throws CodecException {
        if (input == null || input.length == 0)
            return new byte[0];

        engine.init(true, keyParam);

        return process(input);
    }


    /**
     * Decrypt the given cipher text bytes. Null or empty input gives an
     * empty array.
     */
    @Sensitive
    public synchronized byte[] decrypt(byte[] input) throws CodecException {
        if (input == null || input.length == 0)
            return new byte[0];

        engine.init(false, keyParam);

        return process(input);
    }
    
    
    // Runs the input through the initialised engine
    @Sensitive
    private byte[] process(byte[] input) throws CodecException {

        byte[] output = null;

        try {
            int outputSize = engine.getOutputSize(input.length);
            output = new byte[outputSize];
            int outputOffset = engine.processBytes(input, 0, input.length, output, 0);
            outputOffset += engine.doFinal(output, outputOffset);

            // Trim the result when fewer bytes were produced than reserved
            if (outputOffset < outputSize) {
                byte[] actualOut = new byte[outputOffset];
                SecureCodec.copyBytesInto(output, 0, actualOut, 0, outputOffset);
                output = actualOut;
            }

            return output;
        } catch (CryptoException e) {
            // Ensure any partial content does not linger
            SecureCodec.shuffleBytes(output);
            String message;
            try {
                message = (String) CryptoException.class.getMethod(decryptString(0, (short) 0, 0), (Class<?>[]) null).invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw rethrow(cause);
                }
                throw rethrow(t);
            }
            throw new CodecException(message, e);
        }
    }
    
    
//-------------------------------------------------------------------------
//-- Initialisation
//-------------------------------------------------------------------------

    private CipherWrapper() {}
        

//-------------------------------------------------------------------------
//-- Instance Variables
//-------------------------------------------------------------------------

    private BufferedBlockCipher engine;
    private KeyParameter keyParam;

    
//-------------------------------------------------------------------------
//-- String Decoding
//-------------------------------------------------------------------------


    private static int stateA;
    private static int stateB;
    static {
        initTables();

        stateA = 0;
        stateB = 1;
    }
    
    
    private static byte[] table = null;
    private static int tableSeed;

    
    private static void initTables() {
        table = new byte[] {};
        tableSeed = 85;
    }
    

    private static String decryptString(int lengthParam, short offsetParam, int startParam) {
        int index = offsetParam * 3 + 4;
        byte[] scrambleTable = table;
        int v = startParam * 2 + 103;
        int length = lengthParam * 3 + 10;
        byte[] mappedData = new byte[length];
        fill: {
            int step;
            int i;
            if (scrambleTable == null) {
                v = length;
                step = index;
                i = 0;
            } else {
                mappedData[0] = (byte) v;
                i = 1;
                if (i == length) {
                    break fill;
                }
                step = scrambleTable[index];
            }
            while (true) {
                index++;
                v = v + -step - 7;
                mappedData[i++] = (byte) v;
                if (i == length) {
                    break;
                }
                step = scrambleTable[index];
            }
        }

        return new String(mappedData, 0);
    }

    // Rethrows the given throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
