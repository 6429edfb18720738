package com.alipay.mobile.beehive.video.plugin.base;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.alipay.mobile.beehive.utils.event.BeeEventBus;
import com.alipay.mobile.beehive.utils.event.PlayerEvent;
import com.alipay.mobile.beehive.video.listeners.BeeVideoPlayerListener;
import com.alipay.mobile.beehive.video.statistics.VideoReportEvent;
import com.alipay.mobile.beehive.video.view.BeeVideoPlayerView;

/**
 * Base for player UI plugins. It adds the player reference, the play and mute state, the operation
 * listeners and report hooks on top of the lazily inflated LazyLoadView.
 */
public abstract class BaseUIPlugin extends LazyLoadView implements IPlayerPlugin, BeeEventBus.IEventListener {
    /**
     * 消费发生的事件， 由于是播放器的UI显示，因此基本上不需要消费播放器的事件
     * @param playerEvent 播放器事件
     * @return true 消费                 false 不消费
     */
    @Override
    public boolean consumeEvent(PlayerEvent playerEvent) {
        // Always reports the event as not consumed, so plugins that only display state never stop
        // an event here.
        return false;
    }

    public Context mContext;
    public BeeVideoPlayerView mPlayer;
    public VideoReportEvent mReportEvent;

    /**
     * 播放状态，播放中或者暂停
     */
    public volatile boolean mIsPlaying = false;

    /*
     * 静音状态
     */
    public volatile boolean mIsMute = false;

    public IOperListener mOperListener;
    public BeeVideoPlayerListener mPlayerListener;
    public ISeekOperListener mSeekListener;
    /**
     * Android 创建自定义View通过此方法
     * @param context 上下文
     * @param attrs xml属性
     */
    public BaseUIPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    /**
     * 通过widget上下文创建
     * @param context 上下文环境
     */

    public BaseUIPlugin(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Android 创建自定义View通过此方法
     * @param context 上下文
     * @param attrs xml属性
     * @param defStyle style
     */
    public BaseUIPlugin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * 播放器的显示， 返回当前是否播放中
     * @return true 播放中, false 停止
     */
    public boolean isPlaying() {
        return mIsPlaying;
    }

    /**
     * 设置是否静音
     * @param isMute true 静音， false 不静音
     */
    @Override
    public void setMute(boolean isMute) {
        mIsMute = isMute;
    }

    /**
     * 返回当前是否静音
     * @return true 静音， false 不静音
     */
    public boolean isMute() {
        return mIsMute;
    }
    /**
     * 设置播放器
     * @param player 调度播放器
     */
    public void setPlayer(BeeVideoPlayerView player) {
        // Passing the same player again does not run onPlayerSet a second time. Passing null
        // always stores it and calls onPlayerSet, so overrides must handle a null mPlayer.
        if (mPlayer != null && mPlayer == player) {
            //do nothing, 播放器没有变
        } else {
            mPlayer = player;
            onPlayerSet();
        }
    }


    /**
     * 更新进度
     * @param position 当前位置
     * @param duration    播放时长
     * @param bufferMills 缓冲
     * @param secondProgress  第二进度条
     */
    @Override
    public void updateProgress(long position, long duration, long bufferMills, int secondProgress) {}

    /**
     * No-op hook; plugins with a seek bar override it.
     */
    public void setIsSeeking(boolean isSeeking) {}

    public void updateProgress(long position, long duration, int percent) {}

    /**
     * 设置播放状态
     * @param isPlaying true 播放   false暂停
     */
    public void setPlaying(boolean isPlaying) {
        // Only records the state. Subclasses override this to refresh their UI after calling
        // super.
        mIsPlaying = isPlaying;
    }

    /**
     * 设置埋点Event回调对象
     * @param event 上报类统一event
     */
    public void setReportEvent(VideoReportEvent event) {
        mReportEvent = event;
    }

    /**
     * 设置播放定制参数， 插件只需实现必须的参数，业务参数定制由播放器设置
     * @param bundle 播放定制参数
     */
    public Bundle mBundle;
    @Override
    public void setInitParams(Bundle bundle) {
        // Keeps the caller's Bundle reference; later changes to that Bundle are visible here.
        mBundle = bundle;
    }

    /**
     * 设置播放器操作监听者， 操作部件将点击事件转换开播放器中监听操作
     * @param operListener 播放器操作监听
     */
    public void setOperListener(IOperListener operListener) {
        mOperListener = operListener;
    }

    /**
     * 设置播放器状态监听者
     * @param beeVideoPlayerListener 播放器监听
     */
    public void setBeeVideoPlayerListener(BeeVideoPlayerListener beeVideoPlayerListener) {
        mPlayerListener = beeVideoPlayerListener;
    }

    /**
     * 设置异步装载View
     * @param context 上下文环境
     * @param view 装载View
     */
    @Override
    public abstract void viewInflated(Context context, View view);

    /**
     * 在设置播放器后，在组件的初始化或者更新配置应放在onPlayerSet中，否则可能出现尚未设置播放器问题，通常会有依赖
     */
    public void onPlayerSet() {}

    /**
     * 释放相关资源
     */
    @Override
    public void releaseControl() {
        // Super hides the view and cancels any pending auto-hide. The operation listeners are then
        // cleared so later clicks are ignored. mPlayer and mPlayerListener are kept.
        super.releaseControl();
        mSeekListener = null;
        mOperListener = null;
    }

    public void setSeekListener(ISeekOperListener seekListener) {
        mSeekListener = seekListener;
    }
}
