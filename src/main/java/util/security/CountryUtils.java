package util.security;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/** The SIM card's country as an upper-case ISO code (e.g. "NO"), or "" without a SIM. */
public class CountryUtils {

    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        return iso == null ? "" : iso.toUpperCase(Locale.ROOT);
    }
}
