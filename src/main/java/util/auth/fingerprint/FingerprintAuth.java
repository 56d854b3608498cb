/*
 * Wraps a single delegate object, created reflectively from the application Context, behind a
 * lazily built singleton, and forwards each public call to it through callDelegate. Key generation
 * and data wrapping hand the delegate a SecureRandom whose nextBytes is served by
 * SecureCodec.fillRandomBytes. Checked failures from the delegate are turned into
 * NativeCallException, IdpAuthException, BioFingerprintException or RuntimeException by type, and
 * every throwable leaves through sneakyThrow without extra wrapping. Instance methods read the
 * static instance's delegate, so getInstance must have run before any of them.
 */
package util.auth.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.security.keystore.KeyPermanentlyInvalidatedException;

import com.welrotec.idp.mobile.authentication.Authenticatable;
import com.welrotec.idp.mobile.authentication.IdpAuthException;
import com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintAuthService;
import com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintAuthenticationCallbacks;
import com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintException;
import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.IdpException;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import util.crypto.block.CharMixer;
import util.loader.ClassResolver;
import util.loader.cipher.CipherParams;
import util.device.SecureCodec;
import util.errors2.IdpErrorException;
import util.errors2.NativeCallException;

public class FingerprintAuth {
    private static int seedCounter;
    private static long cipherKey;
    private static byte[] decodeTable = null;
    private static char xorChar;
    private static int xorSalt;
    private static FingerprintAuth instance;
    /**
     * Set once by the constructor from the reflective call's result; the public methods pass
     * instance.delegate, not the receiver's own field, as the call target.
     */
    private Object delegate = null;

