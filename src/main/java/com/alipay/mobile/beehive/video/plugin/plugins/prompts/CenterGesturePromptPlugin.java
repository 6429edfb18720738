/*
 * Shows centered feedback while a gesture is in progress, and is hidden at creation. For volume or
 * brightness it shows an icon, a label and a dot progress bar. For seeking it shows a
 * "current/total" time text. updateProgress is the entry point: it drops calls until the layout is
 * inflated, lets setShowMode switch between the two sub-layouts, and then fills the sub-layout
 * that is visible. showMode caches the last mode, so the layout and resources change only when the
 * mode changes.
 */
package com.alipay.mobile.beehive.video.plugin.plugins.prompts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.TimeUtils;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beehive.video.view.DotProgressBar;
import com.alipay.mobile.beevideo.R;

/**
 * 中心手势提示视图，可用于提示当前调节的音量、亮度、快进进度
 *
 */
public class CenterGesturePromptPlugin extends BaseUIPlugin {

    public LinearLayout volumeBrightnessLayout;
    public LinearLayout timeProgressLayout;

    public ImageView promptIcon;
    public TextView promptText;
    public DotProgressBar progressBar;
    public TextView timeProgressText;

    /**
     * The value -1 means no mode has been applied yet. The first call with any other mode
     * therefore always sets up the layout.
     */
    public int showMode = -1;

    public CenterGesturePromptPlugin(Context context) {
        super(context);
    }

    public CenterGesturePromptPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterGesturePromptPlugin (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * 中心手势监听View没有公开参数
     */
    public static CenterGesturePromptPlugin createPlugin(Context context, UIConfig uiCfg, VideoConfig videoCfg, FrameLayout viewGroup) {
        CenterGesturePromptPlugin gesturePromptView = new CenterGesturePromptPlugin(context);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        viewGroup.addView(gesturePromptView, lp);

        gesturePromptView.hideControl(false);

        return gesturePromptView;
    }

    // 模式：0 音量，1 亮度，2 及以上为时间进度
    private void setShowMode(int mode) {
        LogUtils.logDebug("CenterGesturePromptPlugin", "setShowMode, mode=" + mode);

        // During a drag, progress events repeat the same mode. Returning early avoids resetting
        // visibility and resources on every event. This method relies on the views being inflated,
        // which updateProgress checks first.
        if (showMode == mode) {
            return;
        }

        // Negative modes also take this branch but match neither 0 nor 1, so the icon and label
        // keep their previous values. Mode 3, for example, goes to the time-progress branch.
        if (mode < 2) {
            volumeBrightnessLayout.setVisibility(View.VISIBLE);
            timeProgressLayout.setVisibility(View.GONE);
            if (mode == 0) {
                promptIcon.setImageResource(R.drawable.ic_video_volume);
                promptText.setText(R.string.str_volume);
            } else if (mode == 1){
                promptIcon.setImageResource(R.drawable.ic_video_brightness);
                promptText.setText(R.string.str_brightness);
            }
        } else {
            timeProgressLayout.setVisibility(View.VISIBLE);
            volumeBrightnessLayout.setVisibility(View.GONE);
        }

        // The mode is recorded only after the views are updated, so the next call with the same
        // mode returns early.
        showMode = mode;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_center_gesture_prompt;
    }

    @Override
    public void updateProgress(long currentProgress, long totalProgress, int mode) {
        // Before inflation the view fields are null. Updates that arrive then are dropped, not
        // queued.
        if (!mInflated) {
            return;
        }

        setShowMode(mode);

        if (mode < 2) {
            // The long progress value is cast to int, so values beyond the int range wrap around.
            progressBar.setProgress((int)currentProgress);
        } else {
            // Both values go through TimeUtils.formatTime and are joined as "current/total".
            String current = TimeUtils.formatTime(currentProgress);
            String total = TimeUtils.formatTime(totalProgress);
            String timeProgressStr = current + "/" + total;
            timeProgressText.setText(timeProgressStr);
        }
    }

    @Override
    public void viewInflated(Context context, View view) {
        // These lookups fill the fields that setShowMode and updateProgress use. The mInflated
        // check keeps those methods from running before the lookups.
        volumeBrightnessLayout = (LinearLayout) view.findViewById(R.id.rl_volume_brightness);
        timeProgressLayout = (LinearLayout) view.findViewById(R.id.rl_time_progress);

        promptIcon = (ImageView) view.findViewById(R.id.iv_prompt);
        promptText = (TextView) view.findViewById(R.id.tv_prompt);
        progressBar = (DotProgressBar) view.findViewById(R.id.sb_progress);
        timeProgressText = (TextView) view.findViewById(R.id.tv_time_progress);
    }
}
