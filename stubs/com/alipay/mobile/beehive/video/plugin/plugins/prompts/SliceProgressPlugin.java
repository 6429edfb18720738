// Stand-in for the beehive video SDK (not served): a thin progress line along the bottom.
package com.alipay.mobile.beehive.video.plugin.plugins.prompts;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beevideo.R;

public class SliceProgressPlugin extends BaseUIPlugin {
    public ProgressBar progressBar;

    public SliceProgressPlugin(Context context) {
        super(context);
    }

    public static SliceProgressPlugin createPlugin(Context context, UIConfig uiCfg, VideoConfig videoCfg, FrameLayout viewGroup) {
        SliceProgressPlugin plugin = new SliceProgressPlugin(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        viewGroup.addView(plugin, lp);
        plugin.setAutoHide(false);
        plugin.showControl(false, false);
        return plugin;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_slice_progress;
    }

    @Override
    public void viewInflated(Context context, View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.pb_slice_progress);
    }

    @Override
    public void updateProgress(long position, long duration, long bufferMills, int secondProgress) {
        updateProgress(position, duration, secondProgress);
    }

    @Override
    public void updateProgress(long position, long duration, int percent) {
        if (progressBar != null && duration > 0) {
            progressBar.setProgress((int) (Math.min(position, duration) * 1000 / duration));
        }
    }
}
