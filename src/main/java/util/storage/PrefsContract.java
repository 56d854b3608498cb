package util.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** The OTP SDK's key-value store (session, keys, counter, flags) over the app's SharedPreferences. */
public class PrefsContract {
    public static final String PREFS_NAME = "otpsdk";

    /** Named entries; fromName matches a stored name without its "REC" suffix, ignoring case. */
    public enum StorageKey {
        MKEY_KEY_NAME("mkeyREC"),
        GID_VERSION_KEY_NAME("gidversionREC"),
        ATC_KEY_NAME("atcREC"),
        ACTIVATED_KEY_NAME("activatedREC"),
        SESSION_ID_KEY_NAME("sessionIDREC"),
        SESSION_KEY_KEY_NAME("sessionKeyREC"),
        LOCALE_ID_KEY_NAME("localeIdREC"),
        TIME_ZONE_KEY_NAME("timeZoneREC"),
        FCM_DEVICE_REGISTRATION_TOKEN_UNIQUE_ID("FCM_DEVICE_REGISTRATION_TOKEN_UNIQUE_ID");

        public final String key;

        StorageKey(String key) {
            this.key = key;
        }

        /** Gives null for a name that matches no key, e.g. "MKEY" gives MKEY_KEY_NAME. */
        public static StorageKey fromName(String name) {
            if (name == null) {
                return null;
            }
            for (StorageKey storageKey : values()) {
                String bare = storageKey.key.endsWith("REC")
                        ? storageKey.key.substring(0, storageKey.key.length() - 3) : storageKey.key;
                if (bare.equalsIgnoreCase(name.trim())) {
                    return storageKey;
                }
            }
            return null;
        }
    }

    public final SharedPreferences preferences;

    public PrefsContract(Context context) {
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Null when the key is absent. */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public String get(String key) {
        return getString(key);
    }

    public String getValue(String key) {
        return getString(key);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** A null key (an unknown name from StorageKey.fromName) stores nothing. */
    public void put(StorageKey key, String value) {
        if (key != null) {
            put(key.key, value);
        }
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
