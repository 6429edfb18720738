package com.youku.playerservice.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.youku.player.util.Logger;
import com.youku.player.util.OrangeConfigProxy;

import java.io.File;

public class UpsSwitch {
  /* the memory more than the limit would be compressed. the unit is M */
  private static final int MEMORY_LOWER_LIMIT = 3500; // about 3.5G
  private static final String TAG = "UpsSwitch";
  public static boolean hasLocalOverride = false; // for test, we can use local override this config
  public static long totalMemory = -1L; // total memory size, cache result
  public static boolean useUpsV2 = false; // use ups v2 or not
  public static boolean useCompress = false; // use compress or not

  static {
    // define local override
    if (new File("/sdcard/upsv2").exists()) {
      // using v2
      useUpsV2 = true;
      // A marker file wins over the remote switch. If both files exist, upsv2 is checked first and
      // wins.
      hasLocalOverride = true;
    } else if (new File("/sdcard/upsv1").exists()) {
      // using v1
      useUpsV2 = false;
      hasLocalOverride = true;
    }

    if(!hasLocalOverride){
      // Only consulted when no marker file is present.
      useUpsV2 = getUpsV2SwitchFromOrange("ups_v2_switch");
    }

    // get ups v2 compress
     useCompress = getCompressFromOrange("ups_v2_compress");

    // log result
    Logger.d(TAG, "set sUseUpsV2: "  + useUpsV2);
  }

  public static boolean getUseUpsV2() {
    return useUpsV2;
  }

  public static boolean getUseCompress() {
    return useCompress;
  }

  // use ups v2 compress or not
  public static boolean shouldCompress(Context context) {
    // Runs once: totalMemory is set to 0 or more, so later calls return the cached result.
    if (totalMemory < 0) {
      // query total memory once and cache it
      totalMemory = getTotalMemory(context);
      // Bytes are converted to decimal MB. For example, 4,000,000,000 / 1,000,000 = 4000, which is
      // above 3500, so compression is kept. A result of 0 always disables it.
      boolean bMem = (totalMemory / 1000000) > MEMORY_LOWER_LIMIT;
      // This overwrites the remote value, so compression can only be turned off here, never turned
      // on.
      useCompress = useCompress && bMem;
      Logger.d(TAG, "getTotalMemory: " + totalMemory);
      Logger.d(TAG, "compress: " + useCompress);
    }

    return useCompress;
  }

  /**
   * ActivityManager.MemoryInfo.totalMem exists only from API 16.
   */
  @TargetApi(16)
  public static long getTotalMemory(Context context) {
    ActivityManager.MemoryInfo oomInfo = new ActivityManager.MemoryInfo();
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    activityManager.getMemoryInfo(oomInfo);
    long memory = oomInfo.totalMem > 0 ? oomInfo.totalMem : 0;

    return memory;
  }

  public static boolean getUpsV2SwitchFromOrange(String groupName) {
    if(TextUtils.isEmpty(groupName)){
      return false;
    }
    int config = 0;
    boolean isV2 = false;
    try{
      // Only exactly 1 enables the switch. A missing value becomes "0", and text that is not a
      // number throws and leaves it false.
      config = Integer.parseInt(OrangeConfigProxy.getInstance().getConfig(groupName, "ups_v2_switch", "0"));
      isV2 = config == 1 ? true : false;
      Logger.d(TAG, "orange config:" + config);
    }catch(Exception e){
      e.getMessage();
      Logger.e(TAG, "orange error");
    }

    return isV2;
  }

  public static boolean getCompressFromOrange(String groupName) {
    if (TextUtils.isEmpty(groupName)) {
      return false;
    }

    boolean compress = false;
    int config = 0;
    try{
      // Same rule as the v2 switch: only 1 enables it, and parse errors mean false.
      config = Integer.parseInt(OrangeConfigProxy.getInstance().getConfig(groupName, "ups_v2_compress", "0"));
      compress = config == 1;
      Logger.d(TAG, "ups v2 compress orange config:" + config);
    }catch(Exception e){
      e.getMessage();
      Logger.e(TAG, "ups v2 compress orange error");
    }

    return compress;
  }
}
