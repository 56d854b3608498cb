/*
 * Keeps a transaction counter in shared storage and unwraps a hex-encoded OTP with a session key
 * read from that same storage. getAtc and incrementAtc share the "atcREC" entry, decryptOtp gets
 * its key through getSessionKey, and extractEncOtp pulls the encoded OTP out of a raw message.
 */
package util.security;

import android.util.Log;

import util.keywrap.OtpCrypto;
import util.keywrap.OtpCrypto.AtcCounter;
import util.otp2.ServerManager;

public class OtpHelper {

    public static final String TAG = "c";

    public static AtcCounter getAtc() {
        String atc = ServerManager.storage.get("atcREC");
        if (atc == null) {
            atc = "0";
        }
        // parseInt throws NumberFormatException when the stored text is not an int.
        AtcCounter atcCounter = new AtcCounter(Integer.parseInt(atc));
        return atcCounter;
    }

    public static String decryptOtp (String rawMsg) {
        String otp = null;
        if(rawMsg != null) {
            byte[] ciphertext = StringUtils.hexToBytes(rawMsg.trim());
            // Only input that decodes to exactly otpLength bytes is unwrapped; null input or any
            // other length returns null.
            if (ciphertext.length == OtpCrypto.otpLength) {
                otp = OtpCrypto.unwrapOtp(ciphertext, getSessionKey());
            }
        }
        return otp;
    }

    public static String extractEncOtp(String rawMsg) {
        String otp = rawMsg.trim();
        // The marker is searched from the very start; if it is absent, the result is null.
        int index = otp.indexOf("encOTP=");
        // The seven-character marker is skipped. For example, "encOTP=0123456789abcdef" leaves 16
        // characters and is kept, while any other length gives null.
        otp = index < 0 ? "" : otp.substring(index+7);
        if (otp.length() != 16) {
            otp = null;
        }
        return otp;
    }

    public static byte[] getSessionKey() {
        String sessionKeyHex = ServerManager.storage.get("sessionKeyREC");
        if (sessionKeyHex == null || "".equals(sessionKeyHex)) {
            Log.e(TAG, "Unable to get session key");
            return null;
        }

        byte[] key = StringUtils.hexToBytes(sessionKeyHex.trim());

        if (key.length != OtpCrypto.sessionKeyLength) {
            Log.e(TAG, "Wrong length session key: " + key.length);
            return null;
        }

        return key;
    }

    public static void incrementAtc() {
        String atc = ServerManager.storage.get("atcREC");

        // As in getAtc, a missing counter reads as zero. The value is widened to long, while
        // getAtc parses it as int.
        if (atc == null) {
            atc = "0";
        }
        // For example, a stored "41" is written back as "42".
        long newCtr = 1 + Long.parseLong(atc);
        ServerManager.storage.put("atcREC", String.valueOf(newCtr));
    }

}
