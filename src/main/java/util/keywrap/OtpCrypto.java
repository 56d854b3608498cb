/*
 * Produces one-time-password tokens from a 16-byte encrypted key and a secret string, and recovers
 * a PIN from an 8-byte block under a session key. wrapSecret validates its inputs, advances the
 * caller's AtcCounter, pads the challenge, runs the DesUtils steps and prefixes the extracted
 * digits. rotateSecret first re-encrypts the key for a new secret via reencryptSecret, then calls
 * wrapSecret with no challenge. The AtcCounter is shared mutable state that each successful wrap
 * advances by one, so callers must keep it between calls.
 */
package util.keywrap;

import util.crypto.CryptoException;
import util.crypto.DesCipher;
import util.crypto.DesUtils;
import util.crypto.KeyDerivation;
import util.crypto.PinBlock;

public class OtpCrypto {
    /**
     * Required byte length of the encrypted key given to wrapSecret and reencryptSecret, and the
     * size of the key reencryptSecret returns.
     */
    public static final int secretKeyLength = 16;
    /**
     * Byte length required of unwrapOtp's input and the digit count wrapSecret extracts.
     */
    public static final int otpLength = 8;
    public static final int sessionKeyLength = 16;
    public static final int challengeLength = 8;
    public static final int resultLength = 8;

    /**
     * setCounter rejects values outside 0..0xffff with IllegalArgumentException, and the
     * constructor goes through it, so construction is checked too.
     */
    public static class AtcCounter {
        public static final int minCounter = 0;
        public static final int maxCounter = 0xffff;
        public int counter;
        public AtcCounter(int counterValue){
            setCounter(counterValue);
        }
        public int getCounter() { return counter; }
        public void setCounter(int counterValue) {
            if ((counterValue < minCounter) || (counterValue > maxCounter))
                throw new IllegalArgumentException("Invalid ATC");
            counter = counterValue;
        }
    }

    /**
     * In wrapSecret the bytes are the encryptDiversified result; in rotateSecret they are the
     * re-encrypted key.
     */
    public static class OtpResult{
        public final String token;
        public final byte[] wrappedKey;

        public OtpResult(String token, byte[] wrappedKey) {
            this.token = token;
            this.wrappedKey = wrappedKey;
        }
    }

    static public class OtpException extends Exception {
        public OtpException(String msg) { super(msg); }
    }

    /**
     * Carries the message of a CryptoException raised during digit extraction in wrapSecret.
     */
    static public class OtpCryptoException extends Exception {
        public OtpCryptoException(String msg) { super(msg); }
    }

    public static OtpResult rotateSecret(
        byte  []key_enc_old_secret,
        String old_secret,
        String new_secret,
        String prefix,
        AtcCounter counter
        ) throws OtpException, OtpCryptoException {

        // Re-encryption runs first so the token comes from the key bound to new_secret; the null
        // challenge pads to eight zeros, and the counter advances by one.
        byte[] key_enc_secret = reencryptSecret(key_enc_old_secret, old_secret, new_secret);
        OtpResult otp_result = wrapSecret(key_enc_secret, new_secret, null, prefix, counter);
        // The re-encrypted key replaces wrapSecret's diversified bytes, so the caller gets the key
        // to store for later wraps.
        return new OtpResult(otp_result.token, key_enc_secret);
    }

    public static String unwrapOtp(
        byte[] otp_enc_session_key,
        byte[] session_key
    ){
        if (otp_enc_session_key == null) {
            throw new IllegalArgumentException("otp_enc_session_key is null");
        }
        if (otp_enc_session_key.length != otpLength) {
            throw new IllegalArgumentException("otp_enc_session_key has invalid length");
        }
        if (session_key == null) {
            throw new IllegalArgumentException("session_key is null");
        }
        if (session_key.length != sessionKeyLength) {
            throw new IllegalArgumentException("session_key has invalid length");
        }
        // The 8-byte block goes through DesCipher.encrypt under the 16-byte session key, the PIN
        // is read from the resulting block, and that block is wiped before returning.
        byte []pin_block = new DesCipher(session_key).encrypt(otp_enc_session_key);
        String pin = new PinBlock(pin_block).getPin();
        DesUtils.wipe(pin_block);
        return pin;
    }

