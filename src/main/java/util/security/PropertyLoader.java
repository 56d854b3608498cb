/*
 * Fills one Properties table from an app raw resource or asset, either as plain text or after
 * CryptoEngine decrypts it with two keys, each built from three of the byte-array fields. The
 * typed lookups then read from that table. Each load merges into the same table, so a later file
 * overrides any keys it repeats. A decryption or read failure is logged and ends the process with
 * System.exit(1) instead of throwing.
 */
package util.security;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import util.crypto.CryptoEngine;
import util.crypto.CryptoException;
import util.otp2.OtpModel;

public class PropertyLoader {
    public static final String TAG = "d";

    /**
     * The table is public and mutable, so outside code can also change what the getters read.
     */
    public Properties properties = new Properties();

    public final byte[] keyPart1 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * The parts are combined in the order 1, 3, 2, not by number, and both keys are rebuilt on
     * each call.
     */
    public final byte[] getFirstKey() {
        byte[] firstKey = CryptoEngine.combineKeyParts(keyPart1, keyPart3, keyPart2);
        return firstKey;
    }

    public final byte[] keyPart4 = {0, 0, 0, 0};
    public final byte[] keyPart5 = {0, 0, 0, 0, 0, 0, 0};
    public final byte[] getSecondKey() {
        byte[] secondKey = CryptoEngine.combineKeyParts(keyPart4, keyPart5,keyPart6);
        return secondKey;
    }
    /**
     * Instance fields are set before any method can run, so the getters above can use the parts
     * declared here.
     */
    public final byte[] keyPart2 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public final byte[] keyPart3 = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    public final byte[] keyPart6 = {0, 0, 0, 0, 0};

    public Properties getProperties(){
        return properties;
    }

    public String getProperty(String key){
        return properties.getProperty(key);
    }

    public String getPropertyOrDefault(String key, String defaultValue) {
        return properties.getProperty(key,defaultValue);
    }

    public Boolean getBooleanProperty(String key){
        // Boolean.valueOf yields true only for "true" in any case; a missing key or any other text
        // gives false.
        return Boolean.valueOf(properties.getProperty(key));
    }

    public Integer getIntegerProperty(String key){
        // A missing key passes null to Integer.valueOf, which throws NumberFormatException, as
        // does non-numeric text.
        return Integer.valueOf(properties.getProperty(key));
    }

    public OtpModel.TransportMode getStatusProperty(String key){
        // This carries the exceptions of getIntegerProperty before fromCode maps the number.
        return OtpModel.TransportMode.fromCode(getIntegerProperty(key));

    }
    public void loadEncryptedResource(Context context, int resourceId) {
        InputStream inputStream = null;
        InputStream unencryptedInputStream = null;
        try {
            CryptoEngine crypto = new CryptoEngine();
            inputStream = context.getResources().openRawResource(resourceId);
            // The finally block closes the decrypted stream first and then the raw one, each only
            // if it was opened.
            unencryptedInputStream = crypto.decryptStream(inputStream, getFirstKey(), getSecondKey());
            properties.load(unencryptedInputStream);
        } catch (CryptoException e) {
            Log.e(TAG, "Error decrypting property file", e);
            // The method exits rather than rethrowing, so callers never see a load failure.
            System.exit(1);
        } catch (IOException e) {
            Log.e(TAG, "Error loading property file", e);
            System.exit(1);
        } finally {
            try {
                if(unencryptedInputStream != null) {
                    unencryptedInputStream.close();
                }
                if(inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                // A close failure is only logged, and the loaded properties are kept.
                Log.e(TAG, "Error closing property file", e);
            }
        }
    }

    public void loadEncryptedAsset(Context context, String assetName) {
        InputStream inputStream = null;
        InputStream unencryptedInputStream = null;
        try {
            CryptoEngine crypto = new CryptoEngine();
            // Same flow as loadEncryptedResource, but the file is named in the assets folder.
            inputStream = context.getAssets().open(assetName);
            unencryptedInputStream = crypto.decryptStream(inputStream, getFirstKey(), getSecondKey());
            properties.load(unencryptedInputStream);
        } catch (CryptoException e) {
            Log.e(TAG, "Error decrypting property file", e);
            System.exit(1);
        } catch (IOException e) {
            Log.e(TAG, "Error loading property file", e);
            System.exit(1);
        } finally {
            try {
                if(unencryptedInputStream != null) {
                    unencryptedInputStream.close();
                }
                if(inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error closing property file", e);
            }
        }
    }
    public void loadResource(Context context, int resourceId) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(resourceId);
            properties.load(inputStream);
        } catch (Exception e) {
            Log.e(TAG, "Error loading property file", e);
            System.exit(1);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing property file", e);
                }
            }
        }
    }

}
