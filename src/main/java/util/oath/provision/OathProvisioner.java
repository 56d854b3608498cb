/*
 * Provisions OATH tokens from a stored provisioning result, either synchronously through
 * deleteToken or on a background task started by startProvisioning. Both paths read a
 * ProvisioningResult from the store and reject it unless its mode matches this provisioner's mode.
 * They check the OATH activation feature when the result is ready and derive a token-mode byte.
 * They then write the result's settings into the inherited DeviceTokenHandle, and the
 * ProvisioningResult is released in a finally block. The background path also creates the token
 * through the ProvisionCallback and reports the outcome back on the AsyncTask post-execute step.
 */
package util.oath.provision;

import android.os.AsyncTask;

import com.welrotec.idp.mobile.core.ActivationException;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.Token;
import com.welrotec.idp.mobile.otp.oath.OathToken;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import util.device.SecureCodec;
import util.errors3.FormattedRuntimeException;
import util.a.y.license.ActivationFeature;
import util.otp.TokenProvisioner;
import util.app.sdk.provisioning.ProvisioningResult;
import util.provisioning2.ProvisioningResultProvider;
import util.errors2.Environment;
import util.errors2.NativeCallException;
import util.device.token.CipherMode;
import util.device.token.DeviceTokenHandle;
import util.token.ProvisionCallback;

public class OathProvisioner extends TokenProvisioner {

    // Lookup table and settings of the encoded message strings
    private static char[] stringTable = new char[]{};
    /**
     * Subtracted from every table lookup in decodeString.
     */
    private static int stringKey = 166;
    /**
     * While true, decodeString takes its first branch, so neither the char codes nor the int codes
     * are read.
     */
    private static boolean useEncodedBytes = true;
    private static boolean useCharCodes = true;

    /**
     * Defaults to OTP until the constructor replaces it. DUAL_SEED turns on the 0x40 token-mode
     * bit.
     */
    private OathToken.TokenCapability capability =
            OathToken.TokenCapability.OTP;
    /**
     * Never reassigned in this class. Provisioning results must carry this same mode, and it is
     * the base of the token-mode byte.
     */
    private byte mode = 2;
    /**
     * Overwritten by each startProvisioning call and read by the task when it runs, then written
     * as the PROTOCOL_VERSION setting.
     */
    private int version = 1;

    /**
     * The store and the handle go to the superclass, which exposes them as store and callback.
     */
    public OathProvisioner(ProvisioningResultProvider store,
                           DeviceTokenHandle tokenCallback,
                           OathToken.TokenCapability tokenCapability) {
        super(store, tokenCallback);

        SecureCodec.requireAllNotNull(tokenCapability);
        capability = tokenCapability;
    }

    @Override
    public void deleteToken(String tokenId, int tokenType) throws IdpNetworkException, IdpStorageException,
            PasswordManagerException, DeviceFingerprintException, IdpProvisioningException, NativeCallException {
        SecureCodec.requireAllNotNull(tokenId);
        SecureCodec.requireAllNotNull(tokenType);
        // Rejects any token type at or above the version number of protocol V5.
        if (tokenType >= MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5.getVersion())
            throw new IllegalArgumentException(decodeString(127, null, null, "").intern());

        ProvisioningResult pr = null;
        try {
            pr = store.getResult();
        } catch (IdpProvisioningException mpe) {
            throw mpe;
        }

        // A stored result made under a different mode is refused before anything is written to the
        // handle.
        if (pr.getMode() != mode)
            throw new IllegalStateException(decodeString(127, null, null, "").intern());

        // The OATH activation feature is only required once the result reports itself ready.
        if (pr.isReady()) {
            boolean t = Environment.getActivator().hasFeature(ActivationFeature.OATH);
            if (!t)
                throw new ActivationException(decodeString(127, null, null, "").intern());
        }

        try {
            // Because this check sits inside the try, the finally block still releases the result
            // when it throws.
            if (Environment.getChainProvider().isDebuggerAttached())
                throw new FormattedRuntimeException(decodeString(127, null, null, "").intern());

            pr.writeTo(callback);
            byte tokenMode = mode;
            // Unlike the background task, this check applies whether or not the result is ready.
            // Since mode is always 2, only the key length decides: a key length of 64 gives 2 |
            // 0x40 = 0x42 (66), and any other length throws.
            if (capability == OathToken.TokenCapability.DUAL_SEED) {
                if ((tokenMode == 2) &&
                        (pr.getKeyLength() == 64)) {
                    tokenMode = (byte) (tokenMode | 0x40);
                } else {
                    throw new IllegalStateException(decodeString(127, null, null, "").intern());
                }
            }

            // Stored as the single byte produced by encodeByte.
            callback.put(CipherMode.TOKEN_MODE, TokenProvisioner.encodeByte(tokenMode));

            if (pr.hasAdditionalData()) {
                callback.putAdditional(pr.getAdditionalKey(), pr.getAdditionalValue());
            }

            // The identifier is set last, after the mode and any additional data.
            callback.setIdentifier(tokenId);

        } finally {
            pr.release();
        }
    }

