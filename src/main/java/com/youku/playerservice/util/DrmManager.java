/*
 * Supplies a key index and a six-digit random key, and encrypts a URL through the SecurityGuard
 * static data encryption component. getKeyIndex loads the index from SharedPreferences once and
 * then serves it from a static cache. encryptAes makes a new randomKey before each encryption, so
 * getRandomKey returns the key used by the latest encryptAes call.
 */
package com.youku.playerservice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.youku.player.util.Logger;

import java.security.SecureRandom;

public class DrmManager {
  public static String latestKeyIndex = "";
  public static String randomKey = "123456";

  public static String getKeyIndex(Context cx){
    // Once the cache is non-empty, later changes to the preference are not seen by this process.
    if(!TextUtils.isEmpty(latestKeyIndex)){
      Log.d("DrmManager", "getKeyIndex latestKeyIndex:"+latestKeyIndex);
      return latestKeyIndex;
    }
    SharedPreferences sp = cx.getSharedPreferences("KEY_INDEX", Context.MODE_PRIVATE);
    String keyIndex = sp.getString("key_index", "23570660");
    Log.d("DrmManager", "get latestKeyIndex:"+latestKeyIndex);
    latestKeyIndex = keyIndex;
    return keyIndex;
  }

  public static String getRandomKey(){  
    return randomKey;
  }

  public static String encryptAes(Context cx, String originUrl, String key){
    generateRandomKey();
    // The fresh randomKey is passed as originKey.
    return encryptAesByWsg(cx, randomKey, originUrl, key);
  }

  public static String encryptAesByWsg(Context cx, String originKey, String originUrl, String key){
    Logger.e("DrmManager", "encryptAesByWsg, key=" + originUrl);
    try{
      return SecurityGuardManager.getInstance(cx).getStaticDataEncryptComp().staticSafeEncrypt(16, originUrl, originKey, key);
    }catch(Exception exception){
      Logger.e("DrmManager", exception);
      // Any exception from the encryption component is logged, and an empty string is returned
      // instead of the exception.
      return "";
    }
  }

  public static void generateRandomKey(){  
    StringBuilder sb=new StringBuilder();  
    SecureRandom rand=new SecureRandom();  
    // Each pass appends one digit from 0 to 9, so the key is always six characters, for example
    // "047391".
    for(int i=0;i<6;i++){  
      sb.append(rand.nextInt(10));  
    }  
    randomKey = sb.toString();
  }
}
