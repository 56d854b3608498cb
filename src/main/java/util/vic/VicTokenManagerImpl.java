/*
 * Lists, loads and provisions OTP tokens of one kind, wrapping the storage and provisioning layers
 * inherited from OtpTokenManager. The name list keeps only stored names whose type byte is 1 and
 * period byte is -128. A new token goes from createToken to provisionToken, which checks the
 * environment and root policy, calls the provisioner and then reads the token back through
 * getToken and loadToken. Each public method turns a NativeCallException into an
 * IdpStorageException, fetching its message through a reflective call whose method name comes from
 * decodeName. Messages and configuration keys come from decodeString, which uses static key and
 * state fields set in the static initializer.
 */
package util.vic;

import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.OtpConfiguration;
import com.welrotec.idp.mobile.otp.devicefingerprint.DeviceFingerprintTokenPolicy;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;
import com.welrotec.idp.mobile.otp.provisioning.ProvisioningConfiguration;
import com.welrotec.idp.mobile.otp.vic.VicToken;
import com.welrotec.idp.mobile.otp.vic.VicTokenManager;

import java.util.HashSet;
import java.util.Set;

import util.sdk.impl.cipher.CharScrambler;
import util.device.SecureCodec;
import util.device.token.CardEngine;
import util.device.token.DeviceTokenHandle;
import util.device.token.TokenDescriptors;
import util.device.token.TokenKeyInfo;
import util.errors2.Environment;
import util.errors2.KeyStoreHelper;
import util.errors2.NativeCallException;
import util.errors2.StringDecoder;
import util.errors3.FormattedRuntimeException;
import util.otp.TokenProvisioner;
import util.provisioning2.BaseProvisioningConfiguration;
import util.provisioning2.ProvisioningResultProvider;
import util.provisioning3.ProvisioningHandler;
import util.token.OtpTokenManager;
import util.vic.session.DeviceContext;

/**
 * Public entry point; the private helpers below hold the shared checks and the decoding of names
 * and messages.
 */
public class VicTokenManagerImpl extends OtpTokenManager implements VicTokenManager {

    @Override
    public <T extends VicToken> T createToken(String tokenName, ProvisioningConfiguration provisioningConfiguration) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, IdpNetworkException {
        // Delegates to the three-argument overload with the DEFAULT fingerprint policy, so both
        // overloads share one validation and provisioning path.
        return createToken(tokenName, provisioningConfiguration, DeviceFingerprintTokenPolicy.DEFAULT);
    }

    @Override
    public <T extends VicToken> T getToken(String tokenName) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException {
        VicToken token;
        // Rejects a null name before any storage access.
        SecureCodec.requireAllNotNull(tokenName);
        try {
            // A null secret is passed on unchanged; loadToken hands it to storeTokenSecret and to
            // both descriptor reads.
            token = loadToken(tokenName, null);
        } catch (NativeCallException e) {
            String message;
            try {
                // The message is read by invoking a no-argument method on the exception, found by
                // the name that decodeName builds.
                message = (String) NativeCallException.class.getMethod(decodeName((short) 0, 0, (byte) -1)).invoke(e);
            } catch (Throwable t) {
                // A failing reflective call usually wraps the real error as its cause, so the
                // cause is thrown when present and otherwise the throwable itself, without
                // declaring it.
                Throwable cause = t.getCause();
                throw rethrow(cause != null ? cause : t);
            }
            // Storage failures reach callers as IdpStorageException with the fixed code 1010, the
            // native code and the original exception as cause.
            throw new IdpStorageException(1010, e.getCode(), e, message);
        } finally {
            // Release runs whether the load succeeds or throws.
            StringDecoder.release();
        }
        // Unchecked cast to the caller's type; the result is null when no token is stored under
        // the name.
        return (T) token;
    }

    @Override
    public Set<String> listTokenNames() throws IdpStorageException {
        Set<String> vicTokens = new HashSet<String>();
        // The set returned by the name store is emptied in the finally block below, so it is not
        // used after this method.
        Set<String> tokens = nameStore.loadNames();
        try {
            for (String token : tokens) {
                // Type and period are read per name, so one NativeCallException aborts the whole
                // listing.
                byte type = getTokenType(token);
                byte period = getTokenPeriod(token);
                // Only names with type 1 and period -128 count; all others are skipped.
                if ((type == (byte) 1) && (period == (byte) -128)) {
                    vicTokens.add(token);
                }
            }
        } catch (NativeCallException e) {
            String message;
            try {
                message = (String) NativeCallException.class.getMethod(decodeName((short) 0, 0, (byte) -1)).invoke(e);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                throw rethrow(cause != null ? cause : t);
            }
            throw new IdpStorageException(1010, e.getCode(), e, message);
        } finally {
            tokens.clear();
        }
        return vicTokens;
    }

