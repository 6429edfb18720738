/*
 * Embeds a SightVideoPlayView in a FrameLayout and drives it through a BasePlayerProxy controller,
 * turning the controller's callbacks into UI plugin updates, listener calls, statistics and
 * event-bus posts. Callers construct the view, call setPlayerConfig to inflate plugins, init the
 * controller and register the network listener, then use play, pause, seek, stop and release.
 * PlayerStateListener receives the controller's callbacks and updates shared fields such as
 * duration, video size, pauseAction and reportEvent, and it posts listener calls to the main
 * thread through runOnUIThread. Touches go either to a GestureHandle (seek, volume, brightness,
 * tap to toggle controls) or to a simpler touch listener, depending on business id and full-screen
 * state. The mobile-network prompt is coordinated by netHintPending, pausedForNetwork and
 * mAllowPlayIn4G across file-size callbacks, onPrepared and network changes.
 */
package com.alipay.mobile.beehive.video.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alipay.android.phone.mobilecommon.multimedia.video.data.VideoPlayParams;
import com.alipay.android.phone.mobilecommon.multimedia.widget.SightVideoPlayView;
import com.alipay.mobile.beehive.utils.BeeSystemUtils;
import com.alipay.mobile.beehive.utils.JSONUtils;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.NetworkUtil;
import com.alipay.mobile.beehive.utils.event.BeeEventBus;
import com.alipay.mobile.beehive.utils.event.PlayerEvent;
import com.alipay.mobile.beehive.video.base.BasePlayerProxy;
import com.alipay.mobile.beehive.video.base.GestureHandle;
import com.alipay.mobile.beehive.video.base.SightVideoPlayController;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.base.YoukuVideoPlayController;
import com.alipay.mobile.beehive.video.listeners.BeeVideoPlayerListener;
import com.alipay.mobile.beehive.video.listeners.IStateInfoListener;
import com.alipay.mobile.beehive.video.plugin.PluginManager;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beehive.video.plugin.base.IPlayerPlugin;
import com.alipay.mobile.beehive.video.plugin.base.LazyLoadView;
import com.alipay.mobile.beehive.video.plugin.plugins.controls.StdToolbarPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.prompts.ErrorHintPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.prompts.MobileNetPromptPlugin;
import com.alipay.mobile.beehive.video.statistics.VideoReportEvent;
import com.alipay.mobile.beehive.video.statistics.VideoStatistics;
import com.alipay.mobile.beevideo.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 类说明：播放器view，添加至业务方页面对播放器进行控制
 *
 */
public class BeeVideoPlayerView extends FrameLayout {

    /* Toolbar action */
    /**
     * 中间播放按钮 action
     */
    public static final String ACTION_CENTER_PLAY = "action_center_play";
    /**
     * 错误提示重播 action
     */
    public static final String ACTION_ERROR_REPLAY = "action_error_replay";
    /**
     * 移动网络提示播放 action
     */
    public static final String ACTION_MOBILENET_PLAY = "action_mobilenet_play";
    /**
     * 播放 action，播放时中间图标和下方toolbar的
     */
    public static final String ACTION_TOOLBAR_PLAY = "action_toolbar_play";
    /**
     * 静音 action，下方toolbar的
     */
    public static final String ACTION_TOOLBAR_MUTE = "action_toolbar_mute";
    /**
     * 全屏 action，下方toolbar的
     */
    public static final String ACTION_TOOLBAR_FULLSCREEN = "action_toolbar_fullscreen"; // 全屏

    /**
     * Kept from the constructor; the Activity checks for hiding system UI, for building
     * BeeSystemUtils, and the network type lookup in onVideoFileSizeChanged all read it.
     */
    public Context context;
    /**
     * Fixed at construction: 0 builds a TYPE_URL play view and any other value builds a TYPE_LAZY
     * one.
     */
    public int playerType;
    /**
     * Only switchFullScreen changes this, on the main thread; it decides whether the top toolbar
     * is shown, whether system UI is hidden after gestures, which touch listener the controller
     * gets, and what the simple touch listener returns.
     */
    public boolean mIsFullScreen;
    public FrameLayout contentFrame;

    /* Interfaces */
    public BeeVideoPlayerListener playerListener; // list of the player action, like play; pause; error...

    /**
     * Gesture handler for the player.
     */
    public GestureHandle mGestureHandler;

    /**
     * Maps a plugin tag to its last recorded isShowing value, for auto-hide plugins only;
     * setControlsVisChanged writes it, hasAutoHideControlShowing reads it, and entries are never
     * removed here.
     */
    public Map<String, Boolean> autoHideStates = new HashMap<String, Boolean>();

    /**
     * 播放器控制器
     */
    public BasePlayerProxy mVideoController;

    /**
     * 手机网络流量计费提示
     */
    public boolean netHintPending = true;
    
    /**
     * Records why the last pause happened; the network listener resumes on a switch back to wifi
     * only for ACTION_NETWORK or ACTION_DEFAULT, so a user or seek pause stays paused.
     */
    public enum PauseAction {
        ACTION_DEFAULT,
        ACTION_USER,
        ACTION_SEEK,
        ACTION_NETWORK,
        ACTION_UI_PAUSED
    };
    /**
     * Overwritten by every pause(PauseAction) call and never reset by play, so it keeps the reason
     * of the most recent pause.
     */
    public PauseAction pauseAction = PauseAction.ACTION_DEFAULT;

    /**
     * PluginManager to manage the plugins.
     */
    public PluginManager pluginManager = new PluginManager(this);

    /**
     * Event bus for plugins.
     */
    public BeeEventBus eventBus = new BeeEventBus();
    
    /**
     * 灵感播放器UI配置
     */
    public UIConfig uiConfig = new UIConfig();

    /**
     * 灵感播放器配置
     */
    public VideoConfig videoConfig = new VideoConfig();

    /**
     * 灵感播放器打点
     */
    public VideoReportEvent reportEvent = new VideoReportEvent();

    /**
     * Close/Error/Complete 时, 只报一次点
     */
    public boolean mHasReported = false;

    /**
     * UI显示旋转哪个角度的ui标识
     */
    public int mScreenDirection = 1;

    // 系统操作类
    public BeeSystemUtils systemUtils;

    /**
     * 视频时长
     */
    public long duration;

    /**
     * Bound to the main looper; runOnUIThread posts through it when called from another thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Filled in by onVideoSizeChanged; stays 0 until the first size callback arrives, and so does
     * videoHeight below.
     */
    public int videoWidth = 0;

    public int videoHeight = 0;

    /**
     * Set by onVideoFileSizeChanged; 0 until that callback arrives.
     */
    public long videoFileSize = 0;

    /**
     * Set by onVideoFileSizeChanged when on mobile data with hint level 2 or more; onPrepared
     * consumes it once by clearing it and pausing with ACTION_NETWORK, and onStopped clears it.
     */
    public boolean pausedForNetwork = false;
    //是否允许在4G播放
    public boolean mAllowPlayIn4G = false;

    /**
     * Every constructor funnels into initViews; those without a type argument pass 0, which
     * selects the URL play view.
     */
    public BeeVideoPlayerView(Context context) {
        super(context);
        initViews(context, 0);
    }

    /**
     * Any non-zero type gives a lazy-loading play view instead of a URL one.
     */
    public BeeVideoPlayerView(Context context, int type) {
        super(context);
        initViews(context, type);
    }

