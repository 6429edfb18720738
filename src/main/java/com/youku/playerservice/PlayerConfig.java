/*
 * Collects the settings a player session is built with: identity values, network limits, the UPS
 * host, the codec choice and a token source. Setters return this so calls can be chained, and
 * getters return fields as stored; useH265 is the only method that combines several inputs into
 * its answer.
 */
package com.youku.playerservice;

import android.os.Bundle;
import android.text.TextUtils;

import com.youku.player.util.PlayerEgg;
import com.youku.playerservice.util.concurrent.Callable;

public class PlayerConfig {
    public String platform;
    public String pid;
    public int maxRetry;
    public int bufferSize;
    public int networkType;
    public String clientId;
    public String cookie;
    public String deviceId;
    public String sessionKey;
    public String guid;
    public String codec;
    /**
     * Default host, used until setUpsHost replaces it.
     */
    public String upsHost = "https://ups.example";
    public boolean debug;
    public boolean preferH265;
    /**
     * The default provider ignores the name it is given and returns an empty string;
     * setTokenProvider replaces it.
     */
    public Callable<String> tokenProvider = new Callable<String>() {
        @Override
        public final String call(String name) {
            return "";
        }
    };
    /**
     * Each config has its own Bundle, and getExtras returns it as is.
     */
    public Bundle extras = new Bundle();
    /**
     * Four delays, each zero until a caller changes the array.
     */
    public int[] retryDelays = new int[]{0, 0, 0, 0};

    public final PlayerConfig setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
        return this;
    }

    public final PlayerConfig setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    public final PlayerConfig setUpsHost(String upsHost) {
        this.upsHost = upsHost;
        return this;
    }

    public final String getPlatform() {
        return platform;
    }

    public final String getPid() {
        return pid;
    }

    public final String getClientId() {
        return clientId;
    }

    public final String getCookie() {
        return cookie;
    }

    public final String getGuid() {
        return guid;
    }

    public final PlayerConfig setCookie(String cookie) {
        this.cookie = cookie;
        return this;
    }

    public final PlayerConfig setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public final PlayerConfig setPid(String pid) {
        this.pid = pid;
        return this;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final int getBufferSize() {
        return bufferSize;
    }

    public final String getUpsHost() {
        return upsHost;
    }

    public final PlayerConfig setTokenProvider(Callable<String> tokenProvider) {
        this.tokenProvider = tokenProvider;
        return this;
    }

    public final String getSessionKey() {
        return sessionKey;
    }

    public final Callable<String> getTokenProvider() {
        return tokenProvider;
    }

    public final Bundle getExtras() {
        return extras;
    }

    public final int getMaxRetry() {
        return maxRetry;
    }

    public final int getNetworkType() {
        return networkType;
    }

    public final boolean isDebug() {
        return debug;
    }

    /**
     * Checked in order: the PlayerEgg switch forces true; otherwise a codec that is set and is not
     * "0" decides alone, and it gives true only for the exact, case-sensitive "H265"; otherwise
     * preferH265 is the answer. So codec "H264" gives false even when preferH265 is true, while a
     * codec of "0" or empty falls through to preferH265.
     */
    public final boolean useH265() {
        if (PlayerEgg.getInstance().isUseH265()) {
            return true;
        } else if (!TextUtils.isEmpty(codec) && !codec.equals("0")) {
            return codec.equals("H265");
        } else {
            return preferH265;
        }
    }

    // Settings the player hands to the native layer as they are.
    public String profileParam;
    public int playerOption;
    public int playMode;

    public final String getProfileParam() {
        return profileParam;
    }

    public final int getPlayerOption() {
        return playerOption;
    }

    public final int getPlayMode() {
        return playMode;
    }
}
