/*
 * Static provisioning constants, plus the RSA modulus parsed from stored preferences.
 */
package util.provisioning4;

import util.otp2.ServerManager;
import util.settings.ProtocolParameter;

public class ServiceConfig {

    public static byte[] getAppKey() {
        return "com.welrotec.ezio.mobile.sdk.example".getBytes();
    }

    public static String getServiceUrl() {
        return "https://provisioning.example/provisioner/api/provisioning/pp";
    }

    /**
     * Returns a new zero-length array on each call.
     */
    public static byte[] getEmptyBytes() {
        return new byte[0];
    }
    public static String getPublicKeyName() {
        return "eps-public-key";
    }
    public static byte[] getRsaModulusBytes() {
        String hexRSA = ServerManager.getPref(ProtocolParameter.RSA_KEY_MODULUS.getKey());
        String cleanedRSA = hexRSA.substring(0, hexRSA.length());
        // Expects colon-separated hex bytes; for example, "00:ff:1a" gives 0, -1, 26, since values
        // above 127 are shifted into the signed byte range. A non-hex part throws
        // NumberFormatException.
        String[] split = cleanedRSA.split(":");
        byte[] mod = new byte[split.length];
        for (int i = 0; i < mod.length; i++) {
            int decimalValue = Integer.parseInt(split[i], 16);
            if (decimalValue > 127) {
                decimalValue -= 256;
            }
            mod[i] = (byte) decimalValue;
        }
        return mod;
    }

    public static byte[] getEmptyPadding() {
        return new byte[0];
    }
}
