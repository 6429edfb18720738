/*
 * Creates an external content-security object by reflection once both a player and a video config
 * are available, sends it an init event with the video's identifiers, and then reports each play
 * or pause change on the player's event bus. createPlugin only stores the config. The config must
 * therefore be set before setPlayer installs a new player, because onPlayerSet runs only when the
 * player changes.
 */
package com.alipay.mobile.beehive.video.plugin.operplugins;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.event.BeeEventBus;
import com.alipay.mobile.beehive.utils.event.PlayerEvent;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beevideo.R;

import java.util.HashMap;

/**
 * 内容安全插件，加载ContentSecCenter并向其通知播放状态
 */
public class ContentSecurityPlugin extends BaseUIPlugin {

    public VideoConfig config;
    /**
     * Held as Object because its class is loaded by name; it stays null if that class is absent or
     * creation failed, so a later onPlayerSet can retry.
     */
    public Object contentSecCenter;

    public ContentSecurityPlugin(Context context) {
        super(context);
    }

    public ContentSecurityPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentSecurityPlugin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
     * 重写此方法，初始化view，findViewById等
     */
    @Override
    public void viewInflated(Context context, View view) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_player_content_security;
    }

    /*
     * 播放器设置后，通过反射创建ContentSecCenter并通知其初始化
     */
    @Override
    public void onPlayerSet() {
        LogUtils.logDebug("ContentSecurityPlugin", "onPlayerSet");
        if (contentSecCenter == null) {
            try {
                // The class lookup runs before the null checks, so a missing class is logged even
                // when the player or config is not yet set.
                Class<?> cls = Class.forName("com.alipay.mobile.beehive.contentsec.ContentSecCenter");
                if (mPlayer != null && config != null) {
                    // The instance is built with the player's event bus, the same bus that the
                    // init and state events are posted to.
                    contentSecCenter = cls
                            .getConstructor(new Class[] { BeeEventBus.class })
                            .newInstance(mPlayer.getEventBus());
                    //通知contentSecCenter初始化参数
                    HashMap<String, String> params = new HashMap<>();
                    params.put("businessId", config.businessId);
                    params.put("appId", config.appId);
                    params.put("appVersion", config.appVersion);
                    params.put("videoId", config.videoId);

                    // Posted only once, right after creation, because the outer null check skips
                    // all of this when contentSecCenter already exists.
                    PlayerEvent initEvent = new PlayerEvent("beebus://consec/do_init");
                    initEvent.data = params;
                    mPlayer.getEventBus().post(initEvent);
                }
            } catch (Throwable t) {
                // Any failure, including a missing class or constructor, is only logged; the
                // player keeps working without content security.
                LogUtils.logException("ContentSecurityPlugin", t);
            }
        }
    }

    @Override
    public void releaseControl() {
        super.releaseControl();
    }

    @Override
    public void setPlaying(boolean isPlaying) {
        super.setPlaying(isPlaying);
        //通知播放状态
        if (mPlayer != null) {
            LogUtils.logDebug("ContentSecurityPlugin", "setPlaying, isPlaying=" + isPlaying);
            // Reads mIsPlaying, which super.setPlaying has just updated, so the posted event
            // matches the argument.
            if (mIsPlaying) {
                mPlayer.getEventBus().post(new PlayerEvent("beebus://playerinfo/player_playing"));
            } else {
                mPlayer.getEventBus().post(new PlayerEvent("beebus://playerinfo/player_paused"));
            }
        }
    }

    //传递视频信息
    public void setConfig(VideoConfig playerConfig) {
        config = playerConfig;
    }

    /*
     * 创建当前view插件, createPlugin
     */
    public static ContentSecurityPlugin createPlugin(Context context, UIConfig uiConfig, VideoConfig playerConfig, FrameLayout playerRoot) {
        LogUtils.logDebug("ContentSecurityPlugin", "createPlugin");
        // No player is set here; the caller's later setPlayer triggers onPlayerSet, which needs
        // the config stored next.
        ContentSecurityPlugin view = new ContentSecurityPlugin(context);
        view.setConfig(playerConfig);

        return view;
    }

}
