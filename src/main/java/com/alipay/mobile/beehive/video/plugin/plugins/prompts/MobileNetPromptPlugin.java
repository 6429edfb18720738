/*
 * Shows a centered prompt for playback over a mobile network, hidden at creation. The prompt holds
 * a hint text that can state the data size, and a continue control. setFlowRate stores the size
 * and, once the hint view exists, redraws the hint on the UI thread. viewInflated draws the stored
 * size, so a size set either before or after inflation is shown. Tapping continue runs the play
 * operation: it updates the player's mobile-network flags, notifies the video controller and the
 * host listener, and hides the prompt.
 */
package com.alipay.mobile.beehive.video.plugin.plugins.prompts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beehive.video.plugin.base.IPlayerPlugin;
import com.alipay.mobile.beevideo.R;

/**
 * 移动网络播放提示控制面板
 */
public class MobileNetPromptPlugin extends BaseUIPlugin {

    public TextView hintText;
    public View continuePlayView;

    /**
     * Size in bytes. refreshHint divides it by 1024*1024 to show megabytes.
     */
    public long mFlowSize = 0;
    /**
     * When this is false, the hint without a size is shown even for a positive size.
     */
    public boolean hasFlowSize = false;

    public MobileNetPromptPlugin(Context context) {
        super(context);
    }

    public MobileNetPromptPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MobileNetPromptPlugin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 没有对外参数
     */
    public static MobileNetPromptPlugin createPlugin(Context context, UIConfig uiCfg, VideoConfig videoCfg, FrameLayout viewGroup) {
        MobileNetPromptPlugin mobileNetView = new MobileNetPromptPlugin(context);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //默认居中
        lp.gravity = Gravity.CENTER;
        viewGroup.addView(mobileNetView, lp);

        //隐藏提示
        mobileNetView.hideControl(false);

        return mobileNetView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_mobilenet_prompt;
    }

    public void setFlowRate(boolean hasFlowSize, long flowSize) {
        this.mFlowSize = flowSize;
        this.hasFlowSize = hasFlowSize;
        // A null hintText means the view is not inflated yet. viewInflated will then draw from the
        // stored fields.
        if (hintText != null) {
            runOnUIThread(new Runnable() {
                @Override
                            public void run() {
                    // The Runnable reads the mFlowSize field when it runs, so it draws the latest
                    // stored value.
                    refreshHint(mFlowSize);
                }
            });
        }
    }

    private void refreshHint(long flowSize) {
        // A size of zero or less, or a false hasFlowSize, selects the text without a size.
        if (flowSize > 0 && hasFlowSize) {
            // For example, 5,242,880 bytes give 5.0 MB.
            float flowMB = (float)flowSize / (1024 * 1024);
            // For example, 52,428 bytes give about 0.05 MB, which is raised to 0.1 so a small
            // positive size never shows as zero.
            if (flowMB < 0.1) {
                flowMB = 0.1f;
            }
            // The resource string receives a float argument, so its placeholder must be a float
            // conversion.
            String hint = String.format(mContext.getResources().getString(R.string.str_using_mobile_network_with_size), flowMB);
            hintText.setText(hint);
        } else {
            hintText.setText(R.string.str_using_mobile_network_without_size);
        }
    }

    @Override
    public void viewInflated(Context context, View view) {
        hintText = (TextView) view.findViewById(R.id.tv_mobile_network_hint);

        continuePlayView = findViewById(R.id.ll_continue_play);

        continuePlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOperListener) {
                    mOperListener.onPlay();
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //3G/4G提醒框：消费点击事件，不向下传递
            }
        });

        setupOperListener(this);
        // Draws a size that setFlowRate stored before inflation, when hintText was still null.
        refreshHint(mFlowSize);
    }

    private void setupOperListener(MobileNetPromptPlugin plugin) {
        plugin.setOperListener(new IPlayerPlugin.BaseOperListener() {
            @Override
            public final void onPlay() {
                // The player flags are set first. The controller is notified next, then the host
                // listener, and the prompt is hidden last.
                mPlayer.mAllowPlayIn4G = true;
                mPlayer.mHasReported = false;
                mPlayer.mVideoController.notifyPlaying();
                if (mPlayerListener != null) {
                    //这里是继续播放
                    mPlayerListener.playerToolbarAction("action_mobilenet_play", Boolean.TRUE);
                }
                // Hidden with true here, while creation hides the prompt with false.
                plugin.hideControl(true);
            }
        });
    }
}
