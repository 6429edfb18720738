/*
 * Keeps the last known location in a SharedPreferences file and can store each value as an
 * encrypted string. A boolean flag kept in the secure file decides two things: which file an
 * instance opens, and whether values pass through the IEncryptor. Each instance reads that flag
 * once, in its constructor. enableEncrypt turns the flag on, copies the plain file's values into
 * the secure file in encrypted form, then clears the plain file. Instances built before that call
 * keep using the plain file. The typed get and put methods choose between the plain and encrypted
 * paths. The two location methods read and write the fixed set of lastKnowLocation keys through
 * them.
 */
package com.alipay.mobilelbs.biz.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.alipay.mobile.common.lbs.LBSCommonUtil;
import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.lbs.MLBSApi;
import com.alipay.mobile.lbs.api.IEncryptor;

import java.util.Map;
import java.util.Set;

/**
 * lbs定位sp的加解密辅助类。
 */
public class SecureLBSSpInner {

    public static final String TAG = "SecureLBSUtil";
    public static final String LBS_SECURE_PUSH_SHAREPREFERENCE = "mobilecommon_lbs_secure_sp";
    public static final String LBS_SECURE_KEY = "mobilecommon_lbs_secure_sp_key";

    public static final String LBS_PUSH_SHAREPREFERENCE = "mobilecommon_lbs_lastknownlocation";

    /**
     * Encrypts and decrypts stored values; it is only called when mNeedEncrypt is true.
     */
    public final IEncryptor mEncryptApi;
    /**
     * Fixed when the instance is built; it picks both the backing file and the value format for
     * the lifetime of the object.
     */
    public final boolean mNeedEncrypt;
    public SharedPreferences mSharedPreferences;

    public SecureLBSSpInner() {
        this(LauncherApplicationAgent.getInstance().getApplicationContext());
    }

    public SecureLBSSpInner(Context context) {
        mNeedEncrypt = isNeedEncrypt(context);
        mEncryptApi = MLBSApi.API.api().getEncryptApi();
        // MODE_MULTI_PROCESS is used here and in every other getSharedPreferences call in this
        // class, so all of them open the files the same way.
        mSharedPreferences = context.getSharedPreferences(mNeedEncrypt ? LBS_SECURE_PUSH_SHAREPREFERENCE : LBS_PUSH_SHAREPREFERENCE,
                Context.MODE_MULTI_PROCESS);
    }

    public static void enableEncrypt(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LBS_SECURE_PUSH_SHAREPREFERENCE,
                Context.MODE_MULTI_PROCESS);
        // Running this a second time does nothing, so the migration and the clearing of the plain
        // file happen at most once for each secure file.
        if(sharedPreferences.getBoolean(LBS_SECURE_KEY, false)) {
            //不需要操作了
            return;
        }
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(LBS_SECURE_KEY, true);
        // The flag is committed synchronously before the migration, so the instance built below
        // reads it as true and writes encrypted strings into the secure file.
        editor.commit();