    /**
     * The tokenType argument is passed to the task constructor's protocolVersion slot, and userId
     * becomes the task's code. The version is stored on the provisioner, not in the task, so the
     * task sees whatever value the latest call left there when it reaches that step.
     */
    public void startProvisioning(String userId, int tokenType, int protocolVersion, byte[] innerVector,
                                  ProvisionCallback callback) {
        SecureCodec.requireAllNotNull(userId);
        SecureCodec.requireAllNotNull(tokenType);
        SecureCodec.requireAllNotNull(callback);

        version = protocolVersion;

        ProvisionTask pt = new ProvisionTask(userId, tokenType, innerVector, callback);
        // Uses the shared thread pool, so tasks from several calls can run in parallel.
        pt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Wraps encodeByte. The task passes the token-mode byte, widened to int.
     */
    public static byte[] readResource(int mode) {
        return TokenProvisioner.encodeByte(mode);
    }

    public static byte[] readResourceMeta(int version) {
        return TokenProvisioner.encodeByte(version);
    }

    // Decodes a message string through the character lookup table
    private static String decodeString(int offset, int[] codes, String chars, String encoded) {
        // Output character n comes from input element length-1-n, so the result is the input
        // reversed. For three elements, out[0] uses element 2. Each element is shifted by offset
        // (added in the byte branch, subtracted in the other two), looked up in stringTable, and
        // reduced by stringKey.
        byte[] bytes;
        try {
            bytes = encoded != null ? encoded.getBytes("") : null;
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
        char[] charCodes = chars != null ? chars.toCharArray() : null;
        char[] table = stringTable;
        int key = stringKey;
        if (useEncodedBytes) {
            int length = bytes.length;
            char[] out = new char[length];
            for (int n = 0; n < length; n++) {
                out[n] = (char) (table[bytes[length - 1 - n] + offset] - key);
            }
            return new String(out);
        }
        // Only reached when useEncodedBytes is false. The int-code loop below runs only when both
        // flags are false.
        if (useCharCodes) {
            int length = charCodes.length;
            char[] out = new char[length];
            for (int n = 0; n < length; n++) {
                out[n] = (char) (table[charCodes[length - 1 - n] - offset] - key);
            }
            return new String(out);
        }
        int length = codes.length;
        char[] out = new char[length];
        for (int n = 0; n < length; n++) {
            out[n] = (char) (table[codes[length - 1 - n] - offset] - key);
        }
        return new String(out);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Non-static, so it reaches the enclosing provisioner through OathProvisioner.this. Its own
     * callback field shadows the inherited handle, which is why the outer handle is fetched
     * through the static accessors.
     */
    public class ProvisionTask extends AsyncTask<Void, Void, ProvisioningOutcome> {

        // Lookup tables and settings of the encoded message strings
        private static byte[] nameTable = new byte[]{};
        private static byte[] messageBytes = new byte[]{};
        private static short[] messageShorts;
        private static int lengthOffset = 32;
        private static int baseIndex = 657791095;
        private static int charKey = 1630931234;

        private String code;
        private byte[] payload;
        /**
         * Assigned in the constructor but not read in the shown code.
         */
        private int protocolVersion;
        private ProvisionCallback callback;

        public ProvisionTask(String code, int protocolVersion, byte[] payload, ProvisionCallback callback) {
            this.code = code;
            this.payload = payload;
            this.callback = callback;
            this.protocolVersion = protocolVersion;
        }

        // Decodes a message string from the byte or short table
        private static String decodeMessage(int offset, short delta, int first, byte mask, int lengthSeed) {
            // The message is built one character at a time and finally turned into a String by a
            // reflective call.
            StringBuilder builder = new StringBuilder();
            int length = lengthSeed + lengthOffset;
            // A lengthSeed of -33 makes length -1, so the length is read from the table slot at
            // baseIndex + offset instead.
            boolean lengthFromTable = length == -1;
            if (lengthFromTable) {
                byte[] bytes = messageBytes;
                if (bytes != null) {
                    length = (byte) (bytes[baseIndex + offset] + lengthOffset);
                } else {
                    length = (short) (messageShorts[baseIndex + offset] + lengthOffset);
                }
            }
            if (length > 0) {
                // Reading starts at the last character's slot and moves down. When the length came
                // from the table, the extra 1 skips the slot that held it.
                int index = offset + length - 2 + baseIndex + (lengthFromTable ? 1 : 0);
                char c = (char) (first + charKey);
                builder.append(c);
                for (int n = 1; n < length; n++) {
                    byte[] bytes = messageBytes;
                    if (bytes != null) {
                        // Each character is the previous one plus the masked, shifted table value,
                        // so the characters form a running sum.
                        c += (byte) (bytes[index] + delta) ^ mask;
                    } else {
                        c += (short) (messageShorts[index] + delta) ^ mask;
                    }
                    index--;
                    builder.append(c);
                }
            }
            // The method name is itself decoded, and the method is invoked on the builder.
            try {
                return (String) Object.class.getMethod(decodeMethodName((byte) 0, (byte) 0, (short) 0))
                        .invoke(builder);
            } catch (Throwable e) {
                // Reflection wraps exceptions thrown by the invoked method, so the cause is
                // rethrown when one exists, and otherwise the reflection error itself.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(e);
            }
        }

        // Decodes a method name from the name table
        private static String decodeMethodName(byte shiftSeed, byte startSeed, short valueSeed) {
            int value = 11 - startSeed * 7;
            int shift = shiftSeed * 3;
            byte[] table = nameTable;
            int seed = 116 - valueSeed * 12;
            // Each shiftSeed step removes three bytes, so a seed of 0 yields eight bytes.
            byte[] out = new byte[8 - shift];
            int last = 7 - shift;
            int pos = -1;
            int index;
            int step;
            // With no table, every step equals last. With a table, the first byte is the
            // seed-derived value and later steps come from the table.
            if (table == null) {
                step = last;
                index = value;
            } else {
                index = value;
                value = seed;
                pos++;
                out[pos] = (byte) value;
                if (pos == last) {
                    return new String(out, 0);
                }
                step = table[index];
            }
            while (true) {
                // Each byte is the previous value minus the step plus 3.
                value = value - step + 3;
                index++;
                pos++;
                out[pos] = (byte) value;
                if (pos == last) {
                    break;
                }
                step = table[index];
            }
            // This String constructor uses each byte as the low half of a char and 0 as the high
            // half.
            return new String(out, 0);
        }

        @Override
        public ProvisioningOutcome doInBackground(Void... param) {
            ProvisioningOutcome provisioningResult;

            // Outer state is read only through the static accessors.
            ProvisioningResultProvider prp = getClient(OathProvisioner.this);
            ProvisioningResult pr = null;
            try {
                pr = prp.getResult();
                // A mode mismatch is reported as an IdpProvisioningException, so it ends up as an
                // error outcome rather than escaping the task.
                if (pr.getMode() != getMode(OathProvisioner.this))
                    throw new IdpProvisioningException(decodeMessage(-657791095, (short) -55, -1630931150,
                            (byte) 0, -9).intern());

                byte mode = getMode(OathProvisioner.this);
                // The dual-seed bit is only considered when the result is not yet ready. It
                // requires mode 2 and a key length of 64, and anything else fails.
                if (getCapability(OathProvisioner.this) == OathToken.TokenCapability.DUAL_SEED) {
                    if (!pr.isReady()) {
                        if (getMode(OathProvisioner.this) == 2) {
                            if (pr.getKeyLength() == 64) {
                                mode |= 0x40;
                            } else {
                                throw new IdpProvisioningException(decodeMessage(-657791073, (short) 5,
                                        -1630931150, (byte) 0, 18).intern());
                            }
                        } else {
                            throw new IdpProvisioningException(decodeMessage(-657791073, (short) 5,
                                    -1630931150, (byte) 0, 18).intern());
                        }
                    }
                }

                // A ready result needs the OATH activation feature. In that case the dual-seed bit
                // is never set.
                if (pr.isReady()) {
                    boolean t = Environment.getActivator().hasFeature(ActivationFeature.OATH);
                    if (!t)
                        throw new ActivationException(decodeMessage(-657791024, (short) 79, -1630931150,
                                (byte) 0, 27).intern());
                }

                // The settings, token mode, protocol version, any additional data and the
                // identifier all go into the same inherited handle, in this order.
                pr.writeTo(getSettings(OathProvisioner.this));
                getDeviceSettings(OathProvisioner.this).put(CipherMode.TOKEN_MODE, readResource(mode));
                getSettingsAlt(OathProvisioner.this).put(CipherMode.PROTOCOL_VERSION,
                        readResourceMeta(getVersion(OathProvisioner.this)));

                if (pr.hasAdditionalData()) {
                    getRequestSettings(OathProvisioner.this).putAdditional(pr.getAdditionalKey(),
                            pr.getAdditionalValue());
                }

                getProvisioningSettings(OathProvisioner.this).setIdentifier(code);
                // The token is created only after the handle is fully configured.
                Token token = callback.createToken(code, payload);
                Map<String, String> params = pr.getParameters();
                // A null exception marks success for deliverResult.
                provisioningResult = new ProvisioningOutcome(null,
                        token, params);
            } catch (IdpException prx) {
                // Only IdpException is turned into an error outcome. Other throwables leave
                // doInBackground after the finally block has released the result.
                provisioningResult = new ProvisioningOutcome(prx, null, null);
            } finally {
                if (pr != null)
                    pr.release();
            }

            return provisioningResult;
        }

        /**
         * AsyncTask runs this on the main thread with the value doInBackground returned.
         */
        @Override
        public void onPostExecute(ProvisioningOutcome result) {
            deliverResult(result);
        }

        /**
         * Success passes the token and the result parameters, and failure passes only the
         * exception.
         */
        public void deliverResult(ProvisioningOutcome result) {
            if (result.getException() != null)
                callback.onError(result.getException());
            else
                callback.onSuccess(result.getToken(), result.getParameters());
        }

    }

    /**
     * This and the other handle accessors below all return the same inherited callback handle.
     */
    public static DeviceTokenHandle getProvisioningSettings(OathProvisioner tp) {
        return tp.callback;
    }

    public static DeviceTokenHandle getRequestSettings(OathProvisioner tp) {
        return tp.callback;
    }

    public static DeviceTokenHandle getDeviceSettings(OathProvisioner tp) {
        return tp.callback;
    }

    public static DeviceTokenHandle getSettingsAlt(OathProvisioner tp) {
        return tp.callback;
    }

    public static OathToken.TokenCapability getCapability(OathProvisioner tp) {
        return tp.capability;
    }

    /**
     * Gives the task the fixed mode so it can compare it with the stored result.
     */
    public static byte getMode(OathProvisioner tp) {
        return tp.mode;
    }

    public static ProvisioningResultProvider getClient(OathProvisioner tp) {
        return tp.store;
    }

    /**
     * Read at run time, so it reflects the latest startProvisioning call.
     */
    public static int getVersion(OathProvisioner tp) {
        return tp.version;
    }

    public static DeviceTokenHandle getSettings(OathProvisioner tp) {
        return tp.callback;
    }

}