    public BeeVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, 0);
    }

    public BeeVideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, 0);
    }

    /**
     * 网络切换监听
     */
    public NetworkUtil.NetworkListener networkListener = new NetworkUtil.NetworkListener(){

        // Shows or hides the mobile-data prompt when the connection changes between wifi or none
        // and one of the mobile types, pausing or resuming as the UI config and pause reason
        // allow.
        @Override
        public void onNetworkChanged(NetworkUtil.Network oldNetwork, NetworkUtil.Network newNetwork) {
            LogUtils.logWarn("BeeVideoPlayerViewNetworkUtil", "onNetworkChanged, oldNetwork=" + oldNetwork + ", newNetwork=" + newNetwork);
            // Does nothing while netHintPending is still true, that is before the first file-size
            // check of a play session or after realStop re-arms it, and also whenever the
            // controller reports isVideoSupported.
            if (mVideoController.isVideoSupported() || netHintPending) {
                return;
            }
            /*
             * 网络由wifi切换到移动网络
             */
            if ((oldNetwork == NetworkUtil.Network.NETWORK_WIFI || oldNetwork == NetworkUtil.Network.NETWORK_NONE)
                    && newNetwork.ordinal() >= NetworkUtil.Network.NETWORK_MOBILE_FAST.ordinal()
                    && newNetwork.ordinal() < NetworkUtil.Network.NETWORK_NONE.ordinal()) {
                // This branch runs when oldNetwork is wifi or none and newNetwork's ordinal falls from
                // NETWORK_MOBILE_FAST up to, but not including, NETWORK_NONE. The test depends on
                // the mobile constants being declared inside that span, so reordering the enum
                // changes which networks count as mobile.
                LogUtils.logWarn("BeeVideoPlayerViewNetworkUtil", "onNetworkChanged, wifi switched to mobile net");
                // When 4G playback was allowed, neither the hint nor the pause happens.
                if (mAllowPlayIn4G){
                    return;
                }

                // The hint is shown first, so at hint level 1 the prompt appears while playback
                // keeps running.
                updateNetworkHint(true);

                // Only hint level 2 or more pauses playback, and it records ACTION_NETWORK so the
                // wifi branch can later resume it.
                if (isPlaying() && uiConfig != null && uiConfig.mobileNetHintLevel >= 2) {
                    pause(PauseAction.ACTION_NETWORK);
                }
            }
            /*
             * 网络由移动网络切换到wifi
             */
            else if (newNetwork == NetworkUtil.Network.NETWORK_WIFI
                    && oldNetwork.ordinal() >= NetworkUtil.Network.NETWORK_MOBILE_FAST.ordinal()
                    && oldNetwork.ordinal() < NetworkUtil.Network.NETWORK_NONE.ordinal()) {
                LogUtils.logWarn("BeeVideoPlayerViewNetworkUtil", "onNetworkChanged, mobile net switch to wifi");
                // The same 4G allowance skips the wifi branch, so nothing is hidden or resumed.
                if (mAllowPlayIn4G){
                    return;
                }

                // The prompt must be hidden before play() is called, because play() returns early
                // while network_prompt is showing.
                updateNetworkHint(false);

                // A pause made by the user or a seek is left alone; only network or default pauses
                // resume, and only after the file-size check has run.
                if (isPaused() &&
                        (pauseAction == PauseAction.ACTION_NETWORK || pauseAction == PauseAction.ACTION_DEFAULT) &&
                        !netHintPending) {
                    play();
                }
            }
        }
    };

    /**
     * 重置当前的uiPlugin状态
     */
    private void resetControls() {
        // Returns the plugins to a stopped look: seek ended, progress set to the full duration,
        // not playing, every control hidden except the close button, network hint hidden and the
        // seekbar disabled until onPlaying enables it again.
        LogUtils.logDebug("BeeVideoPlayerView", "resetControls");
        pluginManager.notifySeekEnd();
        // Passing duration puts the progress display at the end, e.g. a 60000 ms video shows 60000
        // of 60000.
        pluginManager.notifyProgress(duration);
        pluginManager.notifyPlaying(false);

        showOrHideView("std_tool_bar", false, false, false);
        showOrHideView("slice_progress_bar", false, false, false);
        showOrHideView("center_play_btn", false, false, false);
        // The close button stays visible so the user can still leave after a stop, completion or
        // error.
        showOrHideView("close_btn", true, false, false);
        showOrHideView("buffering_hint", false, false, false);
        showOrHideView("error_hint", false, false, false);
        showOrHideView("network_prompt", false, false, false);

        updateNetworkHint(false);
        // onPlaying is the only place that enables the seekbar again.
        setSeekbarEnabled(false);
    }

    private void initViews(Context context, int type) {
        // Builds the play view, the controller and both touch handlers; it runs once from each
        // constructor, before any configuration exists.
        LogUtils.logDebug("BeeVideoPlayerView", "initViews, type=" + type);
        this.context = context;
        playerType = type;
        // The same report event object goes to the plugin manager and the controller, so their
        // writes land in the one object that reportOnce sends.
        pluginManager.setReportEvent(reportEvent);
        // init views
        LayoutInflater.from(context).inflate(R.layout.layout_bee_video_player_view, this);
        contentFrame = (FrameLayout) findViewById(R.id.fl_stream_play_content);
        FrameLayout playViewContainer = (FrameLayout) findViewById(R.id.fl_play_view_container);

        // init playview
        SightVideoPlayView playView;
        // Type 0 plays from a URL; every other type uses the lazy play parameters.
        if (type == 0) {
            LogUtils.logDebug("BeeVideoPlayerView", "initViews, Set TYPE_URL");
            VideoPlayParams playParams = new VideoPlayParams();
            playParams.mType = VideoPlayParams.TYPE_URL;
            playView = new SightVideoPlayView(context, playParams);
        } else {
            LogUtils.logDebug("BeeVideoPlayerView", "initViews, Set TYPE_LAZY");
            VideoPlayParams playParams = new VideoPlayParams();
            playParams.mType = VideoPlayParams.TYPE_LAZY;
            playView = new SightVideoPlayView(context, playParams);
        }
        // -1 by -1 is MATCH_PARENT in both directions, so the play view fills its container.
        playViewContainer.addView(playView, new ViewGroup.LayoutParams(-1, -1));

        // set player controller
        mVideoController = new SightVideoPlayController(playView);
        // A fixed platform tag on every statistics report from this view.
        reportEvent.platform = "alipay";
        mVideoController.setReportEvent(reportEvent);
        // PlayerStateListener is where every player callback below arrives.
        mVideoController.setStateInfoListener(new PlayerStateListener());
        mVideoController.setEventBus(eventBus); // set event bus
        // State changes reach the listener on the main thread; the listener is checked again
        // inside the runnable because it can be replaced or cleared before the post runs.
        mVideoController.setStateChangedListener(new BasePlayerProxy.IStateChangedListener() {
            @Override
            public void onStateChanged(final int newState, final int oldState) {
                if (playerListener != null) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (playerListener != null) {
                                playerListener.playerStateChanged(newState, oldState);
                            }
                        }
                    });
                }
            }
        });

        // gesture
        mGestureHandler = new GestureHandle(new IPlayerPlugin.IGestureListener() {
            // Both positions are in the controller's time unit and are reset to the current
            // playback position at each scroll start.
            public long startPosition = 0;
            public long currentPosition = 0;

            @Override
            public void onScrollEnd() {
                // Ends a drag by hiding the gesture prompt and, for a horizontal drag that moved
                // the position, seeking and resuming.
                LogUtils.logDebug("BeeVideoPlayerView", "onScrollEnd");
                if (uiConfig != null && !uiConfig.needGestureOper) {
                    return;
                }

                showOrHideView("center_gesture_prompt", false, false, false);

                // A vertical drag never changes currentPosition, so volume and brightness drags
                // end without a seek.
                if (currentPosition != startPosition) {
                    LogUtils.logDebug("BeeVideoPlayerView", "onScrollEnd, Call seek to position = " + currentPosition);
                    if (playerListener != null) {
                        // The listener sees the target position before the seek is issued.
                        playerListener.onProgressUpdate(currentPosition, reportEvent.playedTime, duration);
                    }

                    mVideoController.notifySeekStart(currentPosition);

                    if (mVideoController instanceof YoukuVideoPlayController) {
                        // 距结尾不足800时不再继续播放
                        if (duration - currentPosition < 800) {
                            return;
                        }
                    }

                    // Resuming after the seek also reopens reporting, and it is refused while the
                    // network prompt shows.
                    play();
                }
            }

            @Override
            public void onScrollStart(int type) {
                // Starts a drag: checks the gesture flags, anchors the position, hides the
                // controls and shows the gesture prompt.
                LogUtils.logDebug("BeeVideoPlayerView", "onScrollStart, type=" + type);
                if (uiConfig != null && !uiConfig.needGestureOper) {
                    return;
                }

                // Type 1 is horizontal; needProgressGesture blocks only seeking drags, so vertical
                // volume and brightness drags still start.
                if (type == 1) {
                    if (uiConfig != null && !uiConfig.needProgressGesture) {
                        return;
                    }
                }

                // The start point is the controller's current position.
                startPosition = mVideoController.getCurrentPosition();
                currentPosition = startPosition;

                // Every control is hidden during a drag, and buffering too, so only the gesture
                // prompt is visible.
                showOrHideAll("Gesture-onScrollStart", false, false, false);
                showOrHideView("buffering_hint", false, false, false);

                showOrHideView("center_gesture_prompt", true, false, false);
                // In full screen the system bars are hidden again because touching the screen can
                // bring them back.
                if (mIsFullScreen && context != null && context instanceof Activity) {
                    BeeSystemUtils.hideSystemUI((Activity) context);
                }
            }

            @Override
            public void onScroll(int type, int direction, Point touchPoint, float distanceX, float distanceY) {
                if (uiConfig != null && !uiConfig.needGestureOper) {
                    return;
                }

                // 1: horizontal, -1: vertical
                if (type == 1) {
                    LogUtils.logDebug("BeeVideoPlayerView", "onScroll, type=HORIZONTAL, direction=" + direction + ", distanceX=" + distanceX);
                    // Each horizontal event moves by a fixed step of duration/200 whatever the
                    // distance; e.g. a 120000 ms video moves 600 ms per event, forward when
                    // distanceX is positive, clamped to 0..duration.
                    long changeValue = (long) (duration / 200.0F);
                    if (distanceX > 0) {
                        currentPosition += changeValue;
                        if (currentPosition > duration) {
                            currentPosition = duration;
                        }
                    }
                    else if (distanceX < 0){
                        currentPosition -= changeValue;
                        if (currentPosition < 0) {
                            currentPosition = 0;
                        }
                    }
                    // The gesture prompt receives mode 2 here, while the volume and brightness
                    // branches below pass 0 and 1; the toolbar and slice bar get -1.
                    BaseUIPlugin gesturePlugin = pluginManager.getPlugin("center_gesture_prompt");
                    if (gesturePlugin != null) {
                        gesturePlugin.updateProgress(currentPosition, duration, 2);
                    }
                    BaseUIPlugin toolbarPlugin = pluginManager.getPlugin("std_tool_bar");
                    if (toolbarPlugin != null) {
                        toolbarPlugin.updateProgress(currentPosition, duration, -1);
                    }
                    BaseUIPlugin sliceProgress = pluginManager.getPlugin("slice_progress_bar");
                    if (sliceProgress != null) {
                        sliceProgress.updateProgress(currentPosition, duration, -1);
                    }
                }
                else if (type == -1) {
                    LogUtils.logDebug("BeeVideoPlayerView", "onScroll, type=VERTICAL, direction=" + direction);
                    // The left half of the frame adjusts volume and the right half brightness,
                    // split at half the controller's frame width.
                    Point size = mVideoController.getFrameSize();
                    if (touchPoint.x <= size.x / 2) { // left, do volume adj
                        // systemUtils exists only for an Activity context, so otherwise vertical
                        // drags change nothing and the prompt is not updated.
                        if (systemUtils != null) {
                            // The negated vertical distance goes to adjustVolume, and the returned
                            // level is shown against a scale of 100.
                            int volume = systemUtils.adjustVolume((int) -distanceY);
                            BaseUIPlugin gesturePlugin = pluginManager.getPlugin("center_gesture_prompt");
                            if (gesturePlugin != null) {
                                gesturePlugin.updateProgress(volume, 100L, 0);
                            }
                        }
                    }
                    else {
                        if (systemUtils != null) {
                            // Brightness works like volume: negated distance in, returned level
                            // shown against 100.
                            int light = systemUtils.adjustBrightness((int) -distanceY);
                            BaseUIPlugin gesturePlugin = pluginManager.getPlugin("center_gesture_prompt");
                            if (gesturePlugin != null) {
                                gesturePlugin.updateProgress(light, 100L, 1);
                            }
                        }
                    }
                }
            }

            @Override
            public void onClicked(final Point clickPoint) {
                // A tap toggles the controls and reports both view and video coordinates to the
                // listener.
                LogUtils.logInfo("BeeVideoPlayerView", "onClicked, point=" + clickPoint);
                // Taps are ignored while the controller is idle or the stream is live.
                if (mVideoController.isIdle() || mVideoController.isLive()) {
                    LogUtils.logDebug("BeeVideoPlayerView", "onClicked, isInError or Buffering, return");
                    return;
                }
                // Toggle: if any auto-hide control is showing they are hidden, otherwise shown;
                // they auto-hide only while playing, so a paused player keeps its controls.
                showOrHideAll("Gesture-onClicked", !hasAutoHideControlShowing(), isPlaying(), true);
                // alwaysShowBottomBar brings the toolbar back right after a toggle that hid it.
                if (uiConfig != null && uiConfig.alwaysShowBottomBar) {
                    showOrHideView("std_tool_bar", true, false, false);
                }
                if (playerListener != null) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The tap point is mapped into video coordinates by the controller on
                            // the main thread.
                            Point videoPoint = mVideoController.getVideoSize(clickPoint.x, clickPoint.y);
                            if (playerListener != null) {
                                playerListener.onViewClicked(clickPoint, videoPoint);
                            }
                        }
                    });
                }

                // A tap in full screen hides the system bars again, as the drag start does.
                if (mIsFullScreen && context != null && context instanceof Activity) {
                    BeeSystemUtils.hideSystemUI((Activity) context);
                }
            }
        });

        pluginManager.setGestureHandle(mGestureHandler);
        // Simpler touch handling, used for the NBVideoPlayerComponent business when not in full
        // screen: it toggles controls and reports touches, without gestures.
        touchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                LogUtils.logDebug("BeeVideoPlayerView", "onTouch");
                // While idle or live the touch still returns mIsFullScreen but toggles nothing and
                // reports nothing.
                if (mVideoController.isIdle() || mVideoController.isLive()) {
                    LogUtils.logDebug("BeeVideoPlayerView", "onTouch, isInError or Buffering, return");
                    return mIsFullScreen;
                }
                // Controls toggle only on ACTION_DOWN, while the listener is called for every
                // touch event.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    showOrHideAll("Gesture-onTouch", !hasAutoHideControlShowing(), isPlaying(), true);
                    if (uiConfig != null && uiConfig.alwaysShowBottomBar) {
                        showOrHideView("std_tool_bar", true, false, false);
                    }
                }
                if (playerListener != null) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The same view-coordinate point is passed as both the view and the
                            // video point.
                            Point clickPoint = new Point((int) event.getX(), (int) event.getY());
                            if (playerListener != null) {
                                playerListener.onViewClicked(clickPoint, clickPoint);
                            }
                        }
                    });
                }
                // Touches are consumed only in full screen, so in the inline layout they also
                // reach the host view.
                return mIsFullScreen;
            }
        };

        // Without an Activity there are no BeeSystemUtils: no screen-on handling and no volume or
        // brightness gestures.
        if (context instanceof Activity) {
            systemUtils = new BeeSystemUtils((Activity) context);
        }
        LogUtils.logDebug("BeeVideoPlayerView", "initViews Finished");
    }

    private void applyPlayerConfig(UIConfig uiConfig, VideoConfig videoConfig) {
        // The controller's app id and tag are copied into the config before the plugins are
        // inflated, so the plugins see them.
        videoConfig.appId = mVideoController.getAppId();
        videoConfig.appVersion = mVideoController.getAppTag();
        pluginManager.inflatePlugins(context, uiConfig, videoConfig, contentFrame);
        // NBVideoPlayerComponent starts with the simple touch listener and every other business
        // with the gesture handler; switchFullScreen can change this later.
        if ("NBVideoPlayerComponent".equals(videoConfig.businessId)) {
            mVideoController.setTouchListener(touchListener);
        }
        else {
            mVideoController.setTouchListener(mGestureHandler);
        }
    }

    private void reportOnce(VideoReportEvent reportEvent) {
        // One report per play session: play() and play(long) clear the flag, and the first of
        // completion, error or stop sends it; e.g. onError reports, then its realStop call sends
        // nothing.
        if (!mHasReported) {
            VideoStatistics.report(reportEvent);
            mHasReported = true;
        }
    }

    private void hideLazyView(String viewType) {
        // Hides the plugin under viewType only when it exists and is showing; the false argument
        // goes unchanged to hideControl.
        LazyLoadView lazyLoadView = pluginManager.getPlugin(viewType);
        if (lazyLoadView != null && lazyLoadView.isShowing()) {
            lazyLoadView.hideControl(false);
        }
    }

    /**
     * 显示或隐藏网络提示
     *
     * @param isShow 是否显示
     */
    private void updateNetworkHint(boolean isShow) {
        // Showing the hint hides the other controls and leaves only the close button, plus the top
        // toolbar in full screen.
        if (isShow) {
            // Only network_hint is marked auto-hide and delayed; the prompt itself stays until
            // hidden.
            showOrHideView("network_hint", true, true, true);
            showOrHideView("network_prompt", true, false, false);

            showOrHideAll("NetHint-showHint", false, false, false);
            showOrHideView("close_btn", true, false, false);

            if (mIsFullScreen) {
                showOrHideView("top_tool_bar", true, false, false);
            }

            // The listener's onFirstFrameRendered is called on the calling thread, not through
            // runOnUIThread.
            if (playerListener != null) {
                playerListener.onFirstFrameRendered();
            }
        }
        else {
            showOrHideView("network_hint", false, false, false);
            showOrHideView("network_prompt", false, false, false);

            // The top toolbar is hidden here only in full screen; inline, showOrHideAll keeps it
            // hidden anyway.
            if (mIsFullScreen) {
                showOrHideView("top_tool_bar", false, false, false);
            }
        }
    }

    /**
     * whether any auto-hide controls are showing.
     *
     * @return true the key is in map and the value is true.
     */
    private boolean hasAutoHideControlShowing() {
        // Returns true when any recorded auto-hide plugin was last seen showing, by OR-ing all
        // stored values; an empty map gives false.
        boolean ret = false;
        int size = autoHideStates.size();
        if (size == 0) {
            return ret;
        }
        Set<String> keys = autoHideStates.keySet();
        if (keys != null) {
            for (String key : keys) {
                ret |= autoHideStates.get(key);
            }
        }
        return ret;
    }

    private void setSeekbarEnabled(boolean enabled) {
        // Only a StdToolbarPlugin has a seekbar switch; any other toolbar under this tag is left
        // alone.
        BaseUIPlugin toolbar = pluginManager.getPlugin("std_tool_bar");
        if (toolbar != null && toolbar instanceof StdToolbarPlugin) {
            ((StdToolbarPlugin) toolbar).setSeekbarEnabled(enabled);
        }
    }

    /**
     * Assigned once in initViews; the controller gets it or mGestureHandler depending on business
     * id and full-screen state.
     */
    public View.OnTouchListener touchListener;// 屏幕touch会显示或隐藏控制栏

    // Public functions

    /**
     * 根据TAG添加播放器控件
     */
    public void addViewWithTAG(String tag, BaseUIPlugin plugin) {
        // The tag is the key that showOrHideView and getPlugin use, such as "std_tool_bar" or
        // "network_prompt".
        pluginManager.addPlugin(tag, plugin);
    }
    
    /**
     * 获取播放器当前的时间
     *
     * @return 播放器当前时间
     */
    public long getCurrentPosition() {
        // Read live from the controller, unlike duration, which is cached.
        return mVideoController.getCurrentPosition();
    }

    /**
     * 获取视频时长
     *
     * @return 时长
     */
    public long getDuration() {
        // Cached from onPrepared and set only while not yet positive; 0 before the first prepare.
        return duration;
    }

    /**
     * 获取事件总线
     *
     * @return 事件总线
     */
    public BeeEventBus getEventBus() {
        return eventBus;
    }

    /**
     * 获取播放器类型,0为URL类型,其他为LAZY类型
     *
     * @return 播放器类型
     */
    public int getPlayerType() {
        // Returns the type given at construction; the two-argument constructor is the only way to
        // get a non-zero one.
        return playerType;
    }

    /**
     * 获取播放器显示的位置，横屏或竖屏
     *
     * @return 方向
     */
    public int getScreenDirection() {
        // Only setScreenDirection changes this value; it starts at 1.
        return mScreenDirection;
    }

    public Point getTouchPoint(int x, int y) {
        // Converts a point in view coordinates to video coordinates through the controller.
        return mVideoController.getVideoSize(x, y);
    }

    public long getVideoFileSize() {
        return videoFileSize;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * 是否显示控制栏
     * @param tag 控制栏类型
     * @return true 正在显示
     */
    public boolean isControlShowing(String tag) {
        // An unknown tag counts as not showing.
        BaseUIPlugin plugin = pluginManager.getPlugin(tag);
        if (plugin != null) {
            return plugin.isShowing();
        }
        return false;
    }

    /**
     * 是否全屏
     *
     * @return 是否全屏
     */
    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    public boolean isPaused() {
        // Both this and isPlaying read the controller's state, not a field of this view.
        return mVideoController.isPaused();
    }

    /**
     * 播放器是否正在播放中
     *
     * @return 播放器是否正在播放中，true时正在播放
     */
    public boolean isPlaying() {
        return mVideoController.isPlaying();
    }

    /**
     * 加载视频缩略图
     *
     * @param videoUrl 视频地址
     */
    public void loadVideoThumb(String videoUrl) {
        // Only hands the URL to the controller; loading and showing are up to it.
        mVideoController.setVideoUrl(videoUrl);
    }

    /**
     * 设置静音
     */
    public void mute(boolean mute) {
        LogUtils.logDebug("BeeVideoPlayerView", "mute, mute=" + mute);
        // The controller and the toolbar's mute icon are set together so they stay in step.
        mVideoController.setMute(mute);
        IPlayerPlugin bottomBarPlugin = pluginManager.getPlugin("std_tool_bar");
        if (bottomBarPlugin != null) {
            bottomBarPlugin.setMute(mute);
        }
    }
    
    /** This function is for Caller,*/
    public void pause() {
        LogUtils.logDebug("BeeVideoPlayerView", "pause");
        // A caller's pause counts as ACTION_USER, so switching back to wifi will not resume it.
        pause(PauseAction.ACTION_USER);
    }
    
    public void pause(PauseAction pauseType) {
        LogUtils.logDebug("BeeVideoPlayerView", "pause, type=" + pauseType);
        // The reason is stored before the controller is told to pause.
        pauseAction = pauseType;
        mVideoController.notifyPaused();
    }

    /**
     * 播放
     */
    public void play() {
        LogUtils.logDebug("BeeVideoPlayerView", "play");
        // Refused while the mobile-data prompt is showing; the prompt must be hidden first, as the
        // wifi branch of the network listener does.
        LazyLoadView lazyLoadView = pluginManager.getPlugin("network_prompt");
        if (lazyLoadView != null && lazyLoadView.isShowing()) {
            LogUtils.logWarn("BeeVideoPlayerView", "play when network hint is showing");
            return;
        }
        // Clearing the flag lets the next completion, error or stop send a new report.
        mHasReported = false;
        mVideoController.notifyPlaying();
    }

    /**
     * 从某个点开始播放
     *
     * @param time 起播点,单位：ms
     */
    public void play(long time) {
        LogUtils.logDebug("BeeVideoPlayerView", "play, time=" + time);
        // Same prompt gate as play().
        LazyLoadView lazyLoadView = pluginManager.getPlugin("network_prompt");
        if (lazyLoadView != null && lazyLoadView.isShowing()) {
            LogUtils.logWarn("BeeVideoPlayerView", "play when network hint is showing");
            return;
        }
        mHasReported = false;
        // The start time is cast to int, so values above Integer.MAX_VALUE ms (about 24.8 days)
        // overflow.
        mVideoController.onPlayingState((int)time);
    }

    public void realStop(boolean notifyStopped) {
        // Re-arms the mobile-data check for the next file-size callback; until then the network
        // listener ignores changes.
        netHintPending = true;
        // The flag is handed to the controller unchanged; stop passes true and onError passes
        // false only for NBVideoPlayerComponent.
        mVideoController.notifyStopped(notifyStopped);
        reportOnce(reportEvent);
    }

    /**
     * 释放资源
     */
    public void release() {
        LogUtils.logDebug("BeeVideoPlayerView-ReleaseCall", "release, this=" + this);
        // The controller then calls onReleased, which releases every plugin and unregisters the
        // network listener.
        mVideoController.notifyReleased();
        LogUtils.logDebug("BeeVideoPlayerView-ReleaseCall", "release finished, this=" + this);
    }

    /**
     * 移除UI界面元素
     *
     * @param tag 控件TAG
     */
    public void removeViewWithTAG(String tag) {
        // Removes the plugin registered under this tag; later lookups of it return null and
        // showOrHideView for it has nothing to act on.
        pluginManager.removePlugin(tag);
    }

    public void runOnUIThread(Runnable runnable) {
        // A null runnable is ignored; on the main thread the runnable runs at once, so callbacks
        // stay in call order, and from any other thread it is posted.
        if (runnable == null) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        }
        else {
            mainHandler.post(runnable);
        }
    }

    /**
     * 设置当前播放时间
     *
     * @param time 时间
     */
    public void seek(long time) {
        LogUtils.logDebug("BeeVideoPlayerView", "seek, time=" + time);
        // Negative times are clamped to 0; there is no upper clamp against the duration.
        if (time < 0) {
            time = 0;
        }
        mVideoController.notifySeekStart(time);
    }

    /**
     * 设置appId
     *
     * @param appId appId
     * @param appTag appTag
     */
    public void setAppId(String appId, String appTag) {
        LogUtils.logDebug("BeeVideoPlayerView", "setAppId, appId=" + appId);
        // The app id goes to both the controller and the statistics event; appTag only to the
        // controller.
        mVideoController.setAppId(appId, appTag);
        reportEvent.appId = appId;
    }
    
    /**
     * BeeVideoPlayEvent event listener
     *
     * @param beeVideoPlayerListener {@link BeeVideoPlayerListener}
     */
    public void setBeeVideoPlayerListener(BeeVideoPlayerListener beeVideoPlayerListener) {
        // The plugin manager gets the same listener; passing null silences both, and the posted
        // runnables check for null before calling.
        this.playerListener = beeVideoPlayerListener;
        pluginManager.setBeeVideoPlayerListener(beeVideoPlayerListener);
    }

    /**
     * plugin显示/隐藏时记录当前状态
     * @param isShow 是否要显示
     * @param plugin 显示或隐藏的plugin
     * @param tag TAG
     */
    public void setControlsVisChanged(boolean isShow, BaseUIPlugin plugin, String tag) {
        // A null plugin or empty tag is ignored; isShow is only logged, and what is stored is the
        // plugin's own isShowing value, only for auto-hide plugins.
        if (plugin != null && !TextUtils.isEmpty(tag)) {
            boolean isControlShowing = plugin.isShowing();
            boolean isAutoHide = plugin.isAutoHide();
            LogUtils.logDebug("BeeVideoPlayerView", "setControlsVisChanged, tag=" + tag + ", isControlShowing=" + isControlShowing + ", isShow=" + isShow + ", isAutoHide=" + isAutoHide);
            if (isAutoHide) {
                autoHideStates.put(tag, isControlShowing);
            }
        }
    }

    /**
     * 改变播放速率
     * @param rate 播放速率
     */
    public void setPlayRate(float rate) {
        // Passed straight to the controller; onProgressUpdate reads the rate back from it for
        // reports.
        LogUtils.logDebug("BeeVideoPlayerView", "setPlayRate, rate=" + rate);
        mVideoController.setPlaybackRate(rate);
    }

    /**
     * 初始化视频流配置
     *
     * @param videoConfig {@link VideoConfig}
     * @param uiConfig    {@link UIConfig}
     */
    public void setPlayerConfig(VideoConfig videoConfig, UIConfig uiConfig) {
        // Both configs are required; a null one throws RuntimeException before any state changes.
        if (videoConfig == null || uiConfig == null) {
            throw new RuntimeException("setPlayerConfig, videoConfig or uiConfig is null!");
        }
        LogUtils.logDebug("BeeVideoPlayerView", "setPlayerConfig, videoConfig=" + videoConfig);
        LogUtils.logDebug("BeeVideoPlayerView", "setPlayerConfig, uiConfig=" + uiConfig);

        // The defaults created with the fields are replaced; later callbacks read these objects,
        // e.g. the looping positions.
        this.videoConfig = videoConfig;
        this.uiConfig = uiConfig;

        // A parse failure is logged and the extraInfo fields after the failing one are left
        // unchanged.
        if (videoConfig.extraInfo != null) {
            try {
                String bottomBarMode = JSONUtils.getString(videoConfig.extraInfo, "bottomBarShowMode", "");
                if (!TextUtils.isEmpty(bottomBarMode)) {
                    // "showWhenTap" turns off showing the bottom bar at start, "alwaysShow" keeps
                    // it up after every tap, and any other value changes nothing.
                    if ("showWhenTap".equals(bottomBarMode)) {
                        this.uiConfig.showBottomBarWhenStarted = false;
                    }
                    else if ("alwaysShow".equals(bottomBarMode)) {
                        this.uiConfig.alwaysShowBottomBar = true;
                    }
                }
                // Overwritten on every call, with the default when the key is absent.
                this.uiConfig.seekbarForeColor = JSONUtils.getString(videoConfig.extraInfo, "seekBarForeColor", "");

                String festivalId = JSONUtils.getString(videoConfig.extraInfo, "festivalId", "");
                if (reportEvent != null) {
                    reportEvent.festivalId = festivalId;
                }
            } catch (Exception e) {
                LogUtils.logWarn("BeeVideoPlayerView", "setPlayerConfig, parse extraInfo exception");
            }
        }

        // The video id and its prefix decide the protocol and source type in the report.
        reportEvent.businessId = videoConfig.businessId;
        reportEvent.videoId = videoConfig.videoId;
        reportEvent.playMode = videoConfig.playMode;
        if (!TextUtils.isEmpty(reportEvent.videoId)) {
            if (reportEvent.videoId.startsWith("https")) {
                reportEvent.protocol = "https";
                reportEvent.sourceType = "net";
            }
            else if (reportEvent.videoId.startsWith("http")) {
                reportEvent.protocol = "http";
                reportEvent.sourceType = "net";
            }
            else if (reportEvent.videoId.startsWith("rtmp")) {
                reportEvent.protocol = "rtmp";
                reportEvent.sourceType = "net";
            }
            else if (reportEvent.videoId.startsWith("/")) {
                reportEvent.protocol = "file";
                reportEvent.sourceType = "local";
            }
            else {
                reportEvent.protocol = "id";
                reportEvent.sourceType = "net";
            }
        }

        // Plugins are inflated and the touch listener chosen before the controller is initialized
        // with the video config.
        applyPlayerConfig(this.uiConfig, this.videoConfig);
        mVideoController.init(this.videoConfig);
        // Network shift detection
        NetworkUtil.getInstance().removeNetworkListener(networkListener);
        NetworkUtil.getInstance().addNetworkListener(networkListener);
    }

    /**
     * @param screenDirection 设置播放器uiplugin播放的显示状态
     */
    public void setScreenDirection(int screenDirection) {
        // Only stored here, with no effect on the current UI.
        mScreenDirection = screenDirection;
    }

    /**
     * 设置视频旋转角度
     *
     * @param videoRotation 旋转角度
     */
    public void setVideoRotation(int videoRotation) {
        // Passed straight to the controller; this view keeps no copy.
        mVideoController.setVideoRotation(videoRotation);
    }

    /**
     * set watermark logo, not supported, always returns -1
     * @param logoSrc 水印来源
     * @param logoUrl 水印url
     * @param x 横坐标
     * @param y 纵坐标
     * @param scaleX 水印横向缩放比
     * @param scaleY 水印纵向缩放比
     * @param alpha 透明度
     *
     * @return -1
     */
    public int setWaterMarkInfo(int logoSrc, String logoUrl, int x, int y, float scaleX, float scaleY, float alpha) {
        return -1;
    }

    /**
     * 显示控制栏或隐藏控制栏
     * @param action 显示或隐藏的原因
     * @param show true：show
     * @param isAutoHide isAutoHide
     * @param delay 是否延迟
     */
    public void showOrHideAll(String action, boolean show, boolean isAutoHide, boolean delay) {
        // Applies the same show, auto-hide and delay arguments to the toolbar, center button,
        // close button and, in full screen only, the top toolbar.
        LogUtils.logDebug("BeeVideoPlayerView", "showOrHideAll, Action=" + action + ", show=" + show);
        showOrHideView("std_tool_bar", show, isAutoHide, delay);
        showOrHideView("center_play_btn", show, isAutoHide, delay);
        showOrHideView("close_btn", show, isAutoHide, delay);
        if (mIsFullScreen) {
            showOrHideView("top_tool_bar", show, isAutoHide, delay);
        } else {
            // Outside full screen the top toolbar is always hidden, whatever was asked.
            showOrHideView("top_tool_bar", false, false, false);
        }
    }
    
    /**
     * 显示或隐藏控制栏
     * @param tag 显示隐藏的组件TAG
     * @param show 显示
     * @param autoHide 自动隐藏
     * @param delay 是否延迟
     */
    public void showOrHideView(String tag, boolean show, boolean autoHide, boolean delay) {
        // Delegates to the plugin manager, which looks up the plugin by tag.
        pluginManager.showOrHideView(tag, show, autoHide, delay);
    }
    
    /** Actively called by the caller to stop the player. */
    public void stop() {
        LogUtils.logDebug("BeeVideoPlayerView-ReleaseCall", "stop, this=" + this);
        // The exit reason is set before realStop so the single report carries it.
        reportEvent.exitReason = "userexit";
        realStop(true);
        LogUtils.logDebug("BeeVideoPlayerView-ReleaseCall", "stop finished, this=" + this);
    }

    public void switchFullScreen(final boolean isFullScreen) {
        // Runs on the main thread; a request equal to the current mode returns before the listener
        // or any UI is touched.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.logDebug("BeeVideoPlayerView", "switchFullScreen, current mIsFullScreen=" + mIsFullScreen + ", request fullscreen=" + isFullScreen);
                if (mIsFullScreen == isFullScreen) {
                    return;
                }
                mIsFullScreen = isFullScreen;
                if (playerListener != null) {
                    playerListener.playerToolbarAction(ACTION_TOOLBAR_FULLSCREEN, mIsFullScreen);
                }

                BaseUIPlugin toolbar = pluginManager.getPlugin("std_tool_bar");

                if (toolbar != null && toolbar instanceof StdToolbarPlugin) {
                    ((StdToolbarPlugin) toolbar).setFullScreen(mIsFullScreen);
                }
                // NBVideoPlayerComponent gets the simple touch listener only when leaving full
                // screen; full screen always uses the gesture handler.
                if (videoConfig != null && "NBVideoPlayerComponent".equals(videoConfig.businessId) && !mIsFullScreen) {
                    mVideoController.setTouchListener(touchListener);
                }
                else {
                    mVideoController.setTouchListener(mGestureHandler);
                }

                if (mIsFullScreen) {
                    // The top toolbar auto-hides only when the network prompt is not showing, so
                    // it stays up with the prompt.
                    showOrHideView("top_tool_bar", true, !isControlShowing("network_prompt"), false);
                }
                if (eventBus != null) {
                    // Plugins learn of the mode change through the event bus.
                    PlayerEvent playerEvent = new PlayerEvent("beebus://ui/screen_mode_changed");
                    eventBus.post(playerEvent);
                }
            }
        });
    }

    // Internal functions

    /**
     * 播放器状态监听
     */
    public final class PlayerStateListener implements IStateInfoListener {

        @Override
        public void onBufferingComplete(Bundle bundle) {
            LogUtils.logDebug("BeeVideoPlayerView", "onBufferingComplete");
            // The hint is hidden here, and onProgressUpdate also hides it on every tick.
            showOrHideView("buffering_hint", false, false, false);
            if (playerListener != null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playerListener != null) {
                            playerListener.playerBufferingEnd();
                        }
                    }
                });
            }
        }

        @Override
        public void onBufferingStart() {
            LogUtils.logDebug("BeeVideoPlayerView", "onBufferingStart");
            // The buffering hint appears only when playing or paused; the center play button is
            // hidden in every case.
            if (mVideoController.isPlaying() || mVideoController.isPaused()) {
                showOrHideView("buffering_hint", true, false, false);
            }
            showOrHideView("center_play_btn", false, false, false);
            if (playerListener != null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playerListener != null) {
                            playerListener.playerBuffering();
                        }
                    }
                });
            }
        }

        @Override
        public void onBufferingUpdate(int percent, Bundle bundle) {
            // Buffering percentage is only logged.
            LogUtils.logDebug("BeeVideoPlayerView", "onBufferingUpdate, var1=" + percent);
        }

        @Override
        public void onCompletion(Bundle bundle) {
            LogUtils.logDebug("BeeVideoPlayerView", "onCompletion");

            // The exit reason is set before the once-only report so it is included.
            reportEvent.exitReason = "completion";
            reportOnce(reportEvent);

            if (playerListener != null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playerListener != null) {
                            playerListener.playerPlayCompletion();
                        }
                    }
                });
            }
            // Any seek still marked in progress is ended before a loop or reset.
            pluginManager.notifySeekEnd();
            // Self-looping with a start of 0 or more restarts at loopingStartPos; otherwise
            // isLooping restarts from 0 (a seek on the Sight controller, play() on others);
            // otherwise controls reset and screen-on is released.
            if (videoConfig.selfLooping && videoConfig.loopingStartPos >= 0) {
                LogUtils.logDebug("BeeVideoPlayerView", "onCompletion, start from " + videoConfig.loopingStartPos);
                mVideoController.onPlayingState((int)videoConfig.loopingStartPos);
            }
            else if (videoConfig.isLooping) {
                if (mVideoController instanceof SightVideoPlayController) {
                    mVideoController.notifySeekStart(0);
                }
                else {
                    play();
                }
            }
            else {
                resetControls();
                if (systemUtils != null) {
                    systemUtils.releaseScreenOn();
                }
            }
        }

        @Override
        public void onError(final int code, final String msg, final Bundle extras, boolean isUpsError) {
            LogUtils.logError("BeeVideoPlayerView", "onError, code=" + code + ", msg=" + msg + ", isUpsError=" + isUpsError);

            // Marked failed with the raw code; for a UPS error errorCode becomes 0 while
            // subErrorCode still carries the detail.
            reportEvent.result = "fail";
            reportEvent.errorCode = code;

            if (isUpsError) {
                reportEvent.errorCode = 0;
            }

            int errorCode = 0;
            // The message is read as a numeric sub-code; any parse failure, a null message
            // included, falls back to code, e.g. "1002" gives 1002 and "timeout" gives code.
            try {
                errorCode = Integer.parseInt(msg);
            } catch (Exception e) {
                LogUtils.logException("BeeVideoPlayerView", e);
                errorCode = code;
            }
            reportEvent.subErrorCode = errorCode;
            reportOnce(reportEvent);

            // The error hint plugin gets both codes before it is shown.
            BaseUIPlugin errorBoard = pluginManager.getPlugin("error_hint");
            if (errorBoard != null && errorBoard instanceof ErrorHintPlugin) {
                ((ErrorHintPlugin) errorBoard).setErrorHint(code, errorCode);
            }

            resetControls();
            updateNetworkHint(false); // hide network hint to show error hint

            // A registered place_holder plugin is shown instead of the error hint.
            if (pluginManager.getPlugin("place_holder") != null) {
                showOrHideView("place_holder", true, false, false);
            }
            else {
                showOrHideView("error_hint", true, false, false);
            }

            if (playerListener != null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playerListener != null) {
                            playerListener.playerError(code, msg, extras);
                        }
                    }
                });
            }

            // NBVideoPlayerComponent's stop reports no onStopped (notifyStopped false). Every other
            // business's does. realStop also re-arms the mobile-net check, and its reportOnce does
            // nothing here because the error was already reported.
            realStop(!"NBVideoPlayerComponent".equals(videoConfig.businessId));
        }

        @Override
        public boolean onInfo(int what, String extra, Bundle bundle) {
            LogUtils.logDebug("BeeVideoPlayerView", "onInfo, var=" + what);
            if (playerListener != null) {
                playerListener.onPlayerInfo(what, extra, bundle);
            }
            // Always reports the info as handled; unlike most callbacks here, the listener is
            // called on the calling thread.
            return true;
        }

        @Override
        public void onInited() {
            // Only logged; no UI or report change happens on init.
            LogUtils.logDebug("BeeVideoPlayerView", "onInited");
        }

        @Override
        public void onPaused() {
            LogUtils.logDebug("BeeVideoPlayerView", "onPaused");
            // Screen-on is released on pause and taken again by onPlaying.
            if (systemUtils != null) {
                systemUtils.releaseScreenOn();
            }
            // Plugins switch their play state without waiting for the listener.
            pluginManager.notifyPlaying(false);
            if (playerListener != null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playerListener != null) {
                            playerListener.playerPaused();
                        }
                    }
                });
            }
        }

        @Override
        public void onPlaying() {
            LogUtils.logDebug("BeeVideoPlayerView", "onPlaying");
            if (systemUtils != null) {
                systemUtils.keepScreenOn();
            }
            pluginManager.notifyPlaying(true);
            // The seekbar is enabled here, after resetControls disabled it.
            setSeekbarEnabled(true);
            if (playerListener != null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playerListener != null) {
                            playerListener.playerPlaying();
                        }
                    }
                });
            }
        }

        @Override
        public void onPrepared(final Bundle bundle) {
            LogUtils.logDebug("BeeVideoPlayerView", "onPrepared, bundle=" + bundle);

            // A prepared player counts as success until an error overwrites it.
            reportEvent.result = "success";
            reportEvent.errorCode = 0;

            if (bundle != null) {
                // Duration is taken only while not yet positive, so the first prepare wins; a
                // missing key gives 100, and a value of 0 or less falls back to
                // videoConfig.videoDuration times 1000, e.g. 15 gives 15000.
                if (duration <= 0) {
                    duration = bundle.getLong("duration", 100);
                    if (duration <= 0) {
                        duration = videoConfig.videoDuration * 1000L;
                    }
                }
                // The loop end is clamped to the duration, e.g. a stop of 90000 on a 60000 video
                // becomes 60000.
                if (videoConfig.selfLooping && videoConfig.loopingStopPos > duration) {
                    videoConfig.loopingStopPos = duration;
                }
                LogUtils.logDebug("BeeVideoPlayerView", "onPrepared, duration=" + duration);
                IPlayerPlugin toolbar = pluginManager.getPlugin("std_tool_bar");
                if (toolbar != null) {
                    Bundle initToolBarParams = new Bundle();
                    initToolBarParams.putLong("timePos", 0);
                    initToolBarParams.putLong("duration", duration);
                    initToolBarParams.putBoolean("isMute", mVideoController.isMuted());
                    // The control bar is shown only when both showControlBar and needBottomToolbar
                    // are set.
                    initToolBarParams.putBoolean("showControlBar", uiConfig.showControlBar && uiConfig.needBottomToolbar);
                    initToolBarParams.putBoolean("showMute", uiConfig.showMuteBtn);
                    initToolBarParams.putBoolean("showFullScreen", uiConfig.showFullScreenBtn);
                    initToolBarParams.putBoolean("showPlayBtn", uiConfig.showPlayBtn);
                    initToolBarParams.putBoolean("isFullScreen", mIsFullScreen);
                    if (uiConfig.useUserBackground && toolbar instanceof StdToolbarPlugin) {
                        ((StdToolbarPlugin) toolbar).setToolbarBackground(uiConfig.bottomBackground);
                    }
                    // The toolbar starts at position 0 with the cached duration and the
                    // controller's mute state.
                    toolbar.setInitParams(initToolBarParams);
                }
                // playerPrepared is called only when the bundle is non-null.
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playerListener != null) {
                            playerListener.playerPrepared(bundle);
                        }
                    }
                });
            }

            // The pause deferred by onVideoFileSizeChanged happens here, once the player is
            // prepared, and is recorded as a network pause.
            if (pausedForNetwork) {
                pausedForNetwork = false;
                pause(PauseAction.ACTION_NETWORK);
            }
        }

        @Override
        public void onProgressUpdate(final long position, long total) {
            LogUtils.logDebug("BeeVideoPlayerView", "onProgressUpdate, position=" + position);
            // Both progress bars get the position, the callback's total and the cached duration.
            IPlayerPlugin toolbar = pluginManager.getPlugin("std_tool_bar");
            if (toolbar != null) {
                toolbar.updateProgress(position, total, duration, -1);
            }
            IPlayerPlugin sliceBarPlugin = pluginManager.getPlugin("slice_progress_bar");
            if (sliceBarPlugin != null) {
                sliceBarPlugin.updateProgress(position, total, duration, -1);
            }

            // A progress tick means playback is moving, so buffering, placeholder and error views
            // are hidden if showing.
            hideLazyView("buffering_hint");
            hideLazyView("place_holder");
            hideLazyView("error_hint");
            // Played time grows by a fixed 500 per callback, not by measured time; e.g. 20
            // callbacks give 10000.
            reportEvent.playedTime += 500;
            reportEvent.bufferedRatio = mVideoController.getBufferedRatio();
            reportEvent.playRate = mVideoController.getPlayRate();
            reportEvent.duration = duration;

            // Self-looping needs start of 0 or more and stop above start; passing the stop jumps
            // back, e.g. start 2000, stop 8000, position 8100 seeks to 2000.
            if (videoConfig.selfLooping && videoConfig.loopingStartPos >= 0
                    && videoConfig.loopingStopPos > videoConfig.loopingStartPos) {
                if (position > videoConfig.loopingStopPos) {
                    LogUtils.logInfo("BeeVideoPlayerView", "onProgressUpdate, Self Looping reach end point");
                    mVideoController.notifySeekStart(videoConfig.loopingStartPos);
                }
            }
            if (playerListener != null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playerListener != null) {
                            // playedTime is read when the runnable runs, so it can already include
                            // later ticks.
                            playerListener.onProgressUpdate(position, reportEvent.playedTime, duration);
                        }
                    }
                });
            }
        }

        @Override
        public void onRealVideoStart() {
            LogUtils.logDebug("BeeVideoPlayerView", "onRealVideoStart");
            // First-frame notice for the listener, posted to the main thread.
            if (playerListener != null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playerListener != null) {
                            playerListener.onFirstFrameRendered();
                        }
                    }
                });
            }
        }

        @Override
        public void onReleased() {
            LogUtils.logDebug("BeeVideoPlayerView", "onReleased, release controls now!");
            // After release the network listener is gone; only a new setPlayerConfig registers it
            // again.
            pluginManager.releaseAllPlugins();
            NetworkUtil.getInstance().removeNetworkListener(networkListener);
        }

        @Override
        public void onSeekComplete(Bundle bundle) {
            LogUtils.logDebug("BeeVideoPlayerView", "onSeekComplete");
            // Seek state in the plugins ends before the listener hears of it.
            pluginManager.notifySeekEnd();
            if (playerListener != null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playerListener != null) {
                            playerListener.playerSeekComplete(true);
                        }
                    }
                });
            }
        }

        @Override
        public void onSeekStart() {
            LogUtils.logDebug("BeeVideoPlayerView", "onSeekStart");
            // The close button stays visible during a seek.
            showOrHideView("close_btn", true, false, false);
            if (playerListener != null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playerListener != null) {
                            playerListener.playerSeeking();
                        }
                    }
                });
            }
        }

        @Override
        public void onStopped() {
            LogUtils.logDebug("BeeVideoPlayerView", "onStopped");
            // Screen-on is released and the controls reset before the listener is told.
            if (systemUtils != null) {
                systemUtils.releaseScreenOn();
            }
            pluginManager.notifyPlaying(false);
            resetControls();

            if (playerListener != null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playerListener != null) {
                            playerListener.playerStopped();
                        }
                    }
                });
            }
            // Clearing the deferred pause and the 4G allowance makes the next session ask again.
            pausedForNetwork = false;
            mAllowPlayIn4G = false;
            // Plugins learn of the stop through the bus after the listener call has been made or
            // posted.
            eventBus.post(new PlayerEvent("beebus://playerinfo/player_stopped"));
        }

        @Override
        public void onVideoFileSizeChanged(long fileSize) {
            LogUtils.logDebug("BeeVideoPlayerView", "onVideoFileSizeChanged, fileSize=" + fileSize);
            // The size is kept even when no network check runs.
            videoFileSize = fileSize;

            // The plugin under network_prompt must be a MobileNetPromptPlugin, because it is cast
            // without a check.
            if (pluginManager.getPlugin("network_prompt") != null) {
                ((MobileNetPromptPlugin)pluginManager.getPlugin("network_prompt")).setFlowRate(uiConfig.showFlowRate, fileSize);
            }

            // video file size may change at any time. do mobile net check based on netHintPending
            if (!netHintPending || uiConfig.mobileNetHintLevel <= 0) {
                return;
            }
            // Cleared so the check runs once per session until realStop re-arms it; this also lets
            // the network listener act.
            netHintPending = false;

            boolean isMobileNet = false;
            // Only the three mobile types count; wifi, none and anything else show no hint.
            switch (NetworkUtil.getNetworkType(context)) {
                case NETWORK_MOBILE_FAST:
                case NETWORK_MOBILE_MIDDLE:
                case NETWORK_MOBILE_SLOW:
                    isMobileNet = true;
                    break;
                default:
                    break;
            }

            if (isMobileNet) {
                // At level 2 or more the pause waits for onPrepared; if onPrepared already ran,
                // the flag waits for the next prepare or is cleared by onStopped.
                if (uiConfig.mobileNetHintLevel >= 2) {
                    pausedForNetwork = true;
                }
                updateNetworkHint(true);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, Bundle bundle) {
            LogUtils.logDebug("BeeVideoPlayerView", "onVideoSizeChanged, " + width + "x" + height);
            // Width and height are kept for the getters and reported as a resolution string.
            videoWidth = width;
            videoHeight = height;

            // Written as width "x" height, e.g. 1280 and 720 give "1280x720".
            reportEvent.resolution = width + "x" + height;

            if (playerListener != null) {
                // The listener gets the stored size and a null bundle, on the calling thread
                // rather than through runOnUIThread.
                playerListener.onVideoSizeChanged(videoWidth, videoHeight, null);
            }
        }

    }
}
