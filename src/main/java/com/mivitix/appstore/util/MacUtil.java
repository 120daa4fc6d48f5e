/*
 * Returns the device's MAC address in upper case, persisting the first valid value in the
 * device_prefs preferences. getMacAddress checks the stored value first. Otherwise resolveMac
 * tries the sysfs files for eth0, eth1, wlan0 and wlan1, then the hardware addresses of
 * non-loopback, non-virtual interfaces, then WifiManager. Only a value that passes isValidMac is
 * stored, so a device that yields nothing usable retries on the next call.
 */
package com.mivitix.appstore.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public final class MacUtil {

    private static final String PREF_NAME = "device_prefs";
    private static final String KEY_MAC = "fixed_mac";

    private MacUtil() {
    }

    /** 获取设备 MAC 地址，首次取到有效值后持久化缓存 */
    public static String getMacAddress(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_MAC, null);
        if (isValidMac(stored)) {
            return stored.toUpperCase();
        }

        String mac = resolveMac(context);
        // The fixed fallback from resolveMac fails isValidMac, so it is returned but not stored.
        if (isValidMac(mac)) {
            mac = mac.toUpperCase();
            prefs.edit().putString(KEY_MAC, mac).apply();
        }
        return mac != null ? mac.toUpperCase() : "00:00:00:00:00:00";
    }

    private static String resolveMac(Context context) {
        String[] sysFiles = {
                "/sys/class/net/eth0/address",
                "/sys/class/net/eth1/address",
                "/sys/class/net/wlan0/address",
                "/sys/class/net/wlan1/address"
        };
        for (String path : sysFiles) {
            String mac = readFile(path);
            // Files are tried in the listed order; the first whose trimmed first line passes
            // isValidMac wins.
            if (isValidMac(mac)) {
                return mac;
            }
        }

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                if (nif.isLoopback()) continue;
                try {
                    // isVirtual has its own try, so an exception there neither skips the interface
                    // nor ends the loop.
                    if (nif.isVirtual()) continue;
                } catch (Exception ignored) {
                }
                byte[] hardAddr = nif.getHardwareAddress();
                if (hardAddr == null || hardAddr.length == 0) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : hardAddr) {
                    // Each byte becomes two upper-case hex digits and a colon; the trailing colon
                    // is removed below, so six bytes give AA:BB:CC:DD:EE:FF.
                    sb.append(String.format("%02X:", b));
                }
                sb.deleteCharAt(sb.length() - 1);
                String mac = sb.toString();
                if (isValidMac(mac)) {
                    return mac;
                }
            }
        } catch (Exception ignored) {
        }

        try {
            WifiManager wm = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo info = wm.getConnectionInfo();
                // A null connection info throws here, and the catch below moves on to the
                // fallback.
                String mac = info.getMacAddress();
                if (isValidMac(mac)) {
                    return mac;
                }
            }
        } catch (Exception ignored) {
        }

        return "00:00:00:00:00:00";
    }

    /**
     * Only the first line is read; a missing or unreadable file yields null, which isValidMac
     * rejects.
     */
    private static String readFile(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            return line != null ? line.trim() : null;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Rejects only null, empty and two placeholder values; the format is not checked, so any other
     * non-empty string passes.
     */
    private static boolean isValidMac(String mac) {
        return mac != null
                && !mac.isEmpty()
                && !mac.equalsIgnoreCase("00:00:00:00:00:00")
                && !mac.equalsIgnoreCase("02:00:00:00:00:00");
    }
}
