package util.crypto.asn1;

import com.welrotec.idp.mobile.core.util.SecureByteArray;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import util.crypto.core.engines.AesEngine;
import util.crypto.core.errors.CryptoException;
import util.crypto.core.math.BigIntegerFactory;
import util.crypto.core.modes.CbcBlockCipher;
import util.crypto.core.paddings.BlockPadding;
import util.crypto.core.paddings.PaddedBufferedBlockCipher;
import util.crypto.core.params.IvParameter;
import util.crypto.core.params.KeyParameter;
import util.device.SecureCodec;

public class CipherHelper {

    // call counters mixed on every call; their parity picks branches that throw
    private static int flowToken;
    private static int flowState = 1;

    public static BigInteger toBigInteger(SecureByteArray bytes) throws NoSuchAlgorithmException
    {
        int start = flowToken;
        int startLow = start & 0x1f;
        int startMerged = -(-(start ^ 0x1f | startLow));
        flowState = ((startLow ^ startMerged) + ((startMerged & startLow) << 1)) % 128;
        SecureCodec.requireAllNotNull(new Object[] { bytes });

        BigInteger value = BigIntegerFactory.fromBytes(bytes.toByteArray());

        int state = flowState;
        int common = state & 0x51;
        int differing = (state | 0x51) & ~common;
        int carry = -(-(common << 1));
        int sum = (differing & carry) + (differing | carry);
        flowToken = sum % 128;
        if (sum % 2 != 0) {
            throw null;
        }
        return value;
    }

    public static byte[] decrypt(byte[] cipherText, byte[] iv, byte[] key) throws GeneralSecurityException, CryptoException
    {
        SecureCodec.requireAllNotNull(new Object[]{ cipherText, iv, key } );

        final AesEngine aes = new AesEngine();
        final CbcBlockCipher cbc = new CbcBlockCipher(aes);
        final PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(cbc, new BlockPadding());

        cipher.init(false, new IvParameter(new KeyParameter(key), iv));

        // work out the maximum size of the decrypted data
        byte[] output = new byte[cipher.getOutputSize(cipherText.length)];
        int outputSize = cipher.processBytes(cipherText, 0, cipherText.length, output, 0);
        outputSize += cipher.doFinal(output, outputSize);

        byte[] result = SecureCodec.copyOfRange(output, 0, outputSize);
        flowToken = (-2 - ~(flowState + 74)) % 128;
        return result;

    }

}