    /**
     * Invokes the resolved method with a null target, so it must be static; its return value
     * becomes the delegate.
     */
    private FingerprintAuth() {
        try {
            Context context = ApplicationContextHolder.getContext();
            delegate = callDelegate(null, new Class<?>[]{Context.class}, new Object[]{context});
        } catch (Throwable thrown) {
            // Any failure, checked or not, propagates unchanged, and getInstance then leaves
            // instance null so a later call tries again.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Resets the three values that decodeSecret XORs into every output character, so they must be
     * set before any message is built.
     */
    public static void initStatics() {
        xorChar = '\0';
        xorSalt = -1671588071;
        cipherKey = 0L;
    }

    /**
     * Mixes copies of key and state so the caller's strings stay untouched. The seed is XORed into
     * the first key char and offset is added to the third state char; then for each index
     * CharMixer.mix advances the key and the output char is the input char XORed with
     * mixedKey[(index + 3) % 4] and the static cipherKey, xorSalt and xorChar. Index 0 reads
     * mixedKey[3], index 1 reads mixedKey[0]. Output length equals input length; state needs at
     * least three chars.
     */
    private static String decodeSecret(String state, String input, int offset, String key, char seed) {
        char[] keyChars = key != null ? key.toCharArray() : null;
        char[] inputChars = input != null ? input.toCharArray() : null;
        char[] stateChars = state != null ? state.toCharArray() : null;
        char[] mixedKey = keyChars.clone();
        char[] mixedState = stateChars.clone();
        int index = 0;
        mixedKey[0] = (char) (seed ^ mixedKey[0]);
        mixedState[2] += (char) offset;
        int length = inputChars.length;
        char[] output = new char[length];
        while (index < length) {
            CharMixer.mix(mixedKey, mixedState, index);
            output[index] = (char) (int) (inputChars[index] ^ mixedKey[(index + 3) % 4] ^ cipherKey ^ xorSalt ^ xorChar);
            index++;
        }
        return new String(output);
    }

    private static void initTables() {
        decodeTable = new byte[]{};
        seedCounter = 81;
    }

    /**
     * Output length is 10 - 2 * lengthParam, so lengthParam 0 gives 10 bytes and 1 gives 8. The
     * first byte is 103 - 4 * offset; each later byte is the previous value minus the next table
     * entry minus 9, reading the table from index 11 - 7 * indexParam onward.
     */
    private static String decodeString(short offset, short lengthParam, int indexParam) {
        byte[] table = decodeTable;
        int value = 103 - offset * 4;
        int index = 10 - indexParam * 7;
        int doubled = lengthParam * 2;
        byte[] output = new byte[10 - doubled];
        int last = 9 - doubled;
        int position = -1;
        if (table == null) {
            value = value + -last - 9;
        }
        while (true) {
            position++;
            output[position] = (byte) value;
            if (position == last) {
                // The hibyte constructor puts zero in each char's high byte, so each byte maps to
                // a char in the range 0 to 255.
                return new String(output, 0);
            }
            index++;
            value = value + -table[index] - 9;
        }
    }

    /**
     * Calls a method of the dynamically resolved delegate class and rethrows the cause of a failed call.
     */
    private static Object callDelegate(Object target, Class<?>[] parameterTypes, Object[] args) throws Throwable {
        try {
            // The class is resolved again on each call; parameterTypes selects which overload of
            // the delegate is reached, so every caller's array must match the delegate's signature
            // exactly.
            return ((Class<?>) ClassResolver.resolve(0, '\ucade', 12)).getMethod("", parameterTypes).invoke(target, args);
        } catch (Throwable e) {
            // A reflective failure arrives as InvocationTargetException; throwing its cause lets
            // the callers' catch blocks match the delegate's own types such as KeyStoreException
            // or IdpErrorException.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        }
    }

    /**
     * Calls a method without parameters by its name and rethrows the cause of a failed call.
     */
    private static Object callByName(Class<?> type, String name, Object target) throws Throwable {
        try {
            // Null parameter types and arguments select and call a no-argument method, used here
            // to read an accessor on a caught exception by name.
            return type.getMethod(name, (Class<?>[]) null).invoke(target, (Object[]) null);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        }
    }

    public void storeString(String value) {
        try {
            callDelegate(instance.delegate, new Class<?>[]{String.class}, new Object[]{value});
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The class-level lock makes creation happen at most once even under concurrent first calls.
     */
    public static synchronized FingerprintAuth getInstance() {
        FingerprintAuth result;
        synchronized (FingerprintAuth.class) {
            if (instance == null) {
                instance = new FingerprintAuth();
            }
            result = instance;
        }
        return result;
    }

    public byte[] encrypt(byte[] data, CipherParams params) throws BadPaddingException, IllegalBlockSizeException {
        try {
            // encrypt and decrypt send the same argument types, so only the resolved delegate
            // method distinguishes them; padding and block-size errors surface via sneakyThrow.
            return (byte[]) callDelegate(instance.delegate, new Class<?>[]{byte[].class, CipherParams.class}, new Object[]{data, params});
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public byte[] decrypt(byte[] data, CipherParams params) throws BadPaddingException, IllegalBlockSizeException {
        try {
            return (byte[]) callDelegate(instance.delegate, new Class<?>[]{byte[].class, CipherParams.class}, new Object[]{data, params});
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void reset() {
        try {
            callDelegate(instance.delegate, null, null);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void generateKey() throws NativeCallException {
        try {
            try {
                // Only nextBytes is redirected to SecureCodec; the other SecureRandom methods keep
                // their inherited behaviour.
                SecureRandom random = new SecureRandom() {
                    @Override
                    public synchronized void nextBytes(byte[] bytes) {
                        SecureCodec.fillRandomBytes(bytes);
                    }
                };
                callDelegate(instance.delegate, new Class<?>[]{SecureRandom.class}, new Object[]{random});
            } catch (IdpErrorException e) {
                // Keeps the delegate's error code and takes the message from an accessor on the
                // exception whose name decodeString builds from a 10-byte result.
                throw new NativeCallException(e.getErrorCode(),
                        (String) callByName(IdpErrorException.class, decodeString((short) 0, (short) 0, 0), e));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public boolean hasKey(String alias) throws NativeCallException {
        try {
            try {
                // The result is unboxed, so a null return from the delegate would throw
                // NullPointerException here.
                return (Boolean) callDelegate(instance.delegate, new Class<?>[]{String.class}, new Object[]{alias});
            } catch (IdpErrorException e) {
                throw new NativeCallException(e.getErrorCode(),
                        (String) callByName(IdpErrorException.class, decodeString((short) 0, (short) 0, 0), e));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void generateKeyFor(String alias) throws NativeCallException {
        try {
            try {
                SecureRandom random = new SecureRandom() {
                    @Override
                    public synchronized void nextBytes(byte[] bytes) {
                        SecureCodec.fillRandomBytes(bytes);
                    }
                };
                callDelegate(instance.delegate, new Class<?>[]{String.class, SecureRandom.class}, new Object[]{alias, random});
            } catch (IdpErrorException e) {
                throw new NativeCallException(e.getErrorCode(),
                        (String) callByName(IdpErrorException.class, decodeString((short) 0, (short) 0, 0), e));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public byte[] wrapData(Context context, int mode, String alias, byte[] data) throws NativeCallException {
        try {
            byte[] result;
            try {
                SecureRandom random = new SecureRandom() {
                    @Override
                    public synchronized void nextBytes(byte[] bytes) {
                        SecureCodec.fillRandomBytes(bytes);
                    }
                };
                result = (byte[]) callDelegate(instance.delegate,
                        new Class<?>[]{Context.class, int.class, String.class, byte[].class, SecureRandom.class},
                        new Object[]{context, mode, alias, data, random});
            } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidParameterSpecException | InvalidKeyException e) {
                // Keystore and cipher setup failures become one unchecked exception with a fixed
                // message from decodeSecret, keeping the original as its cause.
                throw new RuntimeException(decodeSecret("\0\0\0\0", "", 0, "", '\0').intern(), e);
            } catch (IdpErrorException e) {
                throw new NativeCallException(e.getErrorCode(),
                        (String) callByName(IdpErrorException.class, decodeString((short) 0, (short) 0, 0), e));
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @TargetApi(23)
    public boolean isAvailable(Context context, int mode) throws BioFingerprintException, IdpAuthException, NativeCallException {
        try {
            boolean available;
            try {
                available = (Boolean) callDelegate(instance.delegate, new Class<?>[]{Context.class, int.class},
                        new Object[]{context, mode});
            } catch (KeyPermanentlyInvalidatedException e) {
                // The keys became unusable: drop them and create a new one
                try {
                    // Clears every stored key and makes a fresh one so the next attempt can
                    // succeed.
                    new BioFingerprintAuthModeImpl().removeAllKeys();
                    generateKey();
                } catch (Exception regenerationError) {
                    // If regeneration fails the caller gets code 6217; the cause comes from an
                    // 8-byte accessor name (lengthParam 1) and the message from a 10-byte one
                    // (lengthParam 0).
                    Throwable reason = (Throwable) callByName(KeyPermanentlyInvalidatedException.class,
                            decodeString((short) 0, (short) 1, 1), e);
                    String message = (String) callByName(KeyPermanentlyInvalidatedException.class,
                            decodeString((short) 0, (short) 0, 0), e);
                    throw new IdpAuthException(6217, reason, message, new Object[]{e});
                }
                Throwable reason = (Throwable) callByName(KeyPermanentlyInvalidatedException.class,
                        decodeString((short) 0, (short) 1, 1), e);
                String message = (String) callByName(KeyPermanentlyInvalidatedException.class,
                        decodeString((short) 0, (short) 0, 0), e);
                // Even after a successful regeneration the call still fails with 6216, telling the
                // caller the old keys are gone and it must enrol or retry.
                throw new IdpAuthException(6216, reason, message, new Object[]{e});
            } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
                throw new RuntimeException(decodeSecret("\0\0\0\0", "", 0, "", '\u5084').intern(), e);
            } catch (InvalidKeySpecException e) {
                // Key-spec and algorithm-parameter problems share category 4000 but are told apart
                // by 6205 and 6206.
                throw new BioFingerprintException(4000, 6205,
                        (String) callByName(InvalidKeySpecException.class, decodeString((short) 0, (short) 0, 0), e));
            } catch (InvalidAlgorithmParameterException e) {
                throw new BioFingerprintException(4000, 6206,
                        (String) callByName(InvalidAlgorithmParameterException.class, decodeString((short) 0, (short) 0, 0), e));
            } catch (IdpErrorException e) {
                throw new NativeCallException(e.getErrorCode(),
                        (String) callByName(IdpErrorException.class, decodeString((short) 0, (short) 0, 0), e));
            }
            return available;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @TargetApi(23)
    public void authenticate(final Context context, final Authenticatable authenticatable, BioFingerprintAuthService service, CancellationSignal signal, final BioFingerprintAuthenticationCallbacks callbacks) {
        try {
            // Four arguments are checked up front; callbacks is not, so a null callbacks fails on
            // the next line instead.
            SecureCodec.requireAllNotNull(context);
            SecureCodec.requireAllNotNull(authenticatable);
            SecureCodec.requireAllNotNull(service);
            SecureCodec.requireAllNotNull(signal);
            // Signals the sensor start before the delegate is asked to listen.
            callbacks.onStartFPSensor();
            FingerprintManager.AuthenticationCallback callback = new FingerprintManager.AuthenticationCallback() {
                private static byte[] decodeTable = null;
                private static int seedCounter;
                private static long textKey;

                static {
                    initTables();
                    // textKey is XORed into every decoded character; casting to char keeps only
                    // its low 16 bits.
                    textKey = 4775267580613654446L;
                }

                // The first char is the seed and is not output, so an n-char input gives n - 1
                // chars; char i becomes chars[i] XOR (i * seed) XOR textKey.
                private static String decodeText(String input) {
                    char[] chars = input != null ? input.toCharArray() : null;
                    char seed = chars[0];
                    char[] output = new char[chars.length - 1];
                    int index = 1;
                    while (index < chars.length) {
                        output[index - 1] = (char) (int) (chars[index] ^ index * seed ^ textKey);
                        index++;
                    }
                    return new String(output);
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errorText) {
                    callbacks.onAuthenticationError(errorCode, errorText);
                }

                @Override
                public void onAuthenticationFailed() {
                    callbacks.onAuthenticationFailed();
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpText) {
                    callbacks.onAuthenticationHelp(helpCode, helpText);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    // The caller hears of sensor success before the key is fetched, so a later
                    // failure arrives separately through onError.
                    callbacks.onAuthenticationSucceeded();
                    try {
                        // Looks up the stored secret by the authenticatable's UUID; no value means
                        // no usable key, reported as 6215.
                        byte[] key = SecretTokens.decryptValue(authenticatable.getUUID());
                        if (key == null) {
                            throw new BioFingerprintException(4000, 6215, decodeText("").intern());
                        }
                        // The result object is bound to the same UUID and carries the fetched key;
                        // only IdpException goes to onError, other exceptions leave the callback.
                        BioFingerprintAuth auth = new BioFingerprintAuth(authenticatable.getUUID());
                        auth.storeKey(key);
                        callbacks.onSuccess(auth);
                    } catch (IdpException e) {
                        callbacks.onError(e);
                    }
                }

                private static void initTables() {
                    decodeTable = new byte[]{};
                    seedCounter = 189;
                }

                // Output length is 3 * lengthParam + 8; the first byte is 104 - 2 * offset, and
                // each later byte is the previous value minus the next table entry plus 3, with
                // the table index starting at 4 - 4 * indexParam.
                private static String decodeString(short offset, int lengthParam, short indexParam) {
                    int length = lengthParam * 3 + 8;
                    byte[] table = decodeTable;
                    int index = 3 - indexParam * 4;
                    int value = 104 - offset * 2;
                    byte[] output = new byte[length];
                    int position = 0;
                    if (table == null) {
                        value = value + -index + 3;
                    }
                    while (true) {
                        int next = position + 1;
                        index++;
                        output[position] = (byte) value;
                        if (next == length) {
                            return new String(output, 0);
                        }
                        value = value + -table[index] + 3;
                        position = next;
                    }
                }
            };
            // The delegate receives the caller's cancellation signal together with the forwarding
            // callback built above.
            callDelegate(instance.delegate,
                    new Class<?>[]{CancellationSignal.class, FingerprintManager.AuthenticationCallback.class},
                    new Object[]{signal, callback});
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so a checked throwable is rethrown as is; the
        // RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
        // sees the branch end.
        throw (T) thrown;
    }

    static {
        // Tables and statics must be set before any decoding; instance stays null until the first
        // getInstance call.
        initTables();
        initStatics();
        instance = null;
    }
}
