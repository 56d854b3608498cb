/*
 * Provisioner that turns a key envelope and payload into a ProvisioningResponse, and creates new
 * key envelopes from a token. provision delegates to deriveResponse, which unwraps the payload
 * with the envelope's primary key through SecureBox and then scrubs the byte arrays with
 * SecureCodec.shuffleBytes. createCredential generates a key through a filler backed by the
 * entropy source's SecureRandom, seals it, and passes it with the token to SecureBox.newSession
 * under the version given at construction. The static counter and modeIndex are shared by every
 * method, and checked exceptions escape undeclared through rethrow.
 */
package util.provisioning2;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;
import util.codec4.CipherUtil;
import util.crypto2.SecureBox;
import util.device.ByteArrayHolder;
import util.device.SealedBytes;
import util.device.SecureCodec;
import util.entropy.SecureRandomSource;
import util.errors2.NativeCallException;
import util.error.CodecException;
import util.hex.ByteSink;

import java.security.SecureRandom;

public class ResponseDecoder extends Provisioner {

    private static int decodeIndex;

    private static byte[] decodeKey = null;

    // Opaque flow state, updated throughout the class.
    private static int counter;

    private static int modeIndex;

    /**
     * Protocol version handed to SecureBox.newSession; the constructor sets it and nothing changes
     * it afterwards.
     */
    private int version;

    static {
        initDecodeKey();
        counter = 0;
        modeIndex = 1;
    }

    public ResponseDecoder(final int version) {
        this.version = version;
    }

    // Decodes an obfuscated string from decodeKey.
    private static String decryptString(int lengthSeed, short valueSeed, byte offsetSeed) {
        // With all seeds 0 the output is 8 bytes starting at 104; keyPos is bumped before each key
        // read, so the first key byte used is at index 4.
        int value = 104 - valueSeed * 4;
        int shrink = lengthSeed * 4;
        int keyPos = 3 - offsetSeed * 4;
        byte[] key = decodeKey;
        byte[] out = new byte[8 - shrink];
        int last = 7 - shrink;
        int pos;
        if (key == null) {
            value = last + -value + 3;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            out[pos] = (byte) value;
            keyPos++;
            if (pos == last) {
                return new String(out, 0);
            }
            pos++;
            value = value + -key[keyPos] + 3;
        }
    }

