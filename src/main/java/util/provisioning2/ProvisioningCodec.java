/*
 * Builds and reads the messages of a version-3 mobile provisioning exchange. createCredential
 * draws two random 16-byte keys and hands them to unwrapMessage. unwrapMessage packs the keys with
 * password-derived bytes and a UTC timestamp, encrypts that block with CipherUtil.rsaEncrypt, and
 * returns a KeyEnvelope that keeps both keys. parseResponse, reached through provision, takes that
 * same envelope and the server's payload, checks a 32-byte tag with the secondary key, decrypts
 * the rest with the primary key and parses the header into a ProtocolV3Session. Each method clears
 * its plain byte arrays in a finally block.
 */
package util.provisioning2;

import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.core.util.Tools;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;
import util.codec4.CipherUtil;
import util.config.KeyInfo;
import util.device.ByteArrayHolder;
import util.device.SealedBytes;
import util.device.SecureCodec;
import util.device.StringHolder;
import util.entropy.CipherTransform;
import util.entropy.SecureRandomSource;
import util.errors2.Environment;
import util.errors2.NativeCallException;
import util.errors3.FormattedRuntimeException;
import util.error.CodecException;
import util.text.codec.SecureBytes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class ProvisioningCodec extends Provisioner {
    /**
     * Allowed total lengths of a response's data; parseResponse and isValidLength accept a length
     * only when it equals one of these entries.
     */
    private static final int[] validLengths = new int[]{};

    /**
     * Rejects a null password, public key, verifier or random source, then draws a fresh 16-byte
     * primary and secondary key and delegates to unwrapMessage; salt is not read here.
     */
    @Override
    public KeyEnvelope createCredential(SecureString password, String salt, byte[] invertedPub, byte[] verifier, SecureRandomSource rand) throws CodecException, NativeCallException {
        if ((password == null) || (invertedPub == null)) {
            throw new IllegalArgumentException(decryptChars(0, 23, '\0').intern());
        }
        if (verifier == null) {
            throw new IllegalArgumentException(decryptChars(0, 23, '\0').intern());
        }
        if (rand == null) {
            throw new IllegalArgumentException(decryptChars(0, 23, '\0').intern());
        }
        // The returned envelope keeps the holders built from these keys, so parseResponse can
        // later verify and decrypt with the same pair.
        final SealedBytes localPrimaryKey = new SealedBytes(rand.randomBytes(16), true);
        final SealedBytes localSecondaryKey = new SealedBytes(rand.randomBytes(16), true);
        final KeyEnvelope result = unwrapMessage(password, invertedPub, verifier, rand,
                new ByteArrayHolder(localPrimaryKey.unseal(), true),
                new ByteArrayHolder(localSecondaryKey.unseal(), true));
        return result;
    }

    public KeyEnvelope unwrapMessage(SecureString password, byte[] rawPublicKey, byte[] verifier, SecureRandomSource rand, ByteArrayHolder primaryKey, ByteArrayHolder secondaryKey) throws CodecException, NativeCallException {
        // Refuses to run while a debugger is attached, before any secret is copied into a plain
        // array.
        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(decryptChars(23, 17, '\u56f4').intern());
        }
        // Pre-sized so the finally block has an array to shuffle even if concatBytes is never
        // reached.
        byte[] rawEnvelope = new byte[48];
        // The cast requires the SecureString to be a StringHolder; any other implementation throws
        // ClassCastException here, before anything needs clearing.
        byte[] passwordBytes = ((StringHolder)password).toByteArray();
        byte[] passphrase = null;
        byte[] unseleatedPrimaryKey = null;
        byte[] unsealedSecondaryKey = null;
        try {
            passphrase = SecureBytes.fillBytes(passwordBytes, 2, 14, 8, true, rand);
            // Eight bytes, big-endian, from Tools.getUtc, so the block always ends with a
            // fixed-width timestamp.
            final ByteBuffer timeStampBuffer = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).putLong(Tools.getUtc());
            unseleatedPrimaryKey = primaryKey.toByteArray();
            unsealedSecondaryKey = secondaryKey.toByteArray();
            // Data block added to the provisioning message:
            // primary key, secondary key, bytes derived from the password, and timestamp
            rawEnvelope = SecureCodec.concatBytes(unseleatedPrimaryKey, unsealedSecondaryKey, passphrase, timeStampBuffer.array());
            // Only the encrypted output goes into the envelope; the plain block stays local and is
            // shuffled below.
            final byte[] encryptedData = CipherUtil.rsaEncrypt(rawPublicKey, verifier, rawEnvelope);
            final KeyEnvelope envelope = new KeyEnvelope(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3.getVersion(), primaryKey, secondaryKey, encryptedData);
            return envelope;
        } finally {
            // Runs whether encryption succeeded or threw; the key holders inside the returned
            // envelope are not touched.
            SecureCodec.shuffleBytes(rawEnvelope);
            SecureCodec.shuffleBytes(passphrase);
            SecureCodec.shuffleBytes(unseleatedPrimaryKey);
            SecureCodec.shuffleBytes(unsealedSecondaryKey);
            SecureCodec.shuffleBytes(passwordBytes);
        }
    }

    /**
     * Checks run in order: debugger, null arguments, envelope version, total length, tag, then
     * plaintext header. Argument, version and length failures throw IllegalArgumentException;
     * later failures throw IdpRuntimeException with one shared message.
     */
    public ProtocolV3Session parseResponse(KeyEnvelope keyEnvelope, ProvisioningPayload message) {
        // Fetched once so every rejection after the length test carries the same text.
        final String validityError = decryptChars(115, 94, '\u62c9').intern();
        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(decryptChars(23, 17, '\u56f4').intern());
        }
        if ((keyEnvelope == null) || (message == null) || (message.getData() == null)) {
            throw new IllegalArgumentException(decryptChars(0, 23, '\0').intern());
        }
        final int expected = MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3.getVersion();
        if (expected != keyEnvelope.getVersion()) {
            throw new IllegalArgumentException(decryptChars(40, 41, '\0').intern());
        }
        /**
         * Validate the length of the message
         */
        boolean lengthOk = false;
        for (int thisLength = 0; thisLength < validLengths.length; thisLength++) {
            if (message.getData().length == validLengths[thisLength]) {
                lengthOk = true;
                break;
            }
        }
        if (lengthOk != true) {
            throw new IllegalArgumentException(decryptChars(81, 27, '\0').intern());
        }
        byte[] mac = null;
        byte[] primaryKey = null;
        byte[] secondaryKey = null;
        byte[] verify = null;
        byte[] plainText = null;
        byte[] encryptedProvisioningData = null;
        byte[] payload = null;
        byte[] iv = null;
        try {
            /**
             * Copy the mac and encryptedProvisioningData out of the messages data.
             * Note the last 32 bytes are the mac bytes
             */
            final byte[] macData = message.getData();
            // All but the last 32 bytes go into mac and are the part that is tagged and decrypted;
            // the trailing 32 bytes go into encryptedProvisioningData and are the received tag.
            // For 80 bytes of data, indices 0 to 47 form the first part and 48 to 79 the tag.
            mac = SecureCodec.copyOfRange(macData, 0, message.getData().length - 32);
            encryptedProvisioningData = SecureCodec.copyOfRange(message.getData(), message.getData().length - 32, message.getData().length);
            /**
             * Copy out the primary and secondary keys that were generated when we were creating the user's key envelope.
             */
            primaryKey = keyEnvelope.getPrimaryKey().toByteArray();
            secondaryKey = keyEnvelope.getSecondaryKey().toByteArray();
            /**
             * Use the secondaryKey to compute the mac over the encrypted part of the message
             */
            verify = CipherUtil.encryptWithAlgorithm(decryptChars(108, 7, '\uf255').intern(), secondaryKey, mac);
            /**
             * Compare the computed mac with the mac that was part of the message
             */
            if (verify.length != encryptedProvisioningData.length) {
                // The length test runs before Arrays.equals, so a computed tag of any size other
                // than 32 bytes is rejected.
                throw new IdpRuntimeException(validityError);
            }
            if (Arrays.equals(verify, encryptedProvisioningData) != true) {
                throw new IdpRuntimeException(validityError);
            }
            /**
             * Decrypt the payload using the primaryKey
             */
            final CipherTransform decryptor = CipherTransform.create(3);
            // Decrypts the leading bytes with the primary key and a zero-filled IV array whose
            // length is the cipher's block size, so no IV is read from the message.
            plainText = decryptor.decrypt(new KeyInfo(primaryKey, decryptChars(209, 3, '\u3458').intern()), mac,
                    new byte[decryptor.getBlockSize()]);
            /**
             * Validate the plainText and parse it into a ProtocolV3Session response
             */
            final int pversion = MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3.getVersion();
            // Byte 0 must equal the version number; plainText[0] is a signed byte, so only numbers
            // from -128 to 127 can match.
            if (pversion != plainText[0]) {
                throw new IdpRuntimeException(validityError);
            }
            final byte messageTypeFlag = plainText[1];
            ProtocolV3Session session = null;
            final int requestType = 1;
            final int responseType = 2;
            // Type 1 needs byte 2 equal to 16 and byte 3 at most 99 as a signed value, so raw byte
            // values 0x80 to 0xFF read as negative and pass.
            if (requestType == messageTypeFlag) {
                /**
                 * A request must carry 16 in the third byte
                 * and no more than 99 in the fourth byte.
                 */
                if (16 != plainText[2]) {
                    throw new IdpRuntimeException(validityError);
                }
                if (plainText[3] > 99) {
                    throw new IdpRuntimeException(validityError);
                }
            } else if (responseType == messageTypeFlag) {
                // Type 2 needs byte 2 to be 20, 32 or 64 and byte 3 to be 0xFF, which reads as -1
                // because Java bytes are signed. Any other type value skips both branches and is
                // parsed with no header checks.
                int authTagSize = plainText[2];
                if ((20 != authTagSize) && (32 != authTagSize) && (64 != authTagSize)) {
                    throw new IdpRuntimeException(validityError);
                }
                if (plainText[3] != -1) {
                    throw new IdpRuntimeException(validityError);
                }
            }
            // The checks passed, so build the session from the plain text.
            final byte sizeFlag = plainText[2];
            final int reserved = plainText[3] & 0xFF;
            final int auxiliaryDataTagCount = plainText[4] & 0xFF;
            int fromIndex;
            /**
             * Read the iv from the message; its length is derived from the third byte.
             */
            fromIndex = util.entropy.CipherUtil.decodeByteIndex(false, sizeFlag, 16);
            // Ensures that bytes 21 up to 21 plus the decoded IV length lie inside the plaintext
            // before copying.
            if (fromIndex + 21 > plainText.length) {
                throw new IdpRuntimeException(validityError);
            }
            // Layout: bytes 0 to 4 are the header, 5 to 20 a 16-byte payload, and the IV starts at
            // byte 21. The finally block shuffles payload and iv after the session is built from
            // them.
            iv = SecureCodec.copyOfRange(plainText, 21, fromIndex + 21);
            payload = SecureCodec.copyOfRange(plainText, 5, 21);
            session = new ProtocolV3Session(messageTypeFlag, sizeFlag, reserved, auxiliaryDataTagCount, payload, iv);
            return session;
        } finally {
            // Runs after success and after every thrown check, so some entries may still be null
            // when an early step failed.
            SecureCodec.shuffleAllBytes(new byte[][]{mac, encryptedProvisioningData, verify, plainText});
            SecureCodec.shuffleBytes(primaryKey);
            SecureCodec.shuffleBytes(secondaryKey);
            SecureCodec.shuffleAllBytes(new byte[][]{payload, iv});
        }
    }

    @Override
    public ProvisioningResult provision(KeyEnvelope envelope, ProvisioningPayload payload) throws CodecException, IdpProvisioningException, NativeCallException {
        // The session is returned as the ProvisioningResult, so provisioning consists only of
        // parseResponse.
        return parseResponse(envelope, payload);
    }

    /**
     * Fixed at 16, regardless of the block size of the cipher parseResponse creates.
     */
    public static byte getBlockSize() {
        return 16;
    }

    /**
     * Same linear search over validLengths that parseResponse performs inline.
     */
    public static boolean isValidLength(int length) {
        for (int thisLength = 0; thisLength < validLengths.length; thisLength++) {
            if (length == validLengths[thisLength]) {
                return true;
            }
        }
        return false;
    }

    // Key and character table used by decryptChars, set by initConstants
    private static long key;
    private static char[] chars;

    /**
     * Each character is table entry offset plus i, XOR-ed with i times key and with init, then cut
     * to a char. offset plus len must not exceed the table length, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String decryptChars(int offset, int len, char init) {
        char[] dst = new char[len];
        for (int i = 0; i<len; i++) {
            dst[i] = (char) (chars[offset+i] ^ i * key ^ (long) init);
        }
        return new String(dst);
    }

    /**
     * Sets the key and table that decryptChars reads; the static block calls it at class load,
     * before any method builds a message.
     */
    public static void initConstants() {
        key = 3246040500796387917L;
        chars = new char[]{};
    }

    static {
        initConstants();
    }
}