        SharedPreferences plainSp = context.getSharedPreferences(LBS_PUSH_SHAREPREFERENCE,
                Context.MODE_MULTI_PROCESS);
        // Only String, Long and Boolean values are copied below; values of any other type are lost
        // when the plain file is cleared.
        Map<String, ?> all = plainSp.getAll();
        if(all != null) {
            SecureLBSSpInner encryptSp = new SecureLBSSpInner(context);
            Editor encryptEditor = encryptSp.getEditor();
            Set<String> keySet = all.keySet();
            for (String key : keySet) {
                Object value = all.get(key);
                if(value instanceof String) {
                    encryptSp.putString(encryptEditor, key, (String)value);
                } else if(value instanceof Long) {
                    encryptSp.putLong(encryptEditor, key, (Long)value);
                } else if(value instanceof Boolean) {
                    encryptSp.putBoolean(encryptEditor, key, (Boolean)value);
                }
            }
            // The encrypted writes are applied asynchronously, while the clear below is committed
            // at once.
            encryptEditor.apply();
            //清理旧的sp文件
            plainSp.edit().clear().commit();
        }
    }
    
    public static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(LBS_SECURE_PUSH_SHAREPREFERENCE, Context.MODE_MULTI_PROCESS);
    }

    public static boolean isNeedEncrypt(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LBS_SECURE_PUSH_SHAREPREFERENCE,
                Context.MODE_MULTI_PROCESS);
        // False when the flag has never been written, which means plain storage.
        return sharedPreferences.getBoolean(LBS_SECURE_KEY, false);
    }
    
    public boolean getBoolean(String key, boolean defaultValue) {
        if(!mNeedEncrypt) {
            return mSharedPreferences.getBoolean(key, defaultValue);
        } else {
            // In encrypted mode booleans are stored as encrypted text, so the key is checked first
            // and defaultValue is used only when it is absent.
            if(mSharedPreferences.contains(key)) {
                String encrypted = mSharedPreferences.getString(key, "");
                String decrypted = mEncryptApi.decrypt(encrypted);
                try {
                    // Any decrypted text other than "true" (ignoring case) gives false, not
                    // defaultValue.
                    return Boolean.parseBoolean(decrypted);
                } catch (Exception e) {
                    return defaultValue;
                }
            } else {
                return defaultValue;
            }
        }
    }
        
    public Editor getEditor() {
        // Callers write through the put methods with this editor and must apply or commit it
        // themselves.
        return mSharedPreferences.edit();
    }
    
    /**
     * 获取记录的位置信息，通过多个sp文件组装
     * @return
     */
    public LBSLocation getLocationFromMultiSp() {

        // These keys match the ones written by saveLocationToSharedPreferences.
        String accuracy = getString("lastKnowLocationAccuracy", "");
        String latitude = getString("lastKnowLocationLatitude", "");
        String longitude = getString("lastKnowLocationLongitude", "");
        long localtime = getLong("lastKnowLocationLocalTime", 0);
        long locationtime = getLong("lastKnowLocationLocationTime", 0);

        LoggerFactory.getTraceLogger().info(TAG, "getLocationFromMultiSp,accuracy=" + accuracy);

        // Without both coordinates there is no location, so null is returned.
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            return null;
        }

        try {
            // An empty accuracy gives 0.0f. For example, accuracy "", latitude "30.1" and
            // longitude "120.2" give a location with accuracy 0.
            float accuracyFloat = 0.0f;
            if(!TextUtils.isEmpty(accuracy)) {
                accuracyFloat = Float.parseFloat(accuracy);
            }
            LBSLocation lbsLocation = new LBSLocation();
            lbsLocation.setAccuracy(accuracyFloat);
            lbsLocation.setLatitude(Double.parseDouble(latitude));
            lbsLocation.setLongitude(Double.parseDouble(longitude));
            lbsLocation.setLocalTime(localtime);
            lbsLocation.setLocationtime(locationtime);
            return lbsLocation;
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error(TAG, "numberFormatException");
            return null;
        }
    }
    
    /**
     * 获取位置信息实体
     * @return
     */
    public LBSCommonUtil.LocationSpModel getLocationSpModel() {
        // Unlike getLocationFromMultiSp, this returns the raw strings without checking them;
        // missing keys give empty strings and zero times.
        String accuracy = getString("lastKnowLocationAccuracy", "");
        String latitude = getString("lastKnowLocationLatitude", "");
        String longitude = getString("lastKnowLocationLongitude", "");
        long localTime = getLong("lastKnowLocationLocalTime", 0);
        long locationTime = getLong("lastKnowLocationLocationTime", 0);

        LoggerFactory.getTraceLogger().info(TAG, "accuracy=" + accuracy + ", localTime=" + localTime + ",locationTime=" + locationTime);

        LBSCommonUtil.LocationSpModel model = new LBSCommonUtil.LocationSpModel();
        model.latitude = latitude;
        model.longitude = longitude;
        model.accuracy = accuracy;
        model.localTime = localTime;
        model.locationTime = locationTime;
        return model;
    }

    public long getLong(String key, long defaultValue) {
        if(!mNeedEncrypt) {
            return mSharedPreferences.getLong(key, defaultValue);
        } else {
            // Longs are stored as encrypted decimal text in this mode and parsed back after
            // decryption.
            if(mSharedPreferences.contains(key)) {
                String encrypted = mSharedPreferences.getString(key, "");
                String decrypted = mEncryptApi.decrypt(encrypted);
                try {
                    // Text that is not a valid long, such as "12a", gives defaultValue instead of
                    // an exception.
                    return Long.parseLong(decrypted);
                } catch (Exception e) {
                    return defaultValue;
                }
            } else {
                return defaultValue;
            }
        }
    }

    
    public String getString(String key, String defaultValue) {
        if(!mNeedEncrypt) {
            return mSharedPreferences.getString(key, defaultValue);
        } else {
            if(mSharedPreferences.contains(key)) {
                String encrypted = mSharedPreferences.getString(key, "");
                // When the key exists, the decrypted text is returned as it is and defaultValue is
                // not used.
                return mEncryptApi.decrypt(encrypted);
            } else {
                return defaultValue;
            }
        }
    }

    
    public void putBoolean(Editor editor, String key, boolean value) {
        if(!mNeedEncrypt) {
            editor.putBoolean(key, value);
        } else {
            // Every type is stored as an encrypted string of its text form. For example, true is
            // stored as encrypt("true"), which getBoolean parses back.
            String encrypt = mEncryptApi.encrypt(Boolean.toString(value));
            editor.putString(key, encrypt);
        }
    }

    
    public void putLong(Editor editor, String key, long value) {
        if(!mNeedEncrypt) {
            editor.putLong(key, value);
        } else {
            // Stored as encrypted decimal text, so getLong can parse it back, for example 42
            // becomes encrypt("42").
            String encrypt = mEncryptApi.encrypt(Long.toString(value));
            editor.putString(key, encrypt);
        }
    }
    
    public void putString(Editor editor, String key, String value) {
        if(!mNeedEncrypt) {
            editor.putString(key, value);
        } else {
            String encrypt = mEncryptApi.encrypt(value);
            editor.putString(key, encrypt);
        }
    }

    /**
     * 保存位置信息到sharedperferences中
     * @param lbsLocation
     * @param needSave
     * @param from
     */
    public void saveLocationToSharedPreferences(LBSLocation lbsLocation, boolean needSave, String from) {
        if (null == lbsLocation) {
            return;
        }

        LoggerFactory.getTraceLogger().info(TAG, "saveLocationToSharedPreferences start, from=" + from);
        Editor edit = mSharedPreferences.edit();

        // Floats and doubles are stored as their String.valueOf text, for example 25.0f becomes
        // "25.0", which getLocationFromMultiSp parses back with Float.parseFloat.
        putString(edit, "lastKnowLocationAccuracy", String.valueOf(lbsLocation.getAccuracy()));
        putString(edit, "lastKnowLocationLatitude", String.valueOf(lbsLocation.getLatitude()));
        putString(edit, "lastKnowLocationLongitude", String.valueOf(lbsLocation.getLongitude()));
        putLong(edit, "lastKnowLocationLocalTime", lbsLocation.getLocalTime());
        putLong(edit, "lastKnowLocationLocationTime", lbsLocation.getLocationtime());

        // Region fields are written only when needSave is true; otherwise only coordinates,
        // accuracy and times are updated.
        if (needSave) {
            if (!TextUtils.isEmpty(lbsLocation.getCountry())) {
                putString(edit, "lastKnowLocationCountry", lbsLocation.getCountry());
            }

            if (null != lbsLocation.getReGeocodeResult()) {
                if (!TextUtils.isEmpty(lbsLocation.getReGeocodeResult().getCountryCode())) {
                    putString(edit, "lastKnowLocationCountry_code", lbsLocation.getReGeocodeResult().getCountryCode());
                }

                // The province is always written when a reverse-geocode result exists, as an empty
                // string if it has none, so an older province is overwritten.
                putString(edit, "lastKnowLocationProvince", TextUtils.isEmpty(lbsLocation.getReGeocodeResult().getProvince()) ? "" : lbsLocation.getReGeocodeResult().getProvince());
                putBoolean(edit, "lastKnowLocation_mainland", lbsLocation.getReGeocodeResult().isChineseMainLand());
            }

            if (!TextUtils.isEmpty(lbsLocation.getCityAdcode())) {
                putString(edit, "lastKnowLocationCity", lbsLocation.getCityAdcode());
            }
        }

        // One apply writes all the keys together, asynchronously.
        edit.apply();
        LoggerFactory.getTraceLogger().info(TAG, "saveLocationToSharedPreferences end from=" + from);
    }
}
