package util.security;

import android.app.Activity;

import util.storage.PrefsContract;

/** The PIN the OTP SDK saved for fingerprint use ("pinREC"), or null when none is saved. */
public class PinStorage {

    public static String getSavedPin(Activity activity) {
        return new PrefsContract(activity).getString("pinREC");
    }
}
