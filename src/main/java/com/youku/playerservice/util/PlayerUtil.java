/*
 * Static helpers for the player: converting the native player's int addresses to dotted text,
 * telling video ids from show ids, and reading the device's IPv4 address, network kind and
 * core-based capability. They also URL-encode text, trim the utid and render exception stack
 * traces. Each method stands alone and keeps no state.
 */
package com.youku.playerservice.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Collections;

public final class PlayerUtil {
    /** An address as the native player reports it (lowest byte first), e.g. 0x0100007f is 127.0.0.1. */
    public static String intToIp(int ip) {
        // Masking each shifted byte with 0xff keeps every part in 0 to 255, even when the int is
        // negative.
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
    }

    public static String getIpByOrder(int ip) {
        return intToIp(ip);
    }

    /** A video id is a numeric id or an encoded one ("X..."); anything else is a show id. */
    public static boolean isVid(String id) {
        // "X12" and "12345" count as video ids, while "abc" and "" do not.
        return !TextUtils.isEmpty(id) && (id.startsWith("X") || TextUtils.isDigitsOnly(id));
    }

    /** The first IPv4 address of this device that is not a loopback, or "". */
    public static String getIpAddress(Context context) {
        try {
            // getNetworkInterfaces can return null when there are none, and Collections.list then
            // throws the NullPointerException caught below.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // The first match wins, in the order the system lists interfaces and their
                    // addresses.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // no interfaces to read
        }
        return "";
    }

    /** 1 for Wi-Fi, 2, 3 or 4 for a 2G, 3G or 4G mobile network, 0 for none or another kind. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        switch (info.getSubtype()) {
            case 1: case 2: case 4: case 7: case 11:
                return 2;
            case 13: case 18: case 19: case 20:
                return 4;
            // Every mobile subtype not listed, including an unknown one, is counted as 3.
            default:
                return 3;
        }
    }

    public static String encode(String text) {
        try {
            // URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so the checked exception is rethrown
            // unchecked rather than declared.
            throw new IllegalStateException(e);
        }
    }

    /** The utid as sent: trimmed, "" for none. */
    public static String normalizeUtid(String utid) {
        // "  ab " becomes "ab", and null becomes "".
        return utid == null ? "" : utid.trim();
    }

    /** The highest bandwidth class (SdkVideoInfo.getQualityBandwidth) the device decodes: by its cores. */
    public static int getDeviceCapability(Context context) {
        // Eight cores give 972, and two give 486.
        return Runtime.getRuntime().availableProcessors() >= 4 ? 972 : 486;
    }

    public static String exceptionToString(Exception e) {
        StringWriter writer = new StringWriter();
        // The text is the full trace that printStackTrace prints, causes included.
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
