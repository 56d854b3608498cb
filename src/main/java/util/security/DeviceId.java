/*
 * Produces a device identifier string and caches it. getUniqueId first reads the "PREF_UNIQUE_ID"
 * shared preferences, then ServerManager.storage, and only when both lack a value calls
 * generateDeviceId and writes the result to storage alone. generateDeviceId tries ANDROID_ID
 * parsed as hex, then on SDK 28 or lower the Bluetooth MAC, and finally a random UUID. The first
 * two give "AID" or "BID" followed by the decimal long.
 */
package util.security;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.UUID;

import util.otp2.ServerManager;

public class DeviceId {

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String generateDeviceId(Context con) {

        String bluetoothMacAdd = null;
        String prefix = "AID";
        String deviceId = null;
        long id;
        try {
            String android_id = Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (android_id == null) {
                id = 0L;
                prefix = null;
            } else {
                // longValue keeps only the low 64 bits, so a longer hex string is truncated rather
                // than rejected; non-hex text throws and lands in the catch below, zeroing the id.
                id = new BigInteger(android_id,16).longValue();
                // A match with this one value is handled exactly like a missing ANDROID_ID.
                if (id == -7533161610807978852L) { // Hardware ID Override
                    id = 0L;
                    prefix = null;
                }
            }
        }
        catch (Exception ignored) {
            id = 0L;
            prefix = null;
        }

        // If the id is still zero after android_id, try something else
        if ((id == 0L) && (Build.VERSION.SDK_INT <= 28)) {
            try {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                try {
                    // Reads the address by reflection through the adapter's private mService. Any
                    // failure drops to the public getAddress call. A null adapter makes both paths
                    // throw, ending in the outer catch with id still zero.
                    Field mServiceField = bluetoothAdapter.getClass().getDeclaredField("mService");
                    mServiceField.setAccessible(true);
                    Object btManagerService = mServiceField.get(bluetoothAdapter);
                    bluetoothMacAdd = (String) btManagerService.getClass().getDeclaredMethod("getAddress").invoke(btManagerService);
                } catch (Throwable e) {
                    bluetoothMacAdd = bluetoothAdapter.getAddress();
                }

                // Parse the mac address into an long
                if (bluetoothMacAdd != null) {
                    id = 0L;
                    int len = bluetoothMacAdd.length();
                    boolean high = false;
                    int highNibble = 0;
                    for (int i = 0; i < len; ++i) {
                        // OR with 0x20 lowercases letters, then minus 48 maps '0'-'9' to 0-9 and a
                        // further minus 39 maps 'a'-'f' to 10-15. For example 'B' (66) becomes 98,
                        // 98-48=50, 50-39=11; ':' becomes -29 and is skipped.
                        int val = bluetoothMacAdd.charAt(i) | 0x20;
                        val -= 48; // Generate offset from zero
                        if (val > 9) val -= 39; // Adjust for a-f
                        if (val < 0 || val > 0xf) continue; // Ignore out-of-range chars (e.g. : separator)
                        // Every second hex digit completes a byte, so "AB:CD" yields id 0xABCD.
                        high ^= true; // Pack hi / low nibbles together.
                        if (high) highNibble = val << 4;
                        else id = id << 8 | highNibble | val;
                    }
                    // Accepts only a positive value of at most 48 bits whose low 32 bits are not
                    // all zero; anything else falls through to the UUID.
                    if ((int) id != 0 && id > 0L && id <= 0xffffffffffffL) prefix = "BID";
                    else id = 0L;
                }
            } catch (Exception ignored) {

            }
        }

        // With neither source usable the id is a fresh random UUID, different on every call.
        if (id == 0L) {
            deviceId = UUID.randomUUID().toString();
        }
        else {
            deviceId = prefix + id;
        }
        return deviceId;
    }

    public static String getUniqueId(Context con) {
        SharedPreferences prefs = con.getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE);
        String uniqueID = null;
        if (prefs.getString("PREF_UNIQUE_ID", null) != null){
            uniqueID = prefs.getString("PREF_UNIQUE_ID", null);
        }
        else if (ServerManager.storage.contains("PREF_UNIQUE_ID")){
            uniqueID = ServerManager.storage.get("PREF_UNIQUE_ID");
        }
        else {
            // Storing the generated value makes later calls return the same id, even when it was a
            // random UUID.
            uniqueID = generateDeviceId(con);
            ServerManager.storage.put("PREF_UNIQUE_ID", uniqueID);
        }
        return uniqueID;
    }
}
