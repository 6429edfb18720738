/*
 * PluginManager keeps a map from string tags to UI overlay plugins for one BeeVideoPlayerView.
 * inflatePlugins reads a UIConfig and, step by step, creates each plugin whose flag is on or
 * detaches and drops it when the flag is off. The notify and release methods then broadcast player
 * state to every plugin in the map. The gesture handle, listener and report event are held in
 * fields and handed to plugins at set points. The place-holder only gets the gesture handle if
 * setGestureHandle runs before inflatePlugins creates it, and reportEvent only reaches plugins
 * during inflatePlugins.
 */
package com.alipay.mobile.beehive.video.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.video.base.GestureHandle;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.listeners.BeeVideoPlayerListener;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beehive.video.plugin.base.LazyLoadView;
import com.alipay.mobile.beehive.video.plugin.operplugins.ContentSecurityPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.controls.CenterPlayBtnPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.controls.CloseBtnPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.controls.StdToolbarPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.controls.TopToolbarPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.extend.PlaceHolderPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.prompts.BufferingHintPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.prompts.CenterGesturePromptPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.prompts.ErrorHintPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.prompts.MobileNetPromptPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.prompts.NetworkHintPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.prompts.SliceProgressPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.watermark.WaterMarkPlugin;
import com.alipay.mobile.beehive.video.statistics.VideoReportEvent;
import com.alipay.mobile.beehive.video.view.BeeVideoPlayerView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PluginManager {
    /**
     * Held here and given to plugins only in the final loop of inflatePlugins; setReportEvent
     * alone does not push it to plugins that already exist.
     */
    public VideoReportEvent reportEvent;
    /**
     * Used only as the touch listener of a newly created place-holder plugin; it may still be null
     * if setGestureHandle has not been called yet.
     */
    public GestureHandle gestureHandle;
    public BeeVideoPlayerListener listener;
    /**
     * Tag-to-plugin map shared by every method. Since container.removeView accepts these values,
     * each plugin is a View, and inflatePlugins detaches it from the container before dropping its
     * entry.
     */
    public Map<String, BaseUIPlugin> plugins = new HashMap<>();
    public BeeVideoPlayerView playerView;

    public PluginManager(BeeVideoPlayerView view) {
        playerView = view;
    }

    /**
     * 添加Plugin，如果已添加，直接返回
     */
    private void addPluginIfAbsent(String tag, BaseUIPlugin plugin) {
        // A tag that maps to null counts as absent, so such an entry can be overwritten; otherwise
        // the existing plugin wins and the new one is discarded.
        if (hasPlugin(tag)) {
            return;
        }

        // An empty tag or a null plugin is ignored silently, so the add methods never store a null
        // value.
        if (!TextUtils.isEmpty(tag) && plugin != null) {
            plugins.put(tag, plugin);
        }
    }

    /**
     * 判断是否已添加该Plugin
     */
    private boolean hasPlugin(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        }

        // Both checks are needed because a HashMap can hold a key whose value is null; containsKey
        // alone would report such a key as present.
        return plugins.containsKey(tag) && plugins.get(tag) != null;
    }

    /**
     * 根据Tag获取Plugin
     */
    public final BaseUIPlugin getPlugin(String tag) {
        // Returns null both for an empty tag and for a tag that has no entry, so callers cannot
        // tell these cases apart.
        if (!TextUtils.isEmpty(tag)) {
            return plugins.get(tag);
        }

        return null;
    }


    /**
     * 通知所有组件，退出Seeking状态
     */
    public final void notifySeekEnd() {
        LogUtils.logDebug("PluginManager", "notifySeekEnd, seeking=false");
        // Calls each value without a null check, which relies on the add methods never storing
        // null.
        Set<String> keys = plugins.keySet();
        if (keys != null) {
            for (String key : keys) {
                plugins.get(key).setIsSeeking(false);
            }
        }
    }

    /**
     * 通知所有组件，更新进度
     */
    public final void notifyProgress(long progress) {
        Set<String> keys = plugins.keySet();
        if (keys != null) {
            for (String key : keys) {
                // Only the middle argument carries the given progress; the first is always passed
                // as 0L and the third as -1.
                plugins.get(key).updateProgress(0L, progress, -1);
            }
        }
    }

    /**
     * 根据配置信息，加载相应Plugin
     */
    public final void inflatePlugins(Context context, UIConfig ui, VideoConfig config, FrameLayout container) {
        // Each step follows one pattern: when its flag is on and the tag is absent, it creates the
        // plugin; when the flag is off, it removes an existing plugin from the container and the
        // map. A plugin that already exists is kept as is, not rebuilt, so a second call with a
        // changed UIConfig or VideoConfig does not reach it. Removed plugins are not sent
        // releaseControl here.
        LogUtils.logDebug("PluginManager", "inflatePlugins, uiConfig=" + ui + ", videoConfig=" + config + ", container=" + container);

        // 1. 初始化 place-holder 插件
        if (TextUtils.isEmpty(ui.placeHolderId) && null == ui.placeHolderDefaultDrawable) {
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove place-holder view");
            BaseUIPlugin plugin = getPlugin("place_holder");
            if (plugin != null) {
                container.removeView(plugin);
                plugins.remove("place_holder");
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove place-holder view finished");
        } else {
            LogUtils.logDebug("PluginManager", "parseUIConfig, load place-holder view");
            if (!hasPlugin("place_holder")) {
                PlaceHolderPlugin placeHolder = PlaceHolderPlugin.createPlugin(context, ui, config, container);
                // The touch listener is attached only at creation, so a gesture handle set later
                // never reaches an existing place-holder.
                placeHolder.setOnTouchListener(gestureHandle);
                addPluginIfAbsent("place_holder", placeHolder);
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, load place-holder view finished");
        }

        // 2. 初始化 底部bar 时间进度 插件
        if (!ui.needBottomToolbar && !ui.showMuteBtn && !ui.showFullScreenBtn) {
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove std-toolbar view");
            BaseUIPlugin plugin = getPlugin("std_tool_bar");
            if (plugin != null) {
                container.removeView(plugin);
                plugins.remove("std_tool_bar");
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove std-toolbar view finished");
        } else {
            LogUtils.logDebug("PluginManager", "parseUIConfig, load std-toolbar view");
            // The duration is read from the player on every call, but it only matters when the
            // toolbar is created; an existing toolbar keeps the duration it was created with.
            long duration = playerView.getDuration();
            if (!hasPlugin("std_tool_bar")) {
                addPluginIfAbsent("std_tool_bar", StdToolbarPlugin.createPlugin(context, playerView, ui, config, container, duration));
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, load std-toolbar view finished");
        }

        // 3. 初始化 分片进度条 插件
        if (ui.needSliceProgress) {
            LogUtils.logDebug("PluginManager", "parseUIConfig, load slice-progress-bar view");
            if (!hasPlugin("slice_progress_bar")) {
                addPluginIfAbsent("slice_progress_bar", SliceProgressPlugin.createPlugin(context, ui, config, container));
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, load slice-progress-bar view finished");
        } else {
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove slice-progress-bar view");
            BaseUIPlugin sp = getPlugin("slice_progress_bar");
            if (sp != null) {
                container.removeView(sp);
                plugins.remove("slice_progress_bar");
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove slice-progress-bar view finished");
        }

        // 4. 初始化 中心播放按钮 插件
        if (ui.needCenterPlayBtn) {
            LogUtils.logDebug("PluginManager", "parseUIConfig, load center-play-btn view");
            if (!hasPlugin("center_play_btn")) {
                addPluginIfAbsent("center_play_btn", CenterPlayBtnPlugin.createView(context, playerView, ui, config, container));
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, load center-play-btn view finished");
        } else {
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove center-play-btn view");
            BaseUIPlugin playBtn = getPlugin("center_play_btn");
            if (playBtn != null) {
                container.removeView(playBtn);
                plugins.remove("center_play_btn");
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove center-play-btn view finished");
        }

        // 5. 初始化 中间的移动网络 提示 插件
        if (ui.mobileNetHintLevel == 1) {
            LogUtils.logDebug("PluginManager", "parseUIConfig, load mobile-net-hint view");
            if (!hasPlugin("network_hint")) {
                addPluginIfAbsent("network_hint", NetworkHintPlugin.createView(context, ui, config, container));
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, load mobile-net-hint view finished");
        } else {
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove mobile-net-hint view");
            BaseUIPlugin hint = getPlugin("network_hint");
            if (hint != null) {
                container.removeView(hint);
                plugins.remove("network_hint");
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove mobile-net-hint view finished");
        }

        // 6. 初始化 缓冲进度view
        if (ui.needBufferingView) {
            LogUtils.logDebug("PluginManager", "parseUIConfig, load buffering view");
            if (!hasPlugin("buffering_hint")) {
                addPluginIfAbsent("buffering_hint", BufferingHintPlugin.createPlugin(context, ui, config, container));
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, load buffering view finished");
        } else {
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove buffering view");
            BaseUIPlugin buffHint = getPlugin("buffering_hint");
            if (buffHint != null) {
                container.removeView(buffHint);
                plugins.remove("buffering_hint");
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove buffering view finished");
        }

        // 7. 初始化 手势操作 提示
        if (ui.needGestureOper) {
            LogUtils.logDebug("PluginManager", "parseUIConfig, load gesture-oper view");
            if (!hasPlugin("center_gesture_prompt")) {
                addPluginIfAbsent("center_gesture_prompt", CenterGesturePromptPlugin.createPlugin(context, ui, config, container));
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, load gesture-oper view finished");
        } else {
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove gesture-oper view");
            BaseUIPlugin gesturePrompt = getPlugin("center_gesture_prompt");
            if (gesturePrompt != null) {
                container.removeView(gesturePrompt);
                plugins.remove("center_gesture_prompt");
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove gesture-oper view finished");
        }

        // 8. 初始化 中间的错误提示
        if (ui.needErrorHint) {
            LogUtils.logDebug("PluginManager", "parseUIConfig, load error-hint view");
            if (!hasPlugin("error_hint")) {
                addPluginIfAbsent("error_hint", ErrorHintPlugin.createPlugin(context, ui, config, container));
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, load error-hint view finished");
        } else {
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove error-hint view");
            BaseUIPlugin error = getPlugin("error_hint");
            if (error != null) {
                container.removeView(error);
                plugins.remove("error_hint");
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove error-hint view finished");
        }

        // 9. 初始化 移动网络提示
        if (ui.mobileNetHintLevel >= 2) {
            LogUtils.logDebug("PluginManager", "parseUIConfig, load mobile-net-prompt view");
            if (!hasPlugin("network_prompt")) {
                addPluginIfAbsent("network_prompt", MobileNetPromptPlugin.createPlugin(context, ui, config, container));
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, load mobile-net-prompt view finished");
        } else {
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove mobile-net-prompt view");
            BaseUIPlugin netPrompt = getPlugin("network_prompt");
            if (netPrompt != null) {
                container.removeView(netPrompt);
                plugins.remove("network_prompt");
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove mobile-net-prompt view finished");
        }

        // 10. 初始化 关闭按钮
        if (ui.needCloseBtn) {
            LogUtils.logDebug("PluginManager", "parseUIConfig, load close-btn view");
            if (!hasPlugin("close_btn")) {
                addPluginIfAbsent("close_btn", CloseBtnPlugin.createPlugin(context, ui, config, container));
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, load close-btn view finished");
        } else {
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove close-btn view");
            BaseUIPlugin closePrompt = getPlugin("close_btn");
            if (closePrompt != null) {
                container.removeView(closePrompt);
                plugins.remove("close_btn");
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove close-btn view finished");
        }

        // 11. 初始化 上面顶部bar back样式
        if (ui.needBackView) {
            LogUtils.logDebug("PluginManager", "parseUIConfig, load top-back view");
            if (!hasPlugin("top_tool_bar")) {
                addPluginIfAbsent("top_tool_bar", TopToolbarPlugin.createPlugin(context, ui, config, container));
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, load top-back view finished");
        } else {
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove top-back view");
            BaseUIPlugin barPrompt = getPlugin("top_tool_bar");
            if (barPrompt != null) {
                container.removeView(barPrompt);
                plugins.remove("top_tool_bar");
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove top-back view finished");
        }

        // 12. 优酷水印
        if (ui.needYoukuWaterMark) {
            LogUtils.logDebug("PluginManager", "parseUIConfig, load youku-watermark view");
            if (!hasPlugin("water_mark_yk")) {
                addPluginIfAbsent("water_mark_yk", WaterMarkPlugin.createPlugin(context, ui, config, container));
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, load youku-watermark view finished");
        } else {
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove youku-watermark view");
            BaseUIPlugin waterMark = getPlugin("water_mark_yk");
            if (waterMark != null) {
                container.removeView(waterMark);
                plugins.remove("water_mark_yk");
            }
            LogUtils.logDebug("PluginManager", "parseUIConfig, remove youku-watermark view finished");
        }

        // 13. 内容安全
        if (!hasPlugin("content_security")) {
            addPluginIfAbsent("content_security", ContentSecurityPlugin.createPlugin(context, ui, config, container));
            LogUtils.logDebug("PluginManager", "parseUIConfig, load content-security view finished");
        }

        // Runs after all steps, so it also wires plugins added earlier through addPlugin, and it
        // re-wires existing plugins with the current listener, player and reportEvent. This is why
        // setReportEvent and setBeeVideoPlayerListener should come before this call.
        Set<String> keys = plugins.keySet();
        if (keys != null) {
            for (String key : keys) {
                BaseUIPlugin plugin = plugins.get(key);
                if (plugin != null) {
                    plugin.setBeeVideoPlayerListener(listener);
                    plugin.setPlayer(playerView);
                    plugin.setReportEvent(reportEvent);
                }
            }
        }
    }

    /**
     * 设置 GestureHandle
     */
    public final void setGestureHandle(GestureHandle handle) {
        LogUtils.logDebug("PluginManager", "setGestureHandler, handler=" + handle);
        // Only stored; it takes effect when inflatePlugins next creates a place-holder.
        gestureHandle = handle;
    }

    /**
     * 设置 BeeVideoPlayerListener
     */
    public final void setBeeVideoPlayerListener(BeeVideoPlayerListener l) {
        // Unlike setReportEvent, this pushes the listener to all current plugins at once and also
        // stores it for plugins created later by inflatePlugins.
        listener = l;
        Set<String> keys = plugins.keySet();
        if (keys != null) {
            for (String key : keys) {
                BaseUIPlugin plugin = plugins.get(key);
                if (plugin != null) {
                    plugin.setBeeVideoPlayerListener(listener);
                }
            }
        }
        LogUtils.logDebug("PluginManager", "setBeeVideoPlayerListener, listener=" + l);
    }

    /**
     * 设置 ReportEvent
     */
    public final void setReportEvent(VideoReportEvent event) {
        LogUtils.logDebug("PluginManager", "setReportEvent, event=" + event);
        // Existing plugins only see the new event after the next inflatePlugins call.
        reportEvent = event;
    }

    /**
     * 添加 Plugin
     */
    public final void addPlugin(String tag, BaseUIPlugin plugin) {
        // Unlike addPluginIfAbsent, this replaces any plugin already under the tag. It neither
        // attaches the view to a container nor gives it the listener, player or report event;
        // those arrive on the next inflatePlugins call.
        if (plugin != null && !TextUtils.isEmpty(tag)) {
            plugins.put(tag, plugin);
        }
    }

    /**
     * 显示或隐藏View
     */
    public final void showOrHideView(String tag, boolean show,
                                     boolean autoHide, boolean animation) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        // The plugin is read through its LazyLoadView type, which is enough for showControl and
        // hideControl. An unknown tag does nothing.
        LazyLoadView plugin = plugins.get(tag);
        if (plugin != null) {
            LogUtils.logDebug("PluginManager", "showOrHideView, tag=" + tag + ", show=" + show +
                    ", autoHide=" + autoHide + ", animation=" + animation);
            if (show) {
                // autoHide only applies when showing; hideControl takes just the animation flag.
                plugin.showControl(autoHide, animation);
            } else {
                plugin.hideControl(animation);
            }
        }
    }

    /**
     * 设置 正在播放与暂停
     */
    public final void notifyPlaying(boolean playing) {
        LogUtils.logDebug("PluginManager", "notifyPlaying, playing=" + playing);
        Set<String> keys = plugins.keySet();
        if (keys != null) {
            for (String key : keys) {
                // Like the other broadcasts, this reaches every plugin in the map, including ones
                // added through addPlugin.
                plugins.get(key).setPlaying(playing);
            }
        }
    }

    /**
     * 释放所有组件
     */
    public final void releaseAllPlugins() {
        LogUtils.logDebug("PluginManager", "releaseAllPlugins");
        Set<String> keys = plugins.keySet();
        if (keys != null) {
            for (String key : keys) {
                // Plugins stay in the map after release, so later notify or inflatePlugins calls
                // still reach them unless the entries are removed.
                plugins.get(key).releaseControl();
            }
        }
    }

    /**
     * 移除组件
     */
    public final void removePlugin(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            BaseUIPlugin plugin = plugins.get(tag);
            if(plugin != null){
                // Only the map entry is dropped. The view stays in its container and
                // releaseControl is not called, unlike the removal done in inflatePlugins.
                plugins.remove(tag);
            }
        }
    }
}
