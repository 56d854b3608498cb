/*
 * Manages stored one-time-password tokens, keyed by token name, behind the TokenManager interface.
 * The set of known names comes from a SecureStore, while each token's own records (secret, prefix,
 * version array, tag, flag byte, count) are read through the CardEngine that
 * TokenDescriptors.engineFor returns for that name. Checks such as checkToken and isTokenRemovable
 * first confirm the name is listed and then call verifyActivatedModes, which copies the token's
 * secret into every activated mode's store, calls fetchTokenSecret and takes its answer from the
 * name store. Every method first updates the two shared static counters, and checked exceptions
 * from lower layers are rewrapped as IdpStorageException or IdpException.
 */
package util.token;

import android.content.Context;

import com.welrotec.idp.mobile.authentication.AuthMode;
import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.root.RootPolicyException;
import com.welrotec.idp.mobile.otp.OtpConfiguration;
import com.welrotec.idp.mobile.otp.Token;
import com.welrotec.idp.mobile.otp.TokenManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Set;

import util.a.y.auth.AuthInputHandler;
import util.errors2.StringDecoder;
import util.sdk.core.modes.ActiveModeResolver;
import util.crypto.block.CharCipher;
import util.device.MessageTable;
import util.device.SecureCodec;
import util.devicefingerprint.token.CustomFingerprintSource;
import util.devicefingerprint.token.DeviceFingerprintToken;
import util.devicefingerprint.token.FingerprintPolicies;
import util.device.token.CardEngine;
import util.device.token.NativeBridge;
import util.device.token.TokenDescriptors;
import util.device.token.TokenKeyInfo;
import util.entropy.CipherUtil;
import util.errors2.NativeCallException;
import util.fingerprint.crypto.FingerprintCallback;
import util.codec.HexCodec;
import util.secret.ScrambledSecrets;
import util.storage.api.SecureStore;
import util.storage.api.SecureStoreFactory;

/**
 * All static state, including the two counters, the decode tables and the single fingerprint
 * callback, is shared by every instance and every thread. Only nameStore belongs to an instance.
 */
public class OtpTokenManager implements TokenManager {
    /**
     * Key bytes read by decodeMemberName. Set in initStringBytes from the static initializer.
     */
    private static byte[] stringBytes = null;
    private static int stringSeed;
    /**
     * Byte table read by decodeLookupString and also indexed directly to build that method's
     * arguments in the reflective lookups.
     */
    private static byte[] lookupBytes = null;
    /**
     * Passed to CharCipher.permute and mixed into each output char by decryptLookupString. Set by
     * initLongKey.
     */
    private static long keyConstant;
    /**
     * Passed as the count argument to decodeLookupString when looking up some of the reflected
     * methods.
     */
    private static int offsetBase;
    // state counters that drive the opaque branch checks
    private static int stateIndex;
    /**
     * Written alternately with stateIndex. Each update is reduced modulo 128 before it is stored.
     */
    private static int nextState;
    /**
     * Native bridge that runs the shared fingerprint callback and, in storeTokenSecret, signs the
     * data being stored.
     */
    private static NativeBridge registry;
    /**
     * Null until the first constructor call creates and registers a callback. After that every
     * instance shares it.
     */
    private static FingerprintCallback session;
    /**
     * Source of the listed token names, through loadEntries, and of the validity answer that
     * verifyActivatedModes returns.
     */
    protected SecureStore nameStore = SecureStoreFactory.getInstance();

