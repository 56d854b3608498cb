/*
 * Checks whether issuer-code verification is allowed and verifies an eight-character issuer code.
 * The state queries read bytes from the BlobStorage taken from the context. verifyIssuerCode
 * refuses to run while blocked and requires PIN input. It then splits the code into a two-digit
 * part and a six-digit part and passes both, with the storage, device and input handles, to
 * SessionCryptoBridge. Its finally block scrubs the code copy and buffers and releases native
 * resources on every path. Exception messages and a reflective method name are rebuilt from static
 * tables by decodeString and decodeName.
 */
package util.vic.session;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.vic.VicDevice;
import com.welrotec.idp.mobile.otp.vic.VicException;

import util.vic.core.auth.AuthChecks;
import util.codec4.NumericCodec;
import util.vic.core.input.AuthInputImpl;
import util.errors2.NativeCallException;
import util.vic.core.runtime.NativeResources;
import util.fingerprint.crypto.DeviceHandle;
import util.device.token.crypto.BlobStorage;
import util.vic.core.support.Guards;
import util.device.MessageTable;

/**
 * {@link VicDevice} implementation.
 */
public class VicDeviceImpl implements VicDevice {

    private static final byte[] EMPTY_BYTES = new byte[] {};
    private static final byte[] EMPTY_KEY = new byte[] {};
    private static SessionCryptoBridge bridge = SessionCryptoBridge
            .INSTANCE;

    private BlobStorage ks1;
    private DeviceHandle ks2;


    public VicDeviceImpl(DeviceContext ctx) throws
            IdpStorageException, PasswordManagerException,
            DeviceFingerprintException {
        Guards.requireAllNotNull(ctx);

        // The casts require the context to supply these concrete types; any other type fails here
        // with ClassCastException.
        this.ks1 = (BlobStorage) ctx.getStore();
        this.ks2 = (DeviceHandle) ctx.getDeviceHandle();
    }

    @Override
    public boolean isVerifyBlocked() throws IdpStorageException,
            PasswordManagerException, DeviceFingerprintException {
        boolean isVerifyBlocked = true;
        try {
            byte b = ks1.readKeyByte();
            // Verification counts as blocked unless the key byte is nonzero and the marker byte
            // differs from 0x63. For example, b=0 gives blocked without reading the marker, b=3
            // with marker 0x63 gives blocked, and b=3 with marker 0x10 gives not blocked.
            if (!(b == 0 ||
                    ks1.readMarkerByte() == 0x63)) {
                isVerifyBlocked = false;
            }
        } catch (NativeCallException e) {
            throw new IdpStorageException(1010, e.getCode(), e,
                    readErrorText(e));
        }
        return isVerifyBlocked;
    }

    @Override
    public boolean isVerifyLastAttempt() throws IdpStorageException,
            PasswordManagerException, DeviceFingerprintException {
        boolean isVerifyLastAttempt = false;
        try {
            byte b = ks1.readKeyByte();
            // Only a key byte of exactly 1 counts as the last attempt; 0, 2 or any other value
            // returns false.
            if (b == 1) {
                isVerifyLastAttempt = true;
            }
        } catch (NativeCallException e) {
            throw new IdpStorageException(1010, e.getCode(), e,
                    readErrorText(e));
        }
        return isVerifyLastAttempt;
    }

