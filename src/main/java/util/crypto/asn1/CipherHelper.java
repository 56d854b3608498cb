/*
 * Two helpers built on Bouncy Castle: reading a byte container as a non-negative BigInteger, and
 * AES-CBC decryption with PKCS#7 padding removal. Both check their arguments for null through
 * SecureCodec and update the class's private static counters flowToken and flowState.
 */
package util.crypto.asn1;

import com.welrotec.idp.mobile.core.util.SecureByteArray;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.KeyParameter;
import util.device.SecureCodec;

public class CipherHelper {

    // call counters mixed on every call; their parity picks branches that throw
    private static int flowToken;
    private static int flowState = 1;

    /**
     * Treats the bytes as an unsigned big-endian magnitude, so {0xFF} gives 255 rather than -1 and
     * {0x01, 0x00} gives 256.
     */
    public static BigInteger toBigInteger(SecureByteArray bytes) throws NoSuchAlgorithmException
    {
        int start = flowToken;
        int startLow = start & 0x1f;
        int startMerged = -(-(start ^ 0x1f | startLow));
        flowState = ((startLow ^ startMerged) + ((startMerged & startLow) << 1)) % 128;
        SecureCodec.requireAllNotNull(new Object[] { bytes });

        BigInteger value = BigIntegers.fromUnsignedByteArray(bytes.toByteArray());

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

    /**
     * The key length picks AES-128, 192 or 256 (16, 24 or 32 bytes) and iv must be one 16-byte
     * block; a corrupted pad block makes doFinal throw InvalidCipherTextException, which is a
     * CryptoException.
     */
    public static byte[] decrypt(byte[] cipherText, byte[] iv, byte[] key) throws GeneralSecurityException, CryptoException
    {
        SecureCodec.requireAllNotNull(new Object[]{ cipherText, iv, key } );

        final AESEngine aes = new AESEngine();
        final CBCBlockCipher cbc = new CBCBlockCipher(aes);
        final PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(cbc, new PKCS7Padding());

        cipher.init(false, new ParametersWithIV(new KeyParameter(key), iv));

        // work out the maximum size of the decrypted data
        byte[] output = new byte[cipher.getOutputSize(cipherText.length)];
        // In decryption mode processBytes holds the last block back so doFinal can check its
        // padding; the buffer sized by getOutputSize also counts padding bytes, so it can be
        // longer than the plaintext.
        int outputSize = cipher.processBytes(cipherText, 0, cipherText.length, output, 0);
        // doFinal returns only the bytes it wrote after unpadding, e.g. 32 ciphertext bytes ending
        // in four padding bytes leave outputSize at 28.
        outputSize += cipher.doFinal(output, outputSize);

        byte[] result = SecureCodec.copyOfRange(output, 0, outputSize);
        flowToken = (-2 - ~(flowState + 74)) % 128;
        return result;

    }

}
