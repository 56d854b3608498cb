/*
 * Collects device, OS, application, network and locale facts into ordered string maps. Their keys
 * are protocol parameter names looked up through ServerManager.getPref. Each getter builds its own
 * LinkedHashMap, and getAllParams merges them in a fixed order: device, OS, app, network, locale.
 * The device id comes from DeviceId.getUniqueId, so getDeviceParams or getAllParams may generate
 * and store that id as a side effect.
 */
package util.security;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import util.otp2.ServerManager;
import util.settings.ProtocolParameter;

public class DeviceInfo {

	/*
	 * DEVICE AND APPLICATION INFORMATION
	 */
	public static Map<String, String> getAppParams(Context con) {

		// LinkedHashMap keeps entries in put order, here app id then app version.
		Map<String, String> appParams = new LinkedHashMap<String, String>();

        // Application
        appParams.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_APP_ID.getKey()), con.getPackageName());
        appParams.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_APP_VERSION.getKey()), ServerManager.getAppVersion());

		return appParams;
	}

	public static Map<String, String> getDeviceParams(Context con) {
        Map<String, String> deviceParams = new LinkedHashMap<>();
        // If two ProtocolParameter keys resolve to the same preference string, the later put
        // replaces the earlier value in this map.
        deviceParams.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_DEVICE_BRAND.getKey()), Build.MANUFACTURER);
        deviceParams.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_DEVICE_NAME.getKey()), Build.MODEL);
        deviceParams.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_DEVICE_SERIAL_NO.getKey()), Build.SERIAL);
        deviceParams.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_DEVICE_ID.getKey()), DeviceId.getUniqueId(con));
        return deviceParams;
	}

	/*
	 * NETWORK INFORMATION
	 */
	public static Map<String, String> getNetworkParams(Context con) {

		Map<String, String> networkParams = new LinkedHashMap<String, String>();

        // Network
        TelephonyManager tm = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
        networkParams.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_NETWORK_TYPE.getKey()), NetworkUtils.getNetworkType(con));
        networkParams.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_NETWORK_OPERATOR.getKey()), tm.getNetworkOperatorName());
        networkParams.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_NETWORK_IP_ADDRESS.getKey()), NetworkUtils.getIpAddress(true));
        // Tries the wlan0 interface first and, on null, asks NetworkUtils with a null interface
        // name. The entry can still be null if both attempts fail.
        String macAddr = NetworkUtils.getMacAddress("wlan0");
        if (macAddr == null) {
			macAddr = NetworkUtils.getMacAddress(null);
		}
        networkParams.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_NETWORK_MAC_ADDRESS.getKey()), macAddr);
		return networkParams;
	}

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static Map<String, String> getOsParams() {

        Map<String, String> osParams = new LinkedHashMap<String, String>();
        // OS info
        osParams.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_OS.getKey()), ServerManager.getPref(ProtocolParameter.OS_NAME.getKey()));
        osParams.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_OS_VERSION.getKey()), Build.VERSION.RELEASE);
        osParams.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_OS_VERSION_BUILD.getKey()), Build.DISPLAY);
        return osParams;

    }



    public static Map<String, String> getLocaleParams() {
        Map<String, String> localeParams = new LinkedHashMap<String, String>();
        // Locale settings
        String locale = Locale.getDefault().toString();
        // Locale.toString gives forms such as en_US, and the zone is a region id such as
        // America/New_York.
        String timezone = TimeZone.getDefault().getID();
        localeParams.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_LOCALE_ID.getKey()), locale);
        localeParams.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_TIME_ZONE.getKey()), timezone);
        //Timestamp yyyy-MM-dd'T'HH:mm:ss.SSS
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        Date today = new Date();
        // The timestamp is formatted in the default zone and carries no offset. The zone travels
        // separately under its own key, and Locale.US keeps the digits ASCII.
        String tempTimestamp = dateFormat.format(today);
        localeParams.put(ServerManager.getPref(ProtocolParameter.PARAMETER_NAME_TIMESTAMP.getKey()), tempTimestamp);
        return localeParams;
    }
	public static Map<String, String> getAllParams(Context con) {

		//Gather all the params into one map
		Map<String, String> allParams = new LinkedHashMap<String, String>();

		// putAll overwrites on key clashes, so if groups share a resolved key, the later group's
		// value wins.
		allParams.putAll(getDeviceParams(con));
		allParams.putAll(getOsParams());
		allParams.putAll(getAppParams(con));
		allParams.putAll(getNetworkParams(con));
		allParams.putAll(getLocaleParams());

		return allParams;
	}
}
