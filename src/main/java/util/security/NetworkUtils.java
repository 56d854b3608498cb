/*
 * Gathers connection facts from the platform: the connectivity service gives the connection type,
 * and the java.net interface list gives the addresses. Each lookup turns the failures it catches
 * into a fixed fallback ("NONE", "" or null) instead of throwing.
 */
package util.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/** Network facts sent with each request: connection type, IP address and hardware address. */
public class NetworkUtils {

    /** The active connection's type name (e.g. "WIFI", "MOBILE"), or "NONE" without one. */
    @SuppressLint("MissingPermission")
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info == null ? "NONE" : info.getTypeName();
        } catch (SecurityException e) {
            return "NONE";
        }
    }

    /** The first non-loopback address of any interface (IPv4 or IPv6 as asked), or "" if none. */
    public static String getIpAddress(boolean useIPv4) {
        try {
            // Interfaces are walked in enumeration order and the first match wins; a null
            // enumeration fails inside Collections.list and is caught below.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    String text = address.getHostAddress();
                    boolean isIPv4 = text.indexOf(':') < 0;
                    if (useIPv4 && isIPv4) {
                        return text;
                    }
                    if (!useIPv4 && !isIPv4) {
                        int zone = text.indexOf('%');
                        // The zone suffix is dropped and the text upper-cased, so "fe80::1%wlan0"
                        // becomes "FE80::1".
                        return (zone < 0 ? text : text.substring(0, zone)).toUpperCase();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /** The hardware address "AA:BB:..." of the named interface (any interface if null), or null. */
    public static String getMacAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                // Names are compared ignoring case; with a null name, the first interface that has
                // a hardware address is used.
                if (interfaceName != null && !networkInterface.getName().equalsIgnoreCase(interfaceName)) {
                    continue;
                }
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02X prints a byte's unsigned value, so (byte) 0xAB becomes "AB" and 0x0A
                    // becomes "0A".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
