package util.devicefingerprint.token;

import com.welrotec.idp.mobile.core.IdpResultCode;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;
import com.welrotec.idp.mobile.otp.devicefingerprint.DeviceFingerprintTokenPolicy;

import java.io.IOException;
import java.util.Arrays;

import util.device.SecureCodec;
import util.text.codec.SecureBytes;
import util.devicefingerprint.FingerprintCollector;
import util.errors2.Environment;

/**
 * Device fingerprint token built from a {@link DeviceFingerprintTokenPolicy}.
 */
public class DeviceFingerprintToken extends FingerprintCollector
{
    /**
     * Shift applied to every character by the string decoder.
     */
    private static int offset = 73;

    /**
     * The token bytes.
     */
    private byte[] tokenBytes;

    /**
     * The fingerprint policy.
     */
    private DeviceFingerprintTokenPolicy policy;

    /**
     * Creates a new {@link DeviceFingerprintToken} with a given
     * {@link DeviceFingerprintTokenPolicy}.
     *
     * @param  policy            The {@link DeviceFingerprintTokenPolicy} to be
     *                           used.
     *
     * @throws DeviceFingerprintException The source data could not be loaded.
     */
    public DeviceFingerprintToken (DeviceFingerprintTokenPolicy policy)
        throws DeviceFingerprintException
    {
        this.tokenBytes = null;

        if (policy == null)
            throw new IllegalArgumentException
                (decodeString (23, 6, 169, false, "").intern());
        else
        {
            this.policy = policy;

            try
            {
                this.loadSource();
            }
            catch (IOException x)
            {
                throw new DeviceFingerprintException (IdpResultCode.FINGERPRINT_FAILED_TO_READ_DATA,
                                                  x, decodeString (37, 27, 167, true, "").intern());
            }
        }
    }

    /**
     * Creates a token with the following bytes:
     * {@code [policy flags, token byte 0, token byte 1]}
     *
     * @return The three token bytes.
     */
    public byte[] createToken() throws DeviceFingerprintException
    {
        // token bytes: [flags, value 1, value 2]
        byte[] fingerPrintBytes = new byte[3];

        // Set the 1st byte to capture policy flags
        fingerPrintBytes[0] = FingerprintPolicies.computeFlags (this.policy);

        byte[] tokenBytes = this.getTokenBytes();

        // copy the two bytes at the end
        System.arraycopy (tokenBytes, 0, fingerPrintBytes, 1, 2);

        return fingerPrintBytes;
    }

    private byte[] getTokenBytes()
    {
        if (tokenBytes == null)
        {
            if (this.policy.isFailIfInvalid())
                tokenBytes = SecureBytes.extractKey (fingerprint, 2);
            else
                tokenBytes = new byte[2];   // zeros
        }

        return tokenBytes;
    }

    /**
     * Creates a new {@link DeviceFingerprintToken} with a given token.
     * Verifies the device.
     *
     * @param salt           The input {@code salt}.
     * @param fingerPrintTokenBytes   The token bytes to verify.
     *                                Must have a length of 3.
     * @param checkIt        Whether the token bytes are compared with the
     *                       current device.
     *
     * @throws IllegalArgumentException The {@code token} length is wrong.
     * @throws DeviceFingerprintException {@code fingerprintTokenBytes} do not match
     *                                    the corresponding value.
     */
    public DeviceFingerprintToken (byte[] salt, byte[] fingerPrintTokenBytes, boolean checkIt)
        throws DeviceFingerprintException
    {
        if (fingerPrintTokenBytes.length!=3)
        {
            throw new IllegalArgumentException (decodeString (18, 3, 171, false, "").intern());
        }

        // Setup the default policy with the first byte of the token
        this.policy = FingerprintPolicies.createPolicy (salt, fingerPrintTokenBytes[0]);

        try
        {
            // Initialise the source data
            this.loadSource ();
        }
        catch (IOException x)
        {
            throw new DeviceFingerprintException (IdpResultCode.FINGERPRINT_FAILED_TO_READ_DATA,
                                                  x, decodeString (37, 27, 167, true, "").intern());
        }

        if (this.policy.isFailIfInvalid() && checkIt)
        {
            byte[] tokenBytes = SecureCodec.copyOfRange (fingerPrintTokenBytes, 1, 3);
            if (!Arrays.equals (tokenBytes, this.getTokenBytes()))
            {
                throw new DeviceFingerprintException (IdpResultCode.FINGERPRINT_CLONE_ATTACK_DETECTED,
                                                  decodeString (31, 22, 170, true, "").intern());
            }

        }
    }

    /**
     * Loads the source fingerprint from the policy's fingerprint source,
     * unless it has already been loaded.
     *
     * @throws IOException               An I/O error occurred.
     * @throws DeviceFingerprintException The underlying OTP libraries returned an error.
     */
    // The service source's share of the fingerprint, as DeviceFingerprintCollector.collect adds it.
    private void initTable() throws DeviceFingerprintException
    {
        if (fingerprintSource.isActive(DeviceFingerprintSource.Type.SERVICE))
        {
            engine.verifyService();
        }
    }

    public void loadSource()
        throws IOException, DeviceFingerprintException
    {
        if (fingerprint == null)
        {
            DeviceFingerprintSource source = this.policy.getDeviceFingerprintSource();
            fingerprintSource = source;
            if (source instanceof CustomFingerprintSource)
            {
                // A custom source resets the engine only when it asks for it
                if (((CustomFingerprintSource) source).isCustom())
                {
                    engine.reset();
                }
            }
            else
            {
                if (Environment.getChainProvider().isDebuggerAttached())
                {
                    engine.reset();
                }
            }

            initTable();

            initialize();

            this.fingerprint = engine.initTables() ;
        }
    }

    /**
     * Decodes an obfuscated string: shifts every character, rotates the
     * result and optionally reverses it.
     */
    private static String decodeString(int length, int rotation, int shift, boolean reverse, String encoded) {
        char[] source = null;
        if(encoded != null) {
            source = encoded.toCharArray();
        }

        char[] chars = new char[length];
        int index = 0;
        while(index < length) {
            chars[index] = ((char)(source[index] + shift));
            chars[index] = ((char)(chars[index] - offset));
            ++index;
        }

        if(rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(chars, 0, copy, 0, length);
            int split = length - rotation;
            System.arraycopy(copy, 0, chars, split, rotation);
            System.arraycopy(copy, rotation, chars, 0, split);
        }

        if(reverse) {
            char[] reversed = new char[length];
            int position = 0;
            while(position < length) {
                reversed[position] = chars[length - position - 1];
                ++position;
            }

            chars = reversed;
        }

        return new String(chars);
    }
}