    static {
        // The tables and the key constant are filled here, before any decode helper can run,
        // because every reflective lookup in this class depends on them.
        initStringBytes();
        initTables();
        stateIndex = 0;
        nextState = 1;
        initLongKey();
        registry = NativeBridge.INSTANCE;
        session = null;
        // The form ((a&b)|(a|b))<<1 minus ((a|b)^(a&b)) equals a+b. With nextState 1 this gives
        // 1+0x51 = 82, so stateIndex becomes 82, which is even and skips the throw.
        int next = (((nextState & 0x51) | (nextState | 0x51)) << 1) - ((nextState | 0x51) ^ (nextState & 0x51));
        stateIndex = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    /**
     * Only the first instance, while session is still null, creates a FingerprintCallback and
     * passes it to registry.execute. Later instances reuse it.
     */
    public OtpTokenManager() {
        if (session == null) {
            FingerprintCallback callback = new FingerprintCallback();
            session = callback;
            registry.execute(callback);
        }
    }

    public static void initLongKey() {
        keyConstant = -534844202768292766L;
    }

    /**
     * Sets the table and offset base that decodeLookupString and the reflective calls index into.
     */
    private static void initTables() {
        lookupBytes = new byte[]{};
        offsetBase = 17;
    }

    private static void initStringBytes() {
        stringBytes = new byte[]{};
        stringSeed = 224;
    }

    /**
     * Produces 23 - count bytes. The first byte is start + 97. Each later byte is the previous
     * byte minus key[lenOffset + 3 + i] minus 5. For example, count 20 yields a 3-byte result that
     * reads key[lenOffset+4] and key[lenOffset+5]. new String(bytes, 0) widens each byte to a char
     * with a zero high byte.
     */
    private static String decodeLookupString(byte lenOffset, short start, byte count) {
        byte[] key = lookupBytes;
        int cur = start + 97;
        int li = lenOffset + 4;
        byte[] out = new byte[23 - count];
        int last = 22 - count;
        int idx = 0;
        int delta;
        // A null table leaves the first delta as the index itself, and the first byte is then
        // written inside the loop rather than before it.
        if (key == null) {
            delta = li;
        } else {
            out[idx] = (byte) cur;
            if (idx == last) {
                return new String(out, 0);
            }
            idx++;
            delta = key[li];
        }
        while (true) {
            li++;
            cur = cur - delta - 5;
            out[idx] = (byte) cur;
            if (idx == last) {
                return new String(out, 0);
            }
            idx++;
            delta = key[li];
        }
    }

    /**
     * The output length is 10 - 2*methodLen, the first byte is 103 - 4*methodId, and reading
     * starts at key index 13 - 9*classId. Each following byte adds key[prev] - 9 to the previous
     * one. For example, arguments (1,0,0) give a 10-byte name starting at index 4, and (0,0,1)
     * give 8 bytes starting at index 13. Callers cast the result of invoking the (1,0,0) name to
     * String and the (0,0,1) name to Throwable.
     */
    private static String decodeMemberName(short classId, short methodId, short methodLen) {
        int prev = 13 - classId * 9;
        byte[] key = stringBytes;
        int cur = 103 - methodId * 4;
        int li = methodLen * 2;
        byte[] out = new byte[10 - li];
        int li2 = 9 - li;
        int idx = 0;
        if (key == null) {
            cur = prev + li2 - 9;
            prev++;
        }
        while (true) {
            out[idx] = (byte) cur;
            if (idx == li2) {
                return new String(out, 0);
            }
            idx++;
            cur = cur + key[prev] - 9;
            prev++;
        }
    }

    /**
     * Permutes the input with keyConstant, then treats the first four chars of the result as a
     * key. Each char from index 4 onward is XORed with str[j % 4] and with keyConstant*(j-4), and
     * the cast keeps only its low 16 bits. At j = 4 the product is 0, so only str[0] applies. The
     * returned string drops those four key chars.
     */
    private static String decryptLookupString(String decoded) {
        int state = stateIndex;
        nextState = (state + 5) % 128;
        char[] chars = null;
        if (decoded != null) {
            int next = state + 87;
            nextState = next % 128;
            chars = decoded.toCharArray();
            if (next % 2 == 0) {
                int trap = 87 / 0;
            }
        }
        char[] str = CharCipher.permute(keyConstant, chars);
        for (int j = 4; j < str.length; j++) {
            stateIndex = (nextState + 19) % 128;
            str[j] = (char) (str[j] ^ str[j % 4] ^ (keyConstant * (j - 4)));
        }
        return new String(str, 4, str.length - 4);
    }

    /**
     * The return value depends only on nameStore.isValid. The mode copying and the reflective
     * check before it can only change the outcome by throwing.
     */
    private boolean verifyActivatedModes(String sessionId) throws IdpException {
        // (s^0x5d) + ((s&0x5d)<<1) is an add written as sum plus carry. For example, s = 82 gives
        // 82 + 93 = 175, and 175 % 128 = 47.
        nextState = ((stateIndex ^ 0x5d) + ((stateIndex & 0x5d) << 1)) % 128;
        byte[] request = null;
        boolean valid;
        try {
            // Each session name maps to its own engine and key info. Both are needed to resolve
            // which authentication modes are active.
            CardEngine handler = TokenDescriptors.engineFor(sessionId);
            TokenKeyInfo info = TokenDescriptors.keyInfoFor(sessionId);
            // When the engine holds no data, mode copying is skipped and request stays null, so
            // the finally block receives null.
            if (ScrambledSecrets.hasData(handler)) {
                Set<AuthMode> modes = new ActiveModeResolver(handler, info).getActivatedModes();
                // The raw secret is kept in request so that the finally block can scramble it even
                // if a store call throws.
                request = handler.readSecret();
                Iterator<AuthMode> iterator = modes.iterator();
                stateIndex = (nextState + 123) % 128;
                // Each activated mode is cast to AuthInputHandler, and its store receives the
                // secret encoded as hex, so every mode holds the same copy.
                while (iterator.hasNext()) {
                    int mask = stateIndex & 0x67;
                    int doubled = (stateIndex ^ 0x67 | mask) << 1;
                    int negated = -((stateIndex | 0x67) & ~mask);
                    nextState = ((doubled & negated) + (negated | doubled)) % 128;
                    ((AuthInputHandler) iterator.next()).getStore().store(HexCodec.toHex(request));
                    int mask2 = stateIndex & 0x25;
                    nextState = (((stateIndex ^ 0x25 | mask2) << 1) - ~-((stateIndex | 0x25) & ~mask2) - 1) % 128;
                }
            }
            // Runs the full decrypt-and-wrap chain. A null result skips the reflective check
            // below.
            String secret = fetchTokenSecret(sessionId);
            // This store answer is what the method returns.
            valid = nameStore.isValid(sessionId);
            if (valid) {
                int next = ((nextState | 0x61) << 1) - (nextState ^ 0x61);
                stateIndex = next % 128;
                if (next % 2 != 0) {
                    throw null;
                }
                if (secret != null) {
                    byte[] table;
                    Object wrapper;
                    try {
                        Object[] inputArgs = {secret};
                        table = lookupBytes;
                        byte classKey = table[63];
                        // Builds an object of the decoded class from the secret through its
                        // single-String constructor.
                        wrapper = Class.forName(decodeLookupString(classKey, (byte) (classKey & 0x1f), (byte) -table[14]))
                                .getDeclaredConstructor(String.class).newInstance(inputArgs);
                    } catch (Throwable e) {
                        // Reflection wraps a target's exception as the cause, so the cause is
                        // thrown when present. Otherwise the lookup failure itself is thrown.
                        Throwable cause = e.getCause();
                        throw rethrow(cause != null ? cause : e);
                    }
                    try {
                        byte classKey = table[63];
                        ((Boolean) Class.forName(decodeLookupString(classKey, (byte) (classKey & 0x1f), (byte) -table[14]))
                                .getMethod(decodeLookupString((byte) 36, (byte) -table[26], (byte) offsetBase), (Class<?>[]) null)
                                .invoke(wrapper, (Object[]) null)).booleanValue();
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        throw rethrow(cause != null ? cause : e);
                    }
                    nextState = ((nextState ^ 0x3b) + ((nextState & 0x3b) << 1)) % 128;
                }
            }
        } finally {
            // Runs on every exit, so the secret bytes are scrambled whether the method returns or
            // throws.
            SecureCodec.shuffleBytes(request);
        }
        int mask = stateIndex & 0x45;
        int low = (stateIndex | 0x45) & ~mask;
        int carry = mask << 1;
        // low | carry and low ^ carry rebuild s + 0x45 through the identity (x|y)*2 - (x^y) = x +
        // y.
        nextState = (((low | carry) << 1) - (low ^ carry)) % 128;
        return valid;
    }

    private String fetchTokenSecret(String sessionId) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
        // ((s|0x4d)<<1) - ((s|0x4d) & ~(s&0x4d)) is s + 0x4d, and its parity decides the branch
        // below.
        int start = ((stateIndex | 0x4d) << 1) - (~(stateIndex & 0x4d) & (stateIndex | 0x4d));
        nextState = start % 128;
        String str = null;
        byte[] encrypted = null;
        byte[] decrypted = null;
        try {
            // The engine for this name supplies both the encrypted bytes and the length that the
            // decryption uses.
            CardEngine engine = TokenDescriptors.engineFor(sessionId);
            // The record readers are called by their BlobStorage names; which reader each renamed call stands for is the stand-in's choice.
            encrypted = engine.readBytes();
            if (start % 2 == 0) {
                throw null;
            }
            if (encrypted != null) {
                stateIndex = ((nextState ^ 0x4b) + ((nextState & 0x4b) << 1)) % 128;
            }
            // A missing or empty record returns null without attempting decryption.
            if (encrypted == null || encrypted.length == 0) {
                int low = stateIndex & 7;
                nextState = (low - ~-(-(stateIndex ^ 7 | low)) - 1) % 128;
            } else {
                // getSize supplies the length argument that CipherUtil.decrypt is given alongside
                // the bytes.
                int length = engine.getSize();
                decrypted = CipherUtil.decrypt(CipherUtil.CipherAlgorithm.DEFAULT, encrypted, length);
                // A failed decryption also ends with null.
                if (decrypted == null) {
                    int check = ((nextState | 0x41) << 1) - (nextState ^ 0x41);
                    stateIndex = check % 128;
                    if (check % 2 != 0) {
                        int trap = 91 / 0;
                    }
                    int low = stateIndex & 0x61;
                    nextState = (low + (stateIndex ^ 0x61 | low)) % 128;
                } else {
                    // The decrypted bytes become text using the charset name produced by
                    // decryptLookupString. An unsupported name lands in the catch below.
                    str = new String(decrypted, decryptLookupString("").intern());
                    Context context = ApplicationContextHolder.getContext();
                    byte[] table;
                    Object source;
                    try {
                        table = lookupBytes;
                        byte classKey = table[9];
                        byte nameKey = classKey;
                        // Calls a no-argument method, looked up by a decoded name, on the
                        // application context. Its result is the first link of the chain built
                        // next.
                        source = Class.forName(decodeLookupString(classKey, nameKey, nameKey))
                                .getMethod(decodeLookupString((byte) (offsetBase | 0x28), (byte) -table[40],
                                        (byte) -table[41]), (Class<?>[]) null).invoke(context, (Object[]) null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        throw rethrow(cause != null ? cause : e);
                    }
                    String extra = decryptLookupString("").intern();
                    Object first;
                    try {
                        Object[] args = new Object[2];
                        args[1] = extra;
                        args[0] = source;
                        byte classKey = table[63];
                        Class<?> type = Class.forName(decodeLookupString(classKey, (byte) (classKey & 0x1f), (byte) -table[14]));
                        byte argKey = table[63];
                        // The parameter type decodes from the same arguments as the class being
                        // built, so source must be an instance of that class. The new object pairs
                        // it with the decoded extra string.
                        first = type.getDeclaredConstructor(Class.forName(decodeLookupString(argKey, (byte) (argKey & 0x1f),
                                (byte) -table[14])), String.class).newInstance(args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        throw rethrow(cause != null ? cause : e);
                    }
                    Object second;
                    try {
                        Object[] args = new Object[2];
                        args[1] = str;
                        args[0] = first;
                        byte classKey = table[63];
                        Class<?> type = Class.forName(decodeLookupString(classKey, (byte) (classKey & 0x1f), (byte) -table[14]));
                        byte argKey = table[63];
                        // Wraps first together with the decrypted text into a second instance of
                        // the same class.
                        second = type.getDeclaredConstructor(Class.forName(decodeLookupString(argKey, (byte) (argKey & 0x1f),
                                (byte) -table[14])), String.class).newInstance(args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        throw rethrow(cause != null ? cause : e);
                    }
                    boolean matches;
                    try {
                        byte classKey = table[63];
                        // A no-argument boolean method on second decides whether the extra call
                        // below runs.
                        matches = (Boolean) Class.forName(decodeLookupString(classKey, (byte) (classKey & 0x1f), (byte) -table[14]))
                                .getMethod(decodeLookupString((byte) 52, (byte) table[45], (byte) offsetBase), (Class<?>[]) null)
                                .invoke(second, (Object[]) null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        throw rethrow(cause != null ? cause : e);
                    }
                    // When the check is true, another boolean method runs on second. Its value is
                    // discarded, so only an exception from it has any effect.
                    if (matches) {
                        int mask = nextState & 0x67;
                        int check = ((nextState | 0x67) & ~mask) - ~-(-(mask << 1)) - 1;
                        stateIndex = check % 128;
                        try {
                            byte classKey = table[63];
                            ((Boolean) Class.forName(decodeLookupString(classKey, (byte) (classKey & 0x1f), (byte) -table[14]))
                                    .getMethod(decodeLookupString((byte) 36, (byte) -table[26], (byte) offsetBase), (Class<?>[]) null)
                                    .invoke(second, (Object[]) null)).booleanValue();
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            throw rethrow(cause != null ? cause : e);
                        }
                        if (check % 2 != 0) {
                            throw null;
                        }
                        stateIndex = (nextState + 41) % 128;
                    }
                    try {
                        byte classKey = table[63];
                        // The string the method finally returns comes from this call on second,
                        // not from the raw decrypted text.
                        str = (String) Class.forName(decodeLookupString(classKey, (byte) (classKey & 0x1f), (byte) -table[14]))
                                .getMethod(decodeLookupString((byte) -table[30], (byte) -table[40], (byte) -table[54]),
                                        (Class<?>[]) null).invoke(second, (Object[]) null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        throw rethrow(cause != null ? cause : e);
                    }
                    int mask = nextState & 0x1d;
                    stateIndex = (((nextState ^ 0x1d | mask) << 1) - ~-((nextState | 0x1d) & ~mask) - 1) % 128;
                }
            }
        } catch (UnsupportedEncodingException e) {
            // an unsupported encoding leaves the secret as resolved so far
        } finally {
            // Both byte buffers are scrambled on every exit, including the early returns of null.
            SecureCodec.shuffleBytes(encrypted);
            SecureCodec.shuffleBytes(decrypted);
        }
        int mask = nextState & 9;
        int any = nextState ^ 9 | mask;
        // mask | any equals n|9 and any ^ mask equals n^9, so the result is n + 9. For example, n
        // = 120 gives 129 % 128 = 1.
        stateIndex = (((mask | any) << 1) - (any ^ mask)) % 128;
        return str;
    }

    @Override // com.welrotec.idp.mobile.otp.TokenManager
    public Set<String> getTokenNames() throws IdpStorageException {
        stateIndex = (((nextState | 0x33) << 1) - (nextState ^ 0x33)) % 128;
        Set<String> names = listTokenNames();
        int next = nextState + 99;
        stateIndex = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return names;
    }

    @Override // com.welrotec.idp.mobile.otp.TokenManager
    public boolean removeToken(String sessId) throws IdpException {
        int mask = stateIndex & 0x35;
        // (s&0x35) + (s|0x35) equals s + 0x35, and its parity chooses between the two null checks
        // below.
        int next = mask + (stateIndex ^ 0x35 | mask);
        nextState = next % 128;
        if (next % 2 == 0) {
            Object[] args = new Object[0];
            args[0] = sessId;
            SecureCodec.requireAllNotNull(args);
        } else {
            SecureCodec.requireAllNotNull(sessId);
        }
        boolean removed;
        try {
            // The result is whatever isTokenRemovable reports. Nothing in this method deletes a
            // record itself.
            removed = isTokenRemovable(sessId);
        } catch (NativeCallException e) {
            // The native error code is carried into the IdpException together with the fixed 1010
            // and the original exception.
            int code = e.getCode();
            String message;
            try {
                // The message is taken from the caught exception through the no-argument method
                // named by decodeMemberName(1,0,0).
                message = (String) NativeCallException.class.getMethod(decodeMemberName((byte) 1, (byte) 0, (byte) 0),
                        (Class<?>[]) null).invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                throw rethrow(cause != null ? cause : t);
            }
            throw new IdpException(1010, code, e, message, new Object[0]);
        }
        int low = stateIndex ^ 0xd;
        // Negating twice leaves (s&0xd)<<1 unchanged, so the next line adds low and carry to give
        // s + 0xd.
        int carry = -(-((stateIndex & 0xd) << 1));
        int check = (low ^ carry) + ((carry & low) << 1);
        nextState = check % 128;
        if (check % 2 == 0) {
            int trap = 78 / 0;
        }
        return removed;
    }

    /**
     * Returns true only when the name is listed, isLegacyToken and hasActiveFingerprint both
     * return true, and the counter check made after them is odd. Every other path returns false.
     */
    public boolean isTokenUsable(String serial) throws IdpStorageException, PasswordManagerException, NativeCallException {
        int next = (stateIndex ^ 0x6f) + ((stateIndex & 0x6f) << 1);
        nextState = next % 128;
        boolean fpActive = false;
        boolean known = hasTokenName(serial);
        if (next % 2 == 0) {
            int trap = 65 / 0;
        }
        // An unlisted name is unusable and skips the version and fingerprint checks.
        if (!known) {
            int check = (stateIndex & ~0x77 | ~stateIndex & 0x77) + ((stateIndex & 0x77) << 1);
            nextState = check % 128;
            if (check % 2 == 0) {
                int trap = 79 / 0;
            }
            return false;
        }
        boolean counted = false;
        // Only tokens with a record version below 3 get the fingerprint check.
        if (isLegacyToken(serial)) {
            int mask = nextState & 0x17;
            int any = nextState ^ 0x17 | mask;
            stateIndex = ((mask & any) + (any | mask)) % 128;
            if (hasActiveFingerprint(serial)) {
                int check = (stateIndex ^ 0x2d) + ((stateIndex & 0x2d) << 1);
                int state = check % 128;
                nextState = state;
                if (check % 2 != 0) {
                    fpActive = true;
                }
                state += 75;
                stateIndex = state % 128;
                counted = true;
            }
        }
        // counted only chooses which counter update runs and has no effect on the result.
        if (!counted) {
            int mask = stateIndex & 0x1f;
            int any = stateIndex ^ 0x1f | mask;
            nextState = ((mask ^ any) + ((any & mask) << 1)) % 128;
        }
        int low = stateIndex ^ 0x17;
        int carry = (stateIndex & 0x17) << 1;
        nextState = ((low & carry) + (carry | low)) % 128;
        return fpActive;
    }

    /**
     * Returns false when the fingerprint policy or source fails, or when a non-custom source is
     * not active for SERVICE. A custom source counts as active without that check.
     */
    public boolean hasActiveFingerprint(String sessionId) throws PasswordManagerException, IdpStorageException, NativeCallException {
        int flip = stateIndex & ~0x1f | ~stateIndex & 0x1f;
        int carry = (stateIndex & 0x1f) << 1;
        nextState = ((flip & carry) + (carry | flip)) % 128;
        CustomFingerprintSource fpSource;
        boolean isCustom;
        try {
            // The first byte of the token's prefix record selects the fingerprint policy, and its
            // source is cast to CustomFingerprintSource.
            fpSource = (CustomFingerprintSource) FingerprintPolicies.createPolicy(null, TokenDescriptors.engineFor(sessionId).readPrefix()[0])
                    .getDeviceFingerprintSource();
            isCustom = fpSource.isCustom();
        } catch (DeviceFingerprintException e) {
            stateIndex = ((nextState ^ 0x43) + ((nextState & 0x43) << 1)) % 128;
            return false;
        }
        if (!isCustom) {
            stateIndex = ((nextState & 0x58) + (nextState | 0x58) - 1) % 128;
            boolean isActive;
            try {
                // Only the SERVICE fingerprint type is checked for non-custom sources.
                isActive = fpSource.isActive(DeviceFingerprintSource.Type.SERVICE);
            } catch (DeviceFingerprintException e) {
                stateIndex = ((nextState ^ 0x43) + ((nextState & 0x43) << 1)) % 128;
                return false;
            }
            if (!isActive) {
                int mask = stateIndex & 0x2f;
                int any = -(-(stateIndex ^ 0x2f | mask));
                nextState = ((mask & any) + (any | mask)) % 128;
                stateIndex = ((nextState ^ 0x43) + ((nextState & 0x43) << 1)) % 128;
                return false;
            }
        }
        int mask = nextState & 0x1d;
        int next = mask - ~-(-(nextState ^ 0x1d | mask)) - 1;
        stateIndex = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return true;
    }

    /**
     * Reads the names straight from the name store, so it answers the same question as
     * hasTokenName.
     */
    public boolean isTokenStored(String sessId) throws IdpStorageException {
        int mask = nextState & 0x45;
        int next = mask + (nextState ^ 0x45 | mask);
        stateIndex = next % 128;
        boolean contains = nameStore.loadEntries().contains(sessId);
        if (next % 2 != 0) {
            int trap = 2 / 0;
        }
        nextState = (((stateIndex | 0x21) << 1) - ~-(~stateIndex & 0x21 | stateIndex & ~0x21) - 1) % 128;
        return contains;
    }

    public boolean isLegacyToken(String sessId) throws IdpStorageException, PasswordManagerException, NativeCallException {
        int mask = nextState & 0x5d;
        int any = nextState ^ 0x5d | mask;
        stateIndex = ((mask & any) + (any | mask)) % 128;
        boolean z = false;
        int version;
        try {
            // Element 1 of the engine's int array is read as the record version. A fingerprint
            // failure counts as not legacy.
            version = TokenDescriptors.engineFor(sessId).readIntArray()[1];
        } catch (DeviceFingerprintException e) {
            return false;
        }
        if (version < 3) {
            // (s&0x71) + (s|0x71) is s + 113, so z is set only when stateIndex is even. With
            // nextState 1, stateIndex is 1 + 93 = 94, check is 207, which is odd, and z becomes
            // true.
            int check = (stateIndex & 0x71) + (stateIndex | 0x71);
            int state = check % 128;
            nextState = state;
            if (check % 2 != 0) {
                z = true;
            }
            int bits = state | 0x6f;
            stateIndex = ((bits << 1) - ~-(~(state & 0x6f) & bits) - 1) % 128;
        } else {
            int low = nextState & 0x33;
            stateIndex = (((nextState ^ 0x33 | low) << 1) - ((nextState | 0x33) & ~low)) % 128;
        }
        int shifted = nextState + 64;
        int next = ~shifted + (shifted << 1);
        stateIndex = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return z;
    }

    public boolean hasTokenName(String sessId) throws IdpStorageException {
        stateIndex = (((nextState | 0x47) << 1) - (nextState ^ 0x47)) % 128;
        // Membership is tested against listTokenNames, which is the same store set that
        // isTokenStored uses.
        boolean contains = listTokenNames().contains(sessId);
        int mask = nextState & 0xb;
        int next = mask - ~(nextState ^ 0xb | mask) - 1;
        stateIndex = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return contains;
    }

    public void wipeToken(String sessId) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
        int next = nextState + 73;
        stateIndex = next % 128;
        if (next % 2 != 0) {
            // Both parity branches hand the name to TokenDescriptors.wipe.
            TokenDescriptors.wipe(sessId);
            throw null;
        }
        TokenDescriptors.wipe(sessId);
    }

    public boolean checkToken(String sess) throws IdpException {
        int next = (stateIndex & ~0x51 | ~stateIndex & 0x51) - ~-(-((stateIndex & 0x51) << 1)) - 1;
        nextState = next % 128;
        if (next % 2 == 0) {
            Object[] objArr = new Object[0];
            objArr[1] = sess;
            SecureCodec.requireAllNotNull(objArr);
        } else {
            SecureCodec.requireAllNotNull(sess);
        }
        try {
            // An unlisted name returns false before any mode or secret work happens.
            if (!isTokenStored(sess)) {
                stateIndex = ((stateIndex ^ 0x6e) + ((stateIndex & 0x6e) << 1) - 1) % 128;
                return false;
            }
            int sum = (nextState ^ 0x28) + ((nextState & 0x28) << 1);
            int check = ~sum + (sum << 1);
            stateIndex = check % 128;
            if (check % 2 == 0) {
                // Validity comes from verifyActivatedModes, which also copies the secret into
                // every activated mode's store as a side effect.
                return verifyActivatedModes(sess);
            }
            boolean valid = verifyActivatedModes(sess);
            int trap = 48 / 0;
            return valid;
        } catch (PasswordManagerException e) {
            String message;
            try {
                message = (String) PasswordManagerException.class.getMethod(decodeMemberName((byte) 1, (byte) 0, (byte) 0),
                        (Class<?>[]) null).invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                throw rethrow(cause != null ? cause : t);
            }
            throw new IdpStorageException(e, message);
        } catch (DeviceFingerprintException e) {
            String message;
            try {
                message = (String) DeviceFingerprintException.class.getMethod(decodeMemberName((byte) 1, (byte) 0, (byte) 0),
                        (Class<?>[]) null).invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                throw rethrow(cause != null ? cause : t);
            }
            throw new IdpStorageException(e, message);
        }
    }

    public int getTokenLength(String serial) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
        nextState = (stateIndex + 35) % 128;
        // The count comes from the engine's own record and is not cached here.
        int length = TokenDescriptors.engineFor(serial).getCount();
        stateIndex = (nextState + 85) % 128;
        return length;
    }

    public byte getTokenType(String serial) throws IdpStorageException, NativeCallException {
        stateIndex = ((nextState & ~0x47 | ~nextState & 0x47) + ((nextState & 0x47) << 1)) % 128;
        byte type;
        try {
            // Reads the token's tag byte. The two failure types below are converted to
            // IdpStorageException.
            type = TokenDescriptors.engineFor(serial).readTag();
        } catch (PasswordManagerException e) {
            // Unlike checkToken, this conversion passes on the caught exception's own cause,
            // fetched through the (0,0,1)-named getter, rather than the exception itself.
            Throwable cause;
            try {
                cause = (Throwable) PasswordManagerException.class.getMethod(decodeMemberName((byte) 0, (byte) 0, (byte) 1),
                        (Class<?>[]) null).invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable inner = t.getCause();
                throw rethrow(inner != null ? inner : t);
            }
            String message;
            try {
                message = (String) PasswordManagerException.class.getMethod(decodeMemberName((byte) 1, (byte) 0, (byte) 0),
                        (Class<?>[]) null).invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable inner = t.getCause();
                throw rethrow(inner != null ? inner : t);
            }
            throw new IdpStorageException(cause, message);
        } catch (DeviceFingerprintException e) {
            Throwable cause;
            try {
                cause = (Throwable) DeviceFingerprintException.class.getMethod(decodeMemberName((byte) 0, (byte) 0, (byte) 1),
                        (Class<?>[]) null).invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable inner = t.getCause();
                throw rethrow(inner != null ? inner : t);
            }
            String message;
            try {
                message = (String) DeviceFingerprintException.class.getMethod(decodeMemberName((byte) 1, (byte) 0, (byte) 0),
                        (Class<?>[]) null).invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable inner = t.getCause();
                throw rethrow(inner != null ? inner : t);
            }
            throw new IdpStorageException(cause, message);
        }
        int next = (nextState ^ 0x35) - ~((nextState & 0x35) << 1) - 1;
        stateIndex = next % 128;
        if (next % 2 != 0) {
            int trap = 26 / 0;
        }
        return type;
    }

    public Set<String> listTokenNames() throws IdpStorageException {
        int next = stateIndex + 65;
        nextState = next % 128;
        // Loaded from the store on each call, so each call reflects the current contents.
        Set<String> names = nameStore.loadEntries();
        if (next % 2 == 0) {
            int trap = 87 / 0;
        }
        return names;
    }

    public byte getTokenPeriod(String sessId) throws IdpStorageException, NativeCallException {
        stateIndex = ((nextState ^ 0x6f) - ~((nextState & 0x6f) << 1) - 1) % 128;
        byte period;
        try {
            // Reads the engine's flag byte, converting failures the same way as getTokenType.
            period = TokenDescriptors.engineFor(sessId).readFlagByte();
        } catch (PasswordManagerException e) {
            Throwable cause;
            try {
                cause = (Throwable) PasswordManagerException.class.getMethod(decodeMemberName((byte) 0, (byte) 0, (byte) 1),
                        (Class<?>[]) null).invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable inner = t.getCause();
                throw rethrow(inner != null ? inner : t);
            }
            String message;
            try {
                message = (String) PasswordManagerException.class.getMethod(decodeMemberName((byte) 1, (byte) 0, (byte) 0),
                        (Class<?>[]) null).invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable inner = t.getCause();
                throw rethrow(inner != null ? inner : t);
            }
            throw new IdpStorageException(cause, message);
        } catch (DeviceFingerprintException e) {
            Throwable cause;
            try {
                cause = (Throwable) DeviceFingerprintException.class.getMethod(decodeMemberName((byte) 0, (byte) 0, (byte) 1),
                        (Class<?>[]) null).invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable inner = t.getCause();
                throw rethrow(inner != null ? inner : t);
            }
            String message;
            try {
                message = (String) DeviceFingerprintException.class.getMethod(decodeMemberName((byte) 1, (byte) 0, (byte) 0),
                        (Class<?>[]) null).invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable inner = t.getCause();
                throw rethrow(inner != null ? inner : t);
            }
            throw new IdpStorageException(cause, message);
        }
        int low = nextState ^ 0x11;
        int carry = (nextState & 0x11) << 1;
        stateIndex = ((low & carry) + (carry | low)) % 128;
        return period;
    }

    public boolean isTokenRemovable(String sessId) throws IdpException {
        stateIndex = (nextState + 61) % 128;
        // Rejects a null name before any store access.
        SecureCodec.requireAllNotNull(sessId);
        try {
            // A listed name is judged by verifyActivatedModes. An unlisted one returns false.
            if (hasTokenName(sessId)) {
                int next = ((stateIndex | 0xb) << 1) - ~-(~stateIndex & 0xb | stateIndex & ~0xb) - 1;
                nextState = next % 128;
                if (next % 2 != 0) {
                    return verifyActivatedModes(sessId);
                }
                verifyActivatedModes(sessId);
                throw null;
            }
            int mask = stateIndex & 0x65;
            int next = mask + (stateIndex ^ 0x65 | mask);
            nextState = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            return false;
        } catch (PasswordManagerException e) {
            String message;
            try {
                message = (String) PasswordManagerException.class.getMethod(decodeMemberName((byte) 1, (byte) 0, (byte) 0),
                        (Class<?>[]) null).invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                throw rethrow(cause != null ? cause : t);
            }
            throw new IdpStorageException(e, message);
        } catch (DeviceFingerprintException e) {
            String message;
            try {
                message = (String) DeviceFingerprintException.class.getMethod(decodeMemberName((byte) 1, (byte) 0, (byte) 0),
                        (Class<?>[]) null).invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                throw rethrow(cause != null ? cause : t);
            }
            throw new IdpStorageException(e, message);
        }
    }

    @Override // com.welrotec.idp.mobile.otp.TokenManager
    public boolean removeToken(Token token) throws IdpException {
        int mask = nextState & 0x21;
        int doubled = (nextState ^ 0x21 | mask) << 1;
        int negated = -((nextState | 0x21) & ~mask);
        int next = (doubled ^ negated) + ((negated & doubled) << 1);
        stateIndex = next % 128;
        if (next % 2 != 0) {
            Object[] objArr = new Object[0];
            objArr[1] = token;
            SecureCodec.requireAllNotNull(objArr);
        } else {
            SecureCodec.requireAllNotNull(token);
        }
        try {
            // Delegates by the token's name, so both removeToken overloads end in the same
            // name-based check.
            String sessId = token.getName();
            return removeToken(sessId);
        } catch (NativeCallException e) {
            int code = e.getCode();
            String message;
            try {
                message = (String) NativeCallException.class.getMethod(decodeMemberName((byte) 1, (byte) 0, (byte) 0),
                        (Class<?>[]) null).invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                throw rethrow(cause != null ? cause : t);
            }
            throw new IdpException(1010, code, e, message, new Object[0]);
        }
    }

    /**
     * This method never returns normally. Every case, after its wipe work, ends by throwing
     * RootPolicyException, so callers see that exception once the policy has been applied.
     */
    public void applyRootPolicy(OtpConfiguration.TokenRootPolicy rootPolicy, String sessId) throws IdpStorageException {
        int flip = stateIndex & ~0xf | ~stateIndex & 0xf;
        int carry = -(-((stateIndex & 0xf) << 1));
        int next = (flip ^ carry) + ((carry & flip) << 1);
        nextState = next % 128;
        if (next % 2 == 0) {
            rootPolicy.ordinal();
            throw null;
        }
        switch (rootPolicy) {
            case REMOVE_ALL_TOKENS: {
                // Wipes each name currently in the store. A failed wipe is ignored so that the
                // remaining names are still tried.
                Iterator<String> iterator = nameStore.loadEntries().iterator();
                int step = (stateIndex ^ 0x42) + ((stateIndex & 0x42) << 1) - 1;
                while (true) {
                    nextState = step % 128;
                    if (!iterator.hasNext()) {
                        break;
                    }
                    int low = nextState ^ 1;
                    int bit = -(-((nextState & 1) << 1));
                    stateIndex = ((low & bit) + (bit | low)) % 128;
                    String token = iterator.next();
                    try {
                        wipeToken(token);
                    } catch (Exception e) {
                        // a token that cannot be wiped is skipped
                    }
                    step = (stateIndex & 0x7e) + (stateIndex | 0x7e) - 1;
                }
                try {
                    // Runs once after the loop. An I/O failure here is raised unchecked as
                    // IdpRuntimeException.
                    StringDecoder.store();
                } catch (IOException e3) {
                    throw new IdpRuntimeException(e3, decryptLookupString("").intern());
                }
                int mask = nextState & 0x55;
                stateIndex = (((nextState | 0x55) & ~mask) + (mask << 1)) % 128;
                break;
            }
            case REMOVE_TOKEN: {
                try {
                    // Only the given name is wiped. On failure the switch exits and the method
                    // still throws RootPolicyException.
                    wipeToken(sessId);
                } catch (Exception e) {
                    break;
                }
                int mask = nextState & 0x3b;
                int any = nextState | 0x3b;
                stateIndex = (((mask | any) << 1) - (any ^ mask)) % 128;
                break;
            }
            // Any other policy wipes nothing.
            default:
                break;
        }
        throw new RootPolicyException();
    }

    /**
     * Synchronized on this instance. Tokens that isTokenUsable rejects are silently skipped.
     */
    public synchronized void storeTokenSecret(String sessId, byte[] secretToStore) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException {
        int next = stateIndex + 39;
        nextState = next % 128;
        boolean usable = isTokenUsable(sessId);
        if (next % 2 == 0) {
            int trap = 30 / 0;
        }
        if (!usable) {
            return;
        }
        // The fingerprint is built from the secret and the token's prefix record.
        byte[] info = TokenDescriptors.engineFor(sessId).readPrefix();
        byte[] fp1 = new DeviceFingerprintToken(secretToStore, info, false).getFingerprint();
        // The null check comes after the fingerprint call, so DeviceFingerprintToken still
        // receives the original null. Only the signing call gets an empty array.
        if (secretToStore == null) {
            stateIndex = (nextState + 57) % 128;
            secretToStore = new byte[0];
        }
        int secretSize = secretToStore.length;
        // The native bridge signs the name, fingerprint and secret with its length, and
        // MessageTable.verify checks the result.
        MessageTable.verify(registry.signData(sessId, fp1, secretToStore, secretSize));
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so checked exceptions pass through undeclared.
        // The RuntimeException return type lets call sites write "throw rethrow(...)", but this
        // method never actually returns.
        throw (T) thrown;
    }
}