    @Override
    public ProvisioningResult provision(final KeyEnvelope keyEnvelope, final ProvisioningPayload payload)
            throws CodecException, IdpProvisioningException, NativeCallException {
        try {
            int state = counter;
            // mixed is counter plus 52 and next is mixed minus 1; from counter 0, next is 51, so
            // modeIndex becomes 51 and the reflective branch is skipped.
            int mixed = (state ^ 0x34) + ((state & 0x34) << 1);
            int next = ~mixed + (mixed << 1);
            modeIndex = next % 128;
            int parity = next % 2;
            // The response is derived before the parity test, so any failure from deriveResponse
            // propagates without the reflective call.
            ProvisioningResponse response = deriveResponse(keyEnvelope, payload);
            if (parity == 0) {
                try {
                    Class<Object> type = Object.class;
                    byte zero = (byte) 0;
                    byte seed = (byte) zero;
                    ((Integer) type.getMethod(decryptString(zero, seed, (byte) seed), null).invoke(null, null)).intValue();
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
            }
            int current = counter;
            // Sets modeIndex to counter plus 111, wrapped into 0 to 127.
            modeIndex = ((current & 0x6f) + (current | 0x6f)) % 128;
            return response;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public ProvisioningResponse deriveResponse(final KeyEnvelope keyEnvelope, final ProvisioningPayload payload)
            throws CodecException {
        try {
            byte[] keyBytes = keyEnvelope.getPrimaryKey().toByteArray();
            // The payload's version selects how SecureBox unwraps the payload data with the
            // primary key bytes.
            SecureBox.KeyBlock keyBlock = SecureBox.unwrapKey(payload.getVersion(), payload.getData(), keyBytes);
            ProvisioningResponse response;
            try {
                // The constructor rejects a payload version other than 1 or 2, and key block data
                // that is not 16 bytes, with IllegalArgumentException.
                response = new ProvisioningResponse(payload.getVersion(), keyBlock.getVersion(), keyBlock.getData());
            } finally {
                SecureCodec.shuffleBytes(keyBlock.getData());
                SecureCodec.shuffleBytes(keyBytes);
            }
            // From counter 0, next is 15, which is odd, so the response is returned without the
            // reflective call.
            int next = counter + 15;
            modeIndex = next % 128;
            if (next % 2 == 0) {
                try {
                    Class<Object> type = Object.class;
                    byte zero = (byte) 0;
                    byte seed = (byte) zero;
                    ((Integer) type.getMethod(decryptString(zero, seed, (byte) seed), null).invoke(null, null)).intValue();
                    return response;
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
            }
            return response;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public KeyEnvelope createCredential(final SecureString token, final String tokenEncryptionKeyId,
            final byte[] tokenIv, final byte[] integrityTag, final SecureRandomSource entropySource)
            throws CodecException, NativeCallException {
        try {
            // Filler given to CipherUtil.generateKey; each buffer it receives goes to a method of
            // the SecureRandom that entropySource creates on that call.
            ByteSink filler = new ByteSink() {
                private static byte[] nameKey = null;
                private static int nameKeyIndex;
                private static int fillCounter;
                private static int fillMode;

                static {
                    initNameKey();
                    fillCounter = 0;
                    fillMode = 1;
                }

                // Decodes an obfuscated class or method name from nameKey.
                private static String decodeName(int lengthSeed, short valueSeed, int offsetSeed) {
                    byte[] key = nameKey;
                    // Output length is 9 plus 17 times lengthSeed; pos starts at -1 and is bumped
                    // before each write, and each step subtracts the key byte and 3.
                    int keyPos = offsetSeed * 8 + 4;
                    int value = 110 - valueSeed * 4;
                    int extra = lengthSeed * 17;
                    byte[] out = new byte[extra + 9];
                    int last = extra + 8;
                    int pos = -1;
                    if (key == null) {
                        value = value + -keyPos - 3;
                        keyPos++;
                        pos = -1;
                    }
                    while (true) {
                        pos++;
                        out[pos] = (byte) value;
                        if (pos == last) {
                            return new String(out, 0);
                        }
                        value = value + -key[keyPos] - 3;
                        keyPos++;
                    }
                }

                @Override
                public void consume(byte[] buffer) {
                    try {
                        int state = fillCounter;
                        // fillMode becomes fillCounter plus 109, wrapped into 0 to 127.
                        fillMode = ((state & 0x6e) + (state | 0x6e) - 1) % 128;
                        SecureRandom random = entropySource.createRandom();
                        try {
                            Object[] arguments = {buffer};
                            byte[] key = nameKey;
                            // The class and method names are decoded from seeds at fixed positions
                            // 6 and 20 of nameKey, and each seed feeds all three decodeName
                            // parameters.
                            byte classSeed = (byte) key[6];
                            byte classSeedCopy = (byte) classSeed;
                            Class<?> type = Class.forName(decodeName(classSeed, classSeedCopy, (byte) classSeedCopy));
                            byte methodSeed = (byte) key[20];
                            byte methodSeedCopy = (byte) methodSeed;
                            // The method found takes one byte[] and is invoked on random with the
                            // buffer as its only argument.
                            type.getMethod(decodeName(methodSeed, methodSeedCopy, (byte) methodSeedCopy), byte[].class)
                                    .invoke(random, arguments);
                        } catch (Throwable failure) {
                            Throwable cause = failure.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw failure;
                        }
                        int current = fillCounter;
                        // next is fillCounter plus 21; fillCounter is set only in the static
                        // block, so next is 21, which is odd.
                        int next = ((current | 0x15) << 1) - (current ^ 0x15);
                        fillMode = next % 128;
                        if (next % 2 == 0) {
                            throw null;
                        }
                    } catch (Throwable undeclared) {
                        throw rethrow(undeclared);
                    }
                }

                private static void initNameKey() {
                    nameKey = new byte[]{};
                    nameKeyIndex = 164;
                }

                private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                    throw (T) thrown;
                }
            };
            // The generated key stays sealed until it is unsealed as an argument to newSession.
            SealedBytes sealed = new SealedBytes(CipherUtil.generateKey(filler), true);
            byte[] tokenBytes = token.toByteArray();
            KeyEnvelope envelope;
            try {
                envelope = SecureBox.newSession(version, tokenBytes, tokenIv, integrityTag, entropySource,
                        new ByteArrayHolder(sealed.unseal(), true));
            } finally {
                // Token bytes are scrubbed whether or not newSession succeeds.
                SecureCodec.shuffleBytes(tokenBytes);
            }
            int state = modeIndex;
            int shifted = (state | 0x79) << 1;
            int negated = -(~state & 0x79 | state & ~0x79);
            // The three steps compute modeIndex plus 121; from modeIndex 1, next is 122, which is
            // even, so the envelope returns without the reflective call.
            int next = (shifted & negated) + (negated | shifted);
            counter = next % 128;
            if (next % 2 != 0) {
                try {
                    Class<Object> type = Object.class;
                    byte zero = (byte) 0;
                    byte seed = (byte) zero;
                    ((Integer) type.getMethod(decryptString(zero, seed, (byte) seed), null).invoke(null, null)).intValue();
                    return envelope;
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
            }
            return envelope;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Returns 8 on every call while advancing shared state: counter becomes modeIndex plus 31 and
     * modeIndex becomes that plus 105, both wrapped, so modeIndex 1 gives counter 32 and modeIndex
     * 9.
     */
    public static byte getFlagValue() {
        int state = modeIndex;
        int both = state & 0x1f;
        int next = (both + (state ^ 0x1f | both)) % 128;
        counter = next;
        modeIndex = ((next & 0x69) + (next | 0x69)) % 128;
        return 8;
    }

    private static void initDecodeKey() {
        decodeKey = new byte[]{};
        decodeIndex = 155;
    }

    /**
     * Rethrows any Throwable unchecked, so checked exceptions leave provision, deriveResponse and
     * createCredential undeclared and unwrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
