/*
 * Adds a full-width toolbar, 60dp tall, pinned to the top of the player's FrameLayout, and hides
 * it at creation. During inflation the plugin installs its own operation listener and then wires
 * the back button to that listener. A tap on the button therefore toggles the player's full-screen
 * state and then refreshes the visibility of all controls. The listener reads the player's state
 * when the tap happens, not when the listener is set up.
 */
package com.alipay.mobile.beehive.video.plugin.plugins.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alipay.mobile.antui.iconfont.AUIconView;
import com.alipay.mobile.antui.utils.DensityUtil;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beehive.video.plugin.base.IPlayerPlugin;
import com.alipay.mobile.beevideo.R;

/**
 * 顶部工具栏视图
 */
public class TopToolbarPlugin extends BaseUIPlugin {
    public AUIconView backButton;

    public TopToolbarPlugin(Context context) {
        super(context);
    }

    public TopToolbarPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopToolbarPlugin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static TopToolbarPlugin createPlugin(Context context, UIConfig uiCfg, VideoConfig videoCfg, FrameLayout viewGroup) {
        TopToolbarPlugin topToolbarView = new TopToolbarPlugin(context);

        // DensityUtil turns the fixed 60dp height into pixels for the current screen density, so
        // the bar keeps the same physical size on any device.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 60.0F));
        //顶部工具栏，距顶部为0
        lp.gravity = Gravity.TOP;
        viewGroup.addView(topToolbarView, lp);

        //隐藏顶部工具栏
        topToolbarView.hideControl(false);

        return topToolbarView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_top_toolbar_view;
    }

    @Override
    public void viewInflated(Context context, View view) {
        // The listener is installed before the click handler is attached, so mOperListener is
        // already set when the first tap arrives. The handler still checks it for null.
        setupOperListener(this);

        backButton = (AUIconView) view.findViewById(R.id.iv_top_back_btn);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOperListener) {
                    mOperListener.onFullScreen();
                }
            }
        });
    }

    private void setupOperListener(TopToolbarPlugin plugin) {
        plugin.setOperListener(new IPlayerPlugin.BaseOperListener() {
            @Override
            public final void onFullScreen() {
                LogUtils.logDebug("TopToolbarView", "BackBtn Operation, onFullScreen");

                // Passing the negation of the current flag makes the button a toggle. Full screen
                // switches to normal, and normal switches to full screen.
                boolean isFullScreen = mPlayer.mIsFullScreen;
                // The switch comes before the refresh of all controls, so that refresh sees the
                // new full-screen state.
                mPlayer.switchFullScreen(!isFullScreen);
                // 如果正在提示会遮住控制面板，所以不能隐藏控制面板
                mPlayer.showOrHideAll("BackBtn-onFullScreen", !mPlayer.isControlShowing("network_prompt"), mPlayer.isPlaying(), true);
            }
        });
    }
}