    public static OtpResult wrapSecret(
        byte[] key_enc_secret,
        String secret,
        String challenge,
        String prefix,
        AtcCounter atc
    ) throws OtpException, OtpCryptoException {
        if (key_enc_secret == null) {
            throw new IllegalArgumentException("key_enc_secret is null");
        }
        if (key_enc_secret.length != secretKeyLength) {
            throw new IllegalArgumentException("key_enc_secret has invalid length");
        }
        if (secret == null) {
            throw new IllegalArgumentException("secret is null");
        }
        if (secret.length() == 0) {
            throw new IllegalArgumentException("secret has invalid length");
        }
        // A null challenge is allowed and becomes all zeros after padding; more than eight
        // characters is rejected.
        if ((challenge != null) && (challenge.length() > challengeLength)) {
            throw new IllegalArgumentException("challenge has invalid length");
        }
        if (atc == null) {
            throw new IllegalArgumentException("atc is null");
        }

        // ATC increment
        int nextAtc = atc.getCounter() + 1;
        // At 0xffff the next value 0x10000 is out of range, so OtpException is thrown and the
        // counter is unchanged; otherwise it advances before any crypto runs, so a later exception
        // still leaves it advanced.
        if ((nextAtc < AtcCounter.minCounter) || (nextAtc > AtcCounter.maxCounter)) {
            throw new OtpException("Wrapped ATC");
        }
        atc.setCounter(nextAtc);

        // paddedChallenge
        String paddedChallenge = padChallenge(challenge);

        byte[] enc_key_halves = DesUtils.encryptKeyHalves(key_enc_secret, secret.getBytes());

        byte[] result = DesUtils.encryptDiversified(enc_key_halves, nextAtc, paddedChallenge);

        // The OTP token length is 8 symbols
        String otp;
        try {
            otp = DesUtils.extractDigits(result, paddedChallenge, nextAtc, otpLength);
        } catch (CryptoException e) {
            throw new OtpCryptoException(e.getMessage());
        }

        // A null prefix counts as empty, so the token is then just the digits.
        String otp_result = new StringBuffer()
                .append(prefix != null ? prefix : "")
                .append(otp)
                .toString();

        // Only the intermediate halves are wiped; result leaves the method as wrappedKey.
        DesUtils.wipe(enc_key_halves);
        return new OtpResult(otp_result, result);
    }

    public static String padChallenge(String challenge) {
        // Left-pad the challenge with "0" characters up to challengeLength.
        int pos = challenge != null ? challenge.length() : 0;
        String padded_challenge = challenge != null ? challenge : "";
        // pos++ compares before incrementing, so "123" takes five passes (pos 3 to 7) and becomes
        // "00000123"; null gives eight zeros, and eight or more characters come back unchanged.
        while (pos++ < challengeLength) {
            padded_challenge = new StringBuffer()
                    .append("0")
                    .append(padded_challenge)
                    .toString();
        }
        return padded_challenge;
    }

    public static void printHex(String comment, byte[] msg){
        String sret = "";
        for (int i = 0; i < msg.length; i++) {
            int b = msg[i];
            // Masking gives 0..255 and adding 0x100 forces three hex digits, so dropping the first
            // keeps two: -1 gives "1ff" then "ff", 5 gives "105" then "05".
            b &= 0xff;
            b += 0x100;
            String s = Integer.toString(b, 16);
            sret = new StringBuffer()
                    .append(sret)
                    .append(s.substring(1))
                    .toString();
        }
        System.out.println(new StringBuffer()
                .append(comment)
                .append(sret)
                .toString());
    }

    public static byte[] reencryptSecret(byte[] key_enc_old_secret, String old_secret, String new_secret){
        if (key_enc_old_secret == null) {
            throw new IllegalArgumentException("key_enc_old_secret is null");
        }
        if (key_enc_old_secret.length != secretKeyLength) {
            throw new IllegalArgumentException("key_enc_old_secret has invalid length");
        }
        if (old_secret == null) {
            throw new IllegalArgumentException("old_secret is null");
        }
        if (old_secret.length() == 0) {
            throw new IllegalArgumentException("old_secret has invalid length");
        }
        if (new_secret == null) {
            throw new IllegalArgumentException("new_secret is null");
        }
        if (new_secret.length() == 0) {
            throw new IllegalArgumentException("new_secret has invalid length");
        }
        // The old key is first processed with the old secret, giving the 16-byte value split
        // below.
        byte[] old_session_key = DesUtils.encryptKeyHalves(key_enc_old_secret,old_secret.getBytes());
        // Split the old session key into its two 8-byte halves
        byte [] old_session_left = new byte[8];
        byte [] old_session_right = new byte[8];
        System.arraycopy(old_session_key, 0, old_session_left, 0, 8);
        System.arraycopy(old_session_key, 8, old_session_right, 0, 8);
        // Decrypt each half with the key derived from the new secret and join them
        byte []new_default_key = KeyDerivation.deriveDefaultKey(new_secret.getBytes());
        byte []new_session_left = new DesCipher(new_default_key).decrypt(old_session_left);
        byte []new_session_right = new DesCipher(new_default_key).decrypt(old_session_right);
        byte[] new_session_key = new byte[secretKeyLength];
        System.arraycopy(new_session_left, 0, new_session_key, 0, 8);
        System.arraycopy(new_session_right, 0, new_session_key, 8, 8);
        // Every intermediate buffer is wiped, so only the joined new key leaves the method.
        DesUtils.wipe(old_session_key);
        DesUtils.wipe(old_session_left);
        DesUtils.wipe(old_session_right);
        DesUtils.wipe(new_default_key);
        DesUtils.wipe(new_session_left);
        DesUtils.wipe(new_session_right);
        return new_session_key;
    }
}
