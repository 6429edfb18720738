/*
 * Builds and logs playback diagnostics in Chinese. logPlayInfo starts with a network label from
 * getNetworkDesc, which checks availability, then Wi-Fi, then the mobile generation. It adds the
 * message and codes, plus an address decoded by describeCode when one is supplied. It writes that
 * line and the static userIp to the YKPlayer.PlayFlow tag.
 */
package com.youku.playerservice.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.youku.player.util.Logger;

public class TLogUtil {
  public static String describeCode(int what, int msg) {
    // Codes from 30000 to 39999, and 11010, cause msg to be rendered as an IP address; if that
    // throws, the plain decimal number is returned.
    if (what >= 30000 && what < 40000 || what == 11010) {
      try {
        return PlayerUtil.intToIp(msg);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return String.valueOf(msg);
  }

  public static String getNetworkTypeDesc(Context context) {
    // The cases below are TelephonyManager.NETWORK_TYPE_* values, grouped by generation. Any
    // code not listed falls to "unknown".
    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    // A missing telephony service yields a "failed to get mobile network state" label rather than
    // an exception.
    if (tm == null) {
      return "获取移动网络状态失败，";
    } else {
      switch(tm.getNetworkType()) {
        case 1:
        case 2:
        case 4:
        case 7:
        case 11:
          return "2G网络，";
        case 3:
        case 5:
        case 6:
        case 8:
        case 9:
        case 10:
        case 12:
        case 14:
        case 15:
          return "3G网络，";
        case 13:
          return "4G网络，";
        default:
          return "未知移动网络，";
      }
    }
  }

  public static void logPlayInfo(Context context, String msg, int what, int extra, int playMsg) {
    String playInfo = getNetworkDesc(context);

    // -1 means there is no address value, so only the message and codes are logged.
    if (playMsg != -1) {
      // The range check in describeCode is applied to extra, not what.
      playInfo = playInfo + ", " + msg + ", what=" + what + "， extra=" + extra + "， msg(ip) =" + playMsg + ", cdnip =" + describeCode(extra, playMsg);
    } else {
      playInfo = playInfo + ", " + msg + ", what=" + what + "， extra=" + extra;
    }

    logPlayFlow(playInfo);
    logPlayFlow("用户IP：" + userIp);
  }

  public static String getNetworkDesc(Context context) {
    String networkDesc;
    if (!Util.isNetworkAvailable(context)) {
      networkDesc = "没有网络，";
    } else if (Util.isWifi(context)) {
      networkDesc = " wifi网络，";
    } else {
      try {
        networkDesc = getNetworkTypeDesc(context);
      } catch (Exception e) {
        e.printStackTrace();
        // A failure while reading the mobile network type falls back to the "no network" label.
        networkDesc = "没有网络，";
      }
    }

    return networkDesc;
  }

  /**
   * Empty by default; logPlayInfo logs whatever value it holds at the time of the call.
   */
  public static String userIp = "";

  public static void logPlayFlow(String message) {
    Logger.e("YKPlayer.PlayFlow", message);
  }
}
