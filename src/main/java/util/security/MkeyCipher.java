package util.security;

import android.annotation.SuppressLint;
import android.content.Context;

import util.crypto.CryptoEngine;
import util.crypto.CryptoException;
import util.otp2.ServerManager;

public class MkeyCipher {

    // Decrypt the mkey using a deviceId to derive the key
    @SuppressLint({ "MissingPermission" })
    public static String decryptStoredMkey(String pin, Context context) throws CryptoException {
        // Returns whatever decryptWithPin produces for the stored value; if "encryptedMkeyREC" was
        // never stored, null is passed straight on to the decrypt call.
        String encMkey = ServerManager.storage.get("encryptedMkeyREC");
        String mkey = decryptWithPin(encMkey, pin,context);
        return mkey;
    }

    /**
     * The password is the pin with the device id appended, and the stored session id goes to the
     * engine as well, so decryption only matches encryptWithPin on the same device and session id.
     */
    public static String decryptWithPin(String encryptedText, String pin, Context context) throws CryptoException {
        CryptoEngine crypto = new CryptoEngine();

        // Append deviceId to pin and use the result as the password for decryption
        String password = pin + DeviceId.getUniqueId(context);
        String sessionId = ServerManager.storage.get("sessionIDREC");
        String plainText = crypto.decrypt(encryptedText, password, sessionId);
        return plainText;
    }


    // Get the stored, encrypted, mkey or, if it isn't there, encrypt and store the given mkey
    // and return it
    @SuppressLint({ "MissingPermission" })
    public static String getOrStoreMkey (String pin, String mkey, Context context) throws CryptoException {
        String encryptedMkey;
        encryptedMkey = ServerManager.storage.get("encryptedMkeyREC");
        // An existing stored value always wins and the given mkey is ignored; with neither
        // present, null is returned and nothing is stored.
        if ((encryptedMkey == null) && (mkey != null)) {
            // No existing encrypted mkey, save this one
            encryptedMkey = MkeyCipher.encryptWithPin(mkey, pin, context);
            ServerManager.storage.put("encryptedMkeyREC", encryptedMkey);
        }

        return encryptedMkey;
    }

    public static String encryptWithPin(String cleartext, String pin, Context context) throws CryptoException {
        CryptoEngine crypto = new CryptoEngine();
        // Append deviceId to pin and use the result as the password for encryption
        String password = pin + DeviceId.getUniqueId(context);
        String sessionId = ServerManager.storage.get("sessionIDREC");
        String hexString = crypto.encrypt(cleartext, password, sessionId);

        return hexString;
    }

    public static String encryptForGeneration (String tempString, String pin, Context c) throws CryptoException{
        String key;
        // A missing "generation" is treated the same as "old": the key comes from decrypting the
        // stored mkey with the pin; any other value reads "mkeyREC" directly and ignores the pin.
        if ((ServerManager.storage.get("generation") == null) || ServerManager.storage.get("generation").equals("old")) {
            key = decryptStoredMkey(pin,c);
        }
        else{
            key = ServerManager.storage.get("mkeyREC");
        }
        CryptoEngine crypto = new CryptoEngine();
        String sessionIdentifier = ServerManager.storage.get("sessionIDREC");
        tempString = crypto.encrypt(tempString, key, sessionIdentifier);

        return tempString;
    }
}