    @Override
    public <T extends VicToken> T getToken(String tokenName, byte[] secret) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException {
        SecureCodec.requireAllNotNull(tokenName, secret);
        VicToken token;
        try {
            token = loadToken(tokenName, secret);
        } catch (NativeCallException e) {
            String message;
            try {
                message = (String) NativeCallException.class.getMethod(decodeName((short) 0, 0, (byte) -1)).invoke(e);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                throw rethrow(cause != null ? cause : t);
            }
            throw new IdpStorageException(1010, e.getCode(), e, message);
        } finally {
            StringDecoder.release();
        }
        return (T) token;
    }

    @Override
    public <T extends VicToken> T createToken(String tokenName, ProvisioningConfiguration provisioningConfiguration, DeviceFingerprintTokenPolicy tokenPolicy) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, IdpNetworkException {
        SecureCodec.requireAllNotNull(tokenName, provisioningConfiguration, tokenPolicy);
        // The configuration's getLimit value is used as the protocol version.
        int protocolVersion = ((BaseProvisioningConfiguration) provisioningConfiguration).getLimit();
        // Only protocol versions V1 and V2 are accepted here; any other version goes to the else
        // branch.
        if (protocolVersion == MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V1.getVersion() || protocolVersion == MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V2.getVersion()) {
            try {
                ProvisioningResultProvider resultProvider = ((BaseProvisioningConfiguration) provisioningConfiguration).createSession(tokenName);
                DeviceTokenHandle deviceTokenHandle = new DeviceTokenHandle(tokenPolicy, protocolVersion);
                // The session from the configuration and a handle built from policy and version
                // are joined into one handler; the fingerprint source's custom data becomes the
                // secret used to read the token back.
                return provisionToken(tokenName, new ProvisioningHandler(resultProvider, deviceTokenHandle), protocolVersion, tokenPolicy.getDeviceFingerprintSource().getCustomData());
            } catch (NativeCallException e) {
                String message;
                try {
                    message = (String) NativeCallException.class.getMethod(decodeName((short) 0, 0, (byte) -1)).invoke(e);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    throw rethrow(cause != null ? cause : t);
                }
                throw new IdpStorageException(1010, e.getCode(), e, message);
            }
        } else {
            // Unsupported protocol versions fail at once, before any session is created.
            throw new IdpRuntimeException(decodeString("").intern(), new Object[0]);
        }
    }