    @Override
    public boolean verifyIssuerCode(SecureString securedIC,
                                    AuthInput authInput)
            throws IdpException {
        boolean isVerified = false;
        Guards.requireAllNotNull(securedIC);
        Guards.requireAllNotNull(authInput);

        if (!isVerifyBlocked()) {
            AuthChecks.requirePinInput(authInput, ks1);

            // Works on a clone so that wiping in the finally block leaves the caller's
            // SecureString untouched.
            SecureString localCopyIC = securedIC.clone_4();
            byte[] cardNumberBytes = new byte[8];
            byte[] secretIC = null;

            try {
                byte[] bSecret = localCopyIC.toByteArray();
                // Length is checked on the byte form, while the substrings below use the string
                // form.
                if (bSecret.length != 8) {
                    throw new
                            IllegalArgumentException(decodeString(36, 31,
                            '\ua8dd').intern());
                }
                // For "12345678", secretIC comes from "12" and the card bytes come from "345678".
                secretIC = NumericCodec.decimalToBytes(localCopyIC
                        .toString().substring(0, 2));
                byte[] newCard =
                        NumericCodec.decimalToBytes(localCopyIC
                                .toString().substring(2, 8));
                // right-align the card digits in the 8-byte buffer
                System.arraycopy(
                        newCard,
                        0,
                        cardNumberBytes,
                        (cardNumberBytes.length - newCard.length),
                        newCard.length);

                int[] resultMeta = { 0 };
                // secretIC is passed as otpSecretKeyBuffer and cardNumberBytes as PIN, so they
                // land in byte slots B and A respectively.
                int resultStatus = bridge
                        .encryptBlock(ks1.getNativeHandle(),
                                ks2.getHandle(),
                                ((AuthInputImpl) authInput).getInputHandle(),
                                secretIC,
                                cardNumberBytes,
                                resultMeta);

                MessageTable.verify(resultStatus);
                // positive verification
                if (resultMeta[0] == 1) {
                    isVerified = true;
                }
            } finally {
                // Runs even when the length check or the native call throws, so secret copies are
                // scrubbed and native resources released.
                localCopyIC.wipe();

                Guards.shuffleBytes(secretIC);
                Guards.shuffleBytes(cardNumberBytes);

                NativeResources.release();
            }
        }
        else {
            // A blocked state throws instead of returning false, so callers can tell blocking
            // apart from a wrong code.
            throw new VicException(decodeString(0, 36, '\0').intern());
        }

        return isVerified;
    }

    // Reads the exception's text through a reflectively looked-up accessor
    private static String readErrorText(NativeCallException e) {
        // Looks up a no-argument method by a name built in decodeName and invokes it, casting the
        // result to String.
        try {
            return (String) NativeCallException.class
                    .getMethod(decodeName(0, (byte) 0, 0), (Class<?>[]) null)
                    .invoke(e, (Object[]) null);
        } catch (Throwable t) {
            // Reflection wraps exceptions thrown by the invoked method, so the cause is rethrown
            // when present instead of the wrapper.
            Throwable cause = t.getCause();
            if (cause != null) {
                throw rethrow(cause);
            }
            throw rethrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(
            Throwable thrown) throws T {
        // The unchecked cast to T is erased, so any Throwable, checked ones included, escapes
        // without being declared. The return type only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }

    private static void initDecodeKey() {
        // The static block calls this after the "= null" initializer of decodeKeyBytes has run, so
        // the static block must stay below that field.
        decodeKeyBytes = new byte[] {
        };
        decodeSeed = 19;
    }

    private static char[] decodeTable;
    private static long xorKey;

    private static String decodeString(final int index,
                                       final int length,
                                       final char mask) {
        char[] result = new char[length];

        for (int i = 0; i < length; i++) {
            // Each char is the table entry at index+i, XORed with xorKey times i and then with
            // mask, keeping the low 16 bits. At i=0 only the mask applies. Callers read the ranges
            // 0–35 and 36–66.
            result[i] = (char) ((decodeTable[i + index] ^
                    (xorKey * i)) ^ mask);
        }
        return new String(result);
    }

    public static void initDecodeTables() {
        xorKey = 6368514348148982794L;
        decodeTable = new char[] {
        };
    }

    private static byte[] decodeKeyBytes = null;
    private static int decodeSeed;

    private static String decodeName(final int iterCount,
                                     final byte charCount,
                                     final int seedModulus) {
        // With the arguments readErrorText passes (0, 0, 0), the buffer holds 10 bytes and key
        // indices 4 through 12 are read.
        int seed = 3 - (4 * iterCount);
        int charValue = charCount * 3 + 103;
        byte[] nameBuffer = new byte[(2 * seedModulus) + 10];
        int buffIdx = 0;

        if (decodeKeyBytes == null) {
            charValue += -seed - 7;
        }

        while (true) {
            // seed is incremented before each write, so each next character is derived from the
            // key byte at the current seed.
            seed++;
            nameBuffer[buffIdx] = (byte) charValue;
            if (buffIdx == (2 * seedModulus) + 9) {
                break;
            }
            buffIdx++;
            charValue += -decodeKeyBytes[seed] - 7;
        }

        // The hibyte constructor maps each byte to a char with high byte zero.
        return new String(nameBuffer, 0);
    }

    static {
        initDecodeKey();
        initDecodeTables();
    }
}
