/*
 * Decrypts a secret stored under a key in blob storage through the fingerprint authenticator, and
 * generates random Base64 tokens that the authenticator does not already accept. decryptValue
 * checks its input, gets the store and authenticator singletons, reads the SECRET slot, decrypts
 * it, and wipes the read ciphertext in a finally block. On failure it looks up two no-argument
 * methods of the caught exception by reflection, with names rebuilt by decodeText from the static
 * table, and passes their results as the cause and message of an IdpAuthException. Both public
 * methods rewrite the shared static counters pos and phase.
 */
package util.auth.fingerprint;

import android.util.Base64;

import com.welrotec.idp.mobile.authentication.IdpAuthException;
import com.welrotec.idp.mobile.core.IdpStorageException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import util.crypto.CipherParams;
import util.device.SecureCodec;
import util.entropy.SecureRandomSource;
import util.errors2.NativeCallException;

public class SecretTokens {
    private static void initData() {
        encodedKey = new byte[]{13, -39, -32, -105, -7, -24, 40, -39, -29, -7, 5, -7, -24, 30, -33, -23, -9, 9, -15, -7};
        seed = 179;
    }

    // rolling state counters; some parities deliberately end in a throw
    private static int pos;
    private static int phase;
    // table the reflective method names are rebuilt from
    private static byte[] encodedKey = null;
    private static int seed;

    static {
        // Must run before any decodeText call, because decodeText reads encodedKey and chooses its
        // starting branch on whether the table is null.
        initData();
        pos = 0;
        phase = 1;
    }

    // rebuilds a string from the encoded table
    private static String decodeText(int key, byte dup, int size) {
        byte[] table = encodedKey;
        int doubled = size * 2;
        int value = key * 2 + 103;
        int index = 11 - dup * 7;
        byte[] chars = new byte[doubled + 8];
        int last = doubled + 7;
        int i;
        if (table == null) {
            value = last + -index - 9;
            index++;
            i = 0;
        } else {
            i = 0;
        }
        while (true) {
            chars[i] = (byte) value;
            // Returns once index last is filled, so exactly doubled+8 bytes are written and
            // doubled+7 table entries are read.
            if (i == last) {
                // The hibyte constructor maps each byte to one char with a zero high byte.
                return new String(chars, 0);
            }
            i++;
            value = value + -table[index] - 9;
            index++;
        }
    }