    private <T extends VicToken> T provisionToken(String tokenName, TokenProvisioner provisioner, int protocolVersion, byte[] secret) throws IdpStorageException, IdpNetworkException, PasswordManagerException, DeviceFingerprintException {
        VicToken vicToken;
        // Nothing is provisioned while the chain provider reports an attached debugger.
        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(decodeString("").intern(), new Object[0]);
        } else if (protocolVersion >= MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5.getVersion()) {
            // Versions V5 and above are rejected even if a caller got past the version check in
            // createToken.
            throw new IllegalArgumentException(decodeString("").intern());
        } else {
            // The root policy comes from the OTP configuration found under a decoded key; IGNORE
            // skips the whole check below.
            OtpConfiguration.TokenRootPolicy tokenRootPolicy = ((OtpConfiguration) Environment.requireInstance().findConfiguration(decodeString("").intern())).getPolicy();
            if (tokenRootPolicy != OtpConfiguration.TokenRootPolicy.IGNORE) {
                // the key store fills the table and returns three indices into it
                byte[] decryptedHandle = new byte[128];
                // The helper fills the 128-byte table and returns what is checked below as three
                // indices into it.
                byte[] publicKey = KeyStoreHelper.INSTANCE.transformBytes(decryptedHandle, decodeString("").intern(), false);
                // Three zero indices skip the policy; three distinct non-negative indices lead to
                // a comparison of table values; any other result, including null, applies the
                // policy.
                if (publicKey != null && publicKey.length == 3 && publicKey[0] == (byte) 0 && publicKey[1] == (byte) 0 && publicKey[2] == (byte) 0) {
                    // all indices zero: the root policy is not applied
                } else if (publicKey != null && publicKey.length == 3 && publicKey[0] >= (byte) 0 && publicKey[1] >= (byte) 0 && publicKey[2] >= (byte) 0 && publicKey[0] != publicKey[1] && publicKey[0] != publicKey[2] && publicKey[1] != publicKey[2]) {
                    // Each index is a non-negative byte, so at most 127 and always inside the
                    // 128-byte table.
                    byte first = decryptedHandle[publicKey[0]];
                    byte second = decryptedHandle[publicKey[1]];
                    byte third = decryptedHandle[publicKey[2]];
                    // When the values are ordered and in 0..100, the policy applies only if the
                    // third is below the first: first 10, second 50, third 5 applies it, third 30
                    // does not.
                    if (first < second && first >= (byte) 0 && first <= (byte) 100 && second >= (byte) 0 && second <= (byte) 100 && third >= (byte) 0 && third <= (byte) 100) {
                        if (third < first) {
                            applyRootPolicy(tokenRootPolicy, tokenName);
                        }
                    } else {
                        // Values out of order or outside 0..100 always apply the policy.
                        applyRootPolicy(tokenRootPolicy, tokenName);
                    }
                } else {
                    applyRootPolicy(tokenRootPolicy, tokenName);
                }
            }
            // Provisioning goes ahead only for a name not yet stored; an existing name ends in the
            // storage exception at the end.
            if (!getTokenNames().contains(tokenName)) {
                try {
                    // The provisioner's deleteToken call is the provisioning step here; the token
                    // is read back from storage right after.
                    provisioner.deleteToken(tokenName, protocolVersion);
                } catch (IdpProvisioningException e) {
                    // Provisioning errors pass through unchanged and undeclared.
                    throw rethrow(e);
                } catch (NativeCallException e2) {
                    String message;
                    try {
                        message = (String) NativeCallException.class.getMethod(decodeName((short) 0, 0, (byte) -1)).invoke(e2);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        throw rethrow(cause != null ? cause : t);
                    }
                    // Unlike the public methods, this wrap carries only the native code and
                    // message, with no 1010 code or cause.
                    throw new IdpStorageException(e2.getCode(), message);
                }
                // A non-null secret from the fingerprint source selects the secret overload of
                // getToken; otherwise the plain overload is used.
                if (secret != null) {
                    vicToken = getToken(tokenName, secret);
                } else {
                    vicToken = getToken(tokenName);
                }
                return (T) vicToken;
            }
            // The stored name is appended to the decoded message.
            throw new IdpStorageException(decodeString("").intern() + tokenName);
        }
    }

    /**
     * Sets the second byte table and its seed; it runs from the static block after
     * initStringBytes.
     */
    private static void initTables() {
        cipherBytes2 = new byte[]{};
        seedA = 176;
    }

    /**
     * Sets the byte table that decodeName reads, plus a key value.
     */
    private static void initStringBytes() {
        cipherBytes = new byte[]{};
        cipherKey = 183;
    }

    static {
        // Runs once at class load, before any decoding method can be called.
        initStringBytes();
        initTables();
        stateNext = 0;
        statePrev = 1;
        keyC = 57365;
        keyB = 50618;
        keyA = 60378;
        keyD = 8645;
    }

    // builds the name of the method that is invoked by reflection
    private static String decodeName(short seed, int lengthSeed, byte offset) {
        // With the arguments used in this class, seed 0, length seed 0 and offset -1, the output
        // is 10 bytes and reading starts after table index 3.
        int value = seed * 4 + 103;
        byte[] table = cipherBytes;
        int index = offset + 4;
        int length = lengthSeed * 3 + 10;
        byte[] out = new byte[length];
        int position = 0;
        // This branch runs only when the table field is null.
        if (table == null) {
            value = value + index - 7;
        }
        while (true) {
            int next = position + 1;
            out[position] = (byte) value;
            if (next == length) {
                // The high-byte constructor turns each byte into a char in 0..255.
                return new String(out, 0);
            }
            index++;
            // Each next output byte is the previous one plus the next table entry minus 7.
            value = value + table[index] - 7;
            position = next;
        }
    }

    // decodes an encoded string; the first decoded char holds the length
    private static String decodeString(String encodedText) {
        // The two state fields move on each call and stay in 0..127: from stateNext 0 the first
        // call gives statePrev 121 and stateNext 10, the second gives 3 and 20.
        statePrev = (stateNext + 121) % 128;
        char[] encoded = encodedText != null ? encodedText.toCharArray() : null;
        char[] decoded = new char[encoded.length];
        stateNext = (statePrev + 17) % 128;
        // Chars are unscrambled in pairs with the four static keys, so the input length must be
        // even.
        for (int i = 0; i < encoded.length; i += 2) {
            char[] pair = {encoded[i], encoded[i + 1]};
            CharScrambler.unscramble(pair, keyB, keyD, keyA, keyC);
            decoded[i] = pair[0];
            decoded[i + 1] = pair[1];
        }
        // The first decoded char gives the length of the result, which starts at index 1; a first
        // char of 5 returns decoded chars 1 to 5.
        return new String(decoded, 1, decoded[0]);
    }

    /**
     * Returns null when the name is not stored; otherwise builds the token from its stored
     * descriptors after the same environment and root-policy checks as provisioning.
     */
    private <T extends VicToken> T loadToken(String tokenName, byte[] secret) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
        VicToken vicToken = null;
        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(decodeString("").intern());
        } else {
            OtpConfiguration.TokenRootPolicy tokenRootPolicy = ((OtpConfiguration) Environment.requireInstance().findConfiguration(decodeString("").intern())).getPolicy();
            if (tokenRootPolicy != OtpConfiguration.TokenRootPolicy.IGNORE) {
                // the key store fills the table and returns three indices into it
                byte[] decryptedHandle = new byte[128];
                byte[] publicKey = KeyStoreHelper.INSTANCE.transformBytes(decryptedHandle, decodeString("").intern(), false);
                if (publicKey != null && publicKey.length == 3 && publicKey[0] == (byte) 0 && publicKey[1] == (byte) 0 && publicKey[2] == (byte) 0) {
                    // all indices zero: the root policy is not applied
                } else if (publicKey != null && publicKey.length == 3 && publicKey[0] >= (byte) 0 && publicKey[1] >= (byte) 0 && publicKey[2] >= (byte) 0 && publicKey[0] != publicKey[1] && publicKey[0] != publicKey[2] && publicKey[1] != publicKey[2]) {
                    byte first = decryptedHandle[publicKey[0]];
                    byte second = decryptedHandle[publicKey[1]];
                    byte third = decryptedHandle[publicKey[2]];
                    if (first < second && first >= (byte) 0 && first <= (byte) 100 && second >= (byte) 0 && second <= (byte) 100 && third >= (byte) 0 && third <= (byte) 100) {
                        if (third < first) {
                            applyRootPolicy(tokenRootPolicy, tokenName);
                        }
                    } else {
                        applyRootPolicy(tokenRootPolicy, tokenName);
                    }
                } else {
                    applyRootPolicy(tokenRootPolicy, tokenName);
                }
            }
            if (hasTokenName(tokenName)) {
                if (isTokenUsable(tokenName)) {
                    // A usable token gets the secret stored under its name; the secret may be
                    // null.
                    storeTokenSecret(tokenName, secret);
                } else if (isLegacyToken(tokenName)) {
                    // A token that is not usable but is a legacy token is wiped; the descriptors
                    // are still read afterwards.
                    wipeToken(tokenName);
                }
                // Both descriptor reads use the same secret that may have just been stored.
                CardEngine container = TokenDescriptors.readCardEngine(tokenName, secret);
                TokenKeyInfo keyInfo = TokenDescriptors.readKeyInfo(tokenName, secret);
                // Only container type 1 is accepted, matching the type filter in listTokenNames.
                if (container.getType() != 1) {
                    throw new IdpRuntimeException(decodeString("").intern() + tokenName + decodeString("").intern()
                            + (int) container.getType());
                }
                // The mask keeps every bit above bit 6, so the check passes only for flags in
                // -128..-1: -128 passes, 127 fails.
                if ((container.getFlags() & ~0x7f) != -128) {
                    throw new IdpRuntimeException(decodeString("").intern() + tokenName + decodeString("").intern()
                            + (int) container.getType());
                }
                // The returned token wraps the name, container and key info.
                vicToken = new DeviceContext(tokenName, container, keyInfo);
            }
            return (T) vicToken;
        }
    }

    // throws a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Type erasure makes this cast unchecked, so any throwable leaves without a throws clause;
        // the RuntimeException return type lets callers write throw rethrow(...) so the compiler
        // sees the path end.
        throw (T) thrown;
    }

    /**
     * These fields have no initializers, so they keep the values set earlier by the static block;
     * adding initializers here would overwrite those values, since static initializers run in
     * textual order.
     */
    private static int stateNext;
    private static int statePrev;
    private static char keyC;
    private static char keyB;
    private static char keyA;
    private static char keyD;
    private static byte[] cipherBytes;
    private static int cipherKey;
    private static byte[] cipherBytes2;
    private static int seedA;
}
