/*
 * Sends a periodic playback heartbeat through VpmProxy. reportIfDue is meant to be called
 * repeatedly, and it fires only when at least beatInterval milliseconds (60000 by default) have
 * passed since the last beat. Each beat builds a string map from the player's current video info
 * plus the network and user fields held here. The vip and login flags are read once in the
 * background at construction, and the network fields are pushed in through the setters.
 */
package com.youku.playerservice.statistics;

import android.os.AsyncTask;
import android.util.Log;

import com.youku.playerservice.Player;
import com.youku.playerservice.statistics.proxy.VpmProxy;
import com.youku.playerservice.util.MappingTable;

import java.util.HashMap;

public class HeartBeatReporter {
    /**
     * Wall-clock time of the last sent beat; starting at 0 makes the first reportIfDue call send
     * at once.
     */
    public long lastBeatTime =0L;
    public Player player;
    public long beatInterval=60000;
    public int netWorkIncome;
    public String netWorkSpeed;
    public boolean isVip;
    public boolean isLogin;
    public int aascEnabled;

    public HeartBeatReporter(Player player){
        this.player = player;
        loadUserState();
    }

    /**
     * Runs the token reads on an AsyncTask, so until it finishes sendBeat reports both flags as
     * false; an exception stops the reads and leaves any flag not yet set at false.
     */
    private void loadUserState() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    isVip = ((String) player.getPlayerConfig().getTokenProvider().getValue("isVip")).equalsIgnoreCase("true");
                    isLogin = ((String) player.getPlayerConfig().getTokenProvider().getValue("isLogin")).equalsIgnoreCase("true");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }
    private void sendBeat(){
        Log.d("HeartBeat", "beat!");
        HashMap<String, String> map = new HashMap<String, String>();
        // Passed to the commit call empty; every value in a beat travels in the string map.
        HashMap<String, Double> timeMap = new HashMap<String, Double>();
        int quality = player.getVideoInfo().getCurrentQuality();
        String formatName = MappingTable.qualityToFormat(quality);
        map.put("vid", player.getVideoInfo().getVid());
        String playWay = player.getVideoInfo().isLocalPlay() ? "local" : "net";
        map.put("playWay", playWay);
        String rtmpe = player.getVideoInfo().isRtmpFlag() + "";
        map.put("isRTMPE", rtmpe);
        map.put("isP2P", "false");
        String memberType = isVip ? "vip" : "n/a";
        map.put("memberType", memberType);
        map.put("isLogin", "" + isLogin); // 是否登陆
        // When qualityToFormat yields "-1", the numeric quality is sent instead, so quality 3 is
        // reported as "3".
        formatName = "-1".equals(formatName) ? quality + "" : formatName;
        map.put("format", formatName);
        map.put("videoType", player.getVideoInfo().getCtype());
        map.put("netWorkIncome", ""+netWorkIncome);
        map.put("AASC_Enabled", ""+aascEnabled);
        map.put("netWorkSpeed", netWorkSpeed);
        VpmProxy.commitPlayHeartbeat(map, timeMap);

    }
    public final void reportIfDue(){
        // Example: with the 60000 ms interval and lastBeatTime 1000, a call at 61000 sends a beat
        // and a call at 60999 does nothing. The time is stamped before sendBeat, so a throw inside
        // sendBeat still postpones the next attempt by a full interval.
        if (System.currentTimeMillis()-lastBeatTime>=beatInterval){
            lastBeatTime = System.currentTimeMillis();
            sendBeat();
        }
    }

    public static Player getPlayer(HeartBeatReporter reporter) {
        return reporter.player;
    }

    public final void setNetWorkIncome(int netWorkIncome) {
        this.netWorkIncome = netWorkIncome;
    }

    /**
     * Stores the String.valueOf form of any object, so null is stored as the text "null".
     */
    public final void setNetWorkSpeed(Object networkSpeed) {
        this.netWorkSpeed = String.valueOf(networkSpeed);
    }

    public final void setAascEnabled(int aascEnable) {
        this.aascEnabled = aascEnable;
    }
}
