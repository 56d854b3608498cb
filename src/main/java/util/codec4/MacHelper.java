package util.codec4;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One-shot HMAC over javax.crypto for {@link CipherHelper}.
 */
final class MacHelper
{
    private MacHelper()
    {
    }

    // MAC of data under key with the named algorithm.
    static byte[] compute(String algorithm, byte[] key, byte[] data)
    {
        try
        {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            return mac.doFinal(data);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