    /**
     * Returns the decrypted bytes when the key is stored, null when it is absent, and otherwise
     * throws an IdpAuthException built from the failure.
     */
    public static byte[] decryptValue(String key) throws IdpAuthException {
        try {
            // Counter updates use % 128, so pos and phase stay in 0..127 for non-negative inputs.
            phase = (pos + 27) % 128;

            SecureCodec.validateAllStrings(new String[]{key});
            BlobStorage store = StoreRegistry.getInstance();
            SecureCodec.validateAll(new Object[]{store});
            FingerprintAuth auth = FingerprintAuth.getInstance();
            SecureCodec.validateAll(new Object[]{auth});

            byte[] secretArray = null;
            byte[] plainArray = null;
            boolean present;

            try {

                // check name of key in Blob
                present = store.contains(key);
                // When the key is absent, plainArray stays null and the method later returns null.
                if (present) {
                    pos = (phase + 103) % 128;

                    secretArray = store.read(key, BlobStorage.Slot.SECRET.getValue());

                    SecureCodec.validateAll(new Object[]{secretArray});
                    // The caller owns the returned plaintext; only the ciphertext is wiped below.
                    plainArray = auth.decrypt(secretArray, CipherParams.DEFAULT_MODE);
                }

            } catch (IdpStorageException e) {

                // The error code is the exception object's hashCode rather than a fixed number.
                int code = e.hashCode();
                Throwable cause;
                try {
                    // The reflected name built with dup 1 and size 0 is 8 chars long; its result
                    // is cast to Throwable and used as the cause.
                    cause = (Throwable) IdpStorageException.class.getMethod(decodeText(0, (byte) 1, 0), null)
                            .invoke(e, null);
                } catch (Throwable t) {
                    // If the reflected method itself threw, its underlying cause is rethrown
                    // instead of the reflection wrapper; any other lookup failure is rethrown as
                    // is, and the outer catch passes it on unchecked.
                    Throwable inner = t.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw t;
                }
                String message;
                try {
                    // The reflected name built with dup 0 and size 1 is 10 chars long; its String
                    // result becomes the message.
                    message = (String) IdpStorageException.class.getMethod(decodeText(0, (byte) 0, 1), null)
                            .invoke(e, null);
                } catch (Throwable t) {
                    Throwable inner = t.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw t;
                }
                throw new IdpAuthException(code, cause, message, new Object[]{e});

            } catch (BadPaddingException ce) {

                int code = ce.hashCode();
                Throwable cause;
                try {
                    cause = (Throwable) BadPaddingException.class.getMethod(decodeText(0, (byte) 1, 0), null)
                            .invoke(ce, null);
                } catch (Throwable t) {
                    Throwable inner = t.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw t;
                }
                String message;
                try {
                    message = (String) BadPaddingException.class.getMethod(decodeText(0, (byte) 0, 1), null)
                            .invoke(ce, null);
                } catch (Throwable t) {
                    Throwable inner = t.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw t;
                }
                throw new IdpAuthException(code, cause, message, new Object[]{ce});

            } catch (IllegalBlockSizeException ible) {

                // A block-size failure first deactivates fingerprint mode and resets the
                // authenticator; success leads to code 6216 below, and a failing reset leads to
                // code 6217 instead.
                try {
                    new BioFingerprintAuthModeImpl().deactivate();
                    FingerprintAuth.getInstance().reset();
                } catch (Exception resetError) {
                    Throwable cause;
                    try {
                        cause = (Throwable) IllegalBlockSizeException.class.getMethod(decodeText(0, (byte) 1, 0), null)
                                .invoke(ible, null);
                    } catch (Throwable t) {
                        Throwable inner = t.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw t;
                    }
                    String message;
                    try {
                        message = (String) IllegalBlockSizeException.class.getMethod(decodeText(0, (byte) 0, 1), null)
                                .invoke(ible, null);
                    } catch (Throwable t) {
                        Throwable inner = t.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw t;
                    }
                    throw new IdpAuthException(6217, cause, message, new Object[]{ible});
                }
                Throwable cause;
                try {
                    cause = (Throwable) IllegalBlockSizeException.class.getMethod(decodeText(0, (byte) 1, 0), null)
                            .invoke(ible, null);
                } catch (Throwable t) {
                    Throwable inner = t.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw t;
                }
                String message;
                try {
                    message = (String) IllegalBlockSizeException.class.getMethod(decodeText(0, (byte) 0, 1), null)
                            .invoke(ible, null);
                } catch (Throwable t) {
                    Throwable inner = t.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw t;
                }
                throw new IdpAuthException(6216, cause, message, new Object[]{ible});

            } catch (Exception e) {

                int code = e.hashCode();
                Throwable cause;
                try {
                    cause = (Throwable) Exception.class.getMethod(decodeText(0, (byte) 1, 0), null).invoke(e, null);
                } catch (Throwable t) {
                    Throwable inner = t.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw t;
                }
                String message;
                try {
                    message = (String) Exception.class.getMethod(decodeText(0, (byte) 0, 1), null).invoke(e, null);
                } catch (Throwable t) {
                    Throwable inner = t.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw t;
                }
                throw new IdpAuthException(code, cause, message, new Object[]{e});

            } finally {

                // Runs on success and on every failure path, so the ciphertext read from storage
                // is cleared either way.
                SecureCodec.wipeBytes(secretArray);

            }

            if (present) {
                pos = (phase + 53) % 128;
                return plainArray;
            }

            int step = (phase + 85) % 128;
            pos = step;
            int next = step + 57;
            phase = next % 128;
            if (next % 2 == 0) {
                // deliberate fault on an even state
                int trap = 45 / 0;
            }
            return null;
        } catch (Throwable undeclared) {
            throw sneakyRethrow(undeclared);
        }
    }


    /**
     * Draws 16 random bytes and Base64-encodes them with DEFAULT flags, which gives 24 characters
     * plus a trailing newline. It repeats until the encoded text is non-empty and auth.isValid
     * rejects it, so a returned token never collides with one the authenticator accepts.
     */
    public static String generateToken() throws NativeCallException {

        SecureRandomSource rand = new SecureRandomSource();

        FingerprintAuth auth = FingerprintAuth.getInstance();
        SecureCodec.validateAll(new Object[]{auth});

        pos = (phase + 37) % 128;

        while (true) {

            String tokenizedText = Base64.encodeToString(rand.randomBytes(16), Base64.DEFAULT);

            if (tokenizedText != null) {
                int step = phase + 73;
                pos = step % 128;
                if (step % 2 != 0) {
                    tokenizedText.isEmpty();
                    throw null;
                }
                // On an empty result or a collision, the loop draws new random bytes instead of
                // returning.
                if (tokenizedText.isEmpty() || auth.isValid(tokenizedText)) {
                    continue;
                }
                int next = (phase + 33) % 128;
                pos = next;
                int check = next + 99;
                phase = check % 128;
                if (check % 2 == 0) {
                    throw null;
                }
                return tokenizedText;
            }
        }

    }

    /**
     * The unchecked cast to the erased type T lets a checked exception escape a method that does
     * not declare it; the RuntimeException return type only allows callers to write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable e) throws T {
        throw (T) e;
    }
}
