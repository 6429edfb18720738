// Stand-in for the beehive video SDK (not served): the bottom bar with play/pause, time, seek bar, mute
// and full screen. Its taps go to the player view and to the listener as toolbar actions.
package com.alipay.mobile.beehive.video.plugin.plugins.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alipay.mobile.antui.utils.DensityUtil;
import com.alipay.mobile.beehive.utils.TimeUtils;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beehive.video.view.BeeVideoPlayerView;
import com.alipay.mobile.beevideo.R;

public class StdToolbarPlugin extends BaseUIPlugin {
    public ImageView playBtn;
    public TextView timeText, muteBtn, fullScreenBtn;
    public SeekBar seekBar;
    public long duration;
    public boolean seekbarEnabled, fullScreen, seeking;
    public Drawable background;

    public StdToolbarPlugin(Context context) {
        super(context);
    }

    public static StdToolbarPlugin createPlugin(Context context, BeeVideoPlayerView player, UIConfig uiCfg,
                                                VideoConfig videoCfg, FrameLayout viewGroup, long duration) {
        StdToolbarPlugin plugin = new StdToolbarPlugin(context);
        plugin.duration = duration;
        plugin.setPlayer(player);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40));
        lp.gravity = Gravity.BOTTOM;
        viewGroup.addView(plugin, lp);
        if (uiCfg.showBottomBarWhenStarted || uiCfg.alwaysShowBottomBar) {
            plugin.showControl(false, false);
        } else {
            plugin.hideControl(false);
        }
        return plugin;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_std_toolbar;
    }

    @Override
    public void viewInflated(Context context, View view) {
        playBtn = (ImageView) view.findViewById(R.id.iv_toolbar_play);
        timeText = (TextView) view.findViewById(R.id.tv_toolbar_time);
        seekBar = (SeekBar) view.findViewById(R.id.sb_toolbar_progress);
        muteBtn = (TextView) view.findViewById(R.id.tv_toolbar_mute);
        fullScreenBtn = (TextView) view.findViewById(R.id.tv_toolbar_fullscreen);
        seekBar.setMax(1000);
        playBtn.setOnClickListener(v -> {
            boolean play = !mIsPlaying;
            if (play) {
                mPlayer.play();
            } else {
                mPlayer.pause(BeeVideoPlayerView.PauseAction.ACTION_USER);
            }
            if (mPlayerListener != null) {
                mPlayerListener.playerToolbarAction(BeeVideoPlayerView.ACTION_TOOLBAR_PLAY, play);
            }
        });
        muteBtn.setOnClickListener(v -> {
            boolean mute = !mIsMute;
            mPlayer.mute(mute);
            if (mPlayerListener != null) {
                mPlayerListener.playerToolbarAction(BeeVideoPlayerView.ACTION_TOOLBAR_MUTE, mute);
            }
        });
        fullScreenBtn.setOnClickListener(v -> mPlayer.switchFullScreen(!fullScreen));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    timeText.setText(TimeUtils.formatTime(progress * duration / 1000) + "/" + TimeUtils.formatTime(duration));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                mPlayer.seek(bar.getProgress() * duration / 1000);
            }
        });
        refresh();
    }

    private void refresh() {
        if (!mInflated && playBtn == null) {
            return;
        }
        runOnUIThread(() -> {
            playBtn.setImageResource(mIsPlaying ? R.drawable.video_pause : R.drawable.video_play);
            muteBtn.setSelected(mIsMute);
            seekBar.setEnabled(seekbarEnabled);
            fullScreenBtn.setSelected(fullScreen);
            if (background != null) {
                setBackground(background);
            }
        });
    }

    @Override
    public void setInitParams(Bundle bundle) {
        super.setInitParams(bundle);
        duration = bundle.getLong("duration", duration);
        mIsMute = bundle.getBoolean("isMute", mIsMute);
        fullScreen = bundle.getBoolean("isFullScreen", fullScreen);
        if (playBtn != null) {
            playBtn.setVisibility(bundle.getBoolean("showPlayBtn", true) ? VISIBLE : GONE);
            muteBtn.setVisibility(bundle.getBoolean("showMute", true) ? VISIBLE : GONE);
            fullScreenBtn.setVisibility(bundle.getBoolean("showFullScreen", true) ? VISIBLE : GONE);
            seekBar.setVisibility(bundle.getBoolean("showControlBar", true) ? VISIBLE : INVISIBLE);
        }
        updateProgress(bundle.getLong("timePos", 0), duration, -1);
        refresh();
    }

    @Override
    public void updateProgress(long position, long duration, long bufferMills, int secondProgress) {
        updateProgress(position, duration, secondProgress);
    }

    @Override
    public void updateProgress(long position, long duration, int percent) {
        if (duration > 0) {
            this.duration = duration;
        }
        if (seekBar == null || seeking || this.duration <= 0) {
            return;
        }
        long pos = Math.max(0, Math.min(position, this.duration));
        runOnUIThread(() -> {
            seekBar.setProgress((int) (pos * 1000 / this.duration));
            timeText.setText(TimeUtils.formatTime(pos) + "/" + TimeUtils.formatTime(this.duration));
        });
    }

    @Override
    public void setPlaying(boolean isPlaying) {
        super.setPlaying(isPlaying);
        refresh();
    }

    @Override
    public void setMute(boolean isMute) {
        super.setMute(isMute);
        refresh();
    }

    public void setSeekbarEnabled(boolean enabled) {
        seekbarEnabled = enabled;
        refresh();
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        refresh();
    }

    public void setToolbarBackground(Drawable background) {
        this.background = background;
        refresh();
    }
}
