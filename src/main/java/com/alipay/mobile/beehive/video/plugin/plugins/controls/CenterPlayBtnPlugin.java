/*
 * Provides a centered play or pause button over the player that toggles playback and keeps its
 * icon in step with the playing state. createView sets the player, sizes and centers the button in
 * the player root, and shows or hides it. The first show inflates the layout, and viewInflated
 * then wires the click handler, installs the operation and visibility listeners, and draws the
 * icon. Clicks are routed through mOperListener to the player, and each visibility change is
 * forwarded to the player and to its event bus.
 */
package com.alipay.mobile.beehive.video.plugin.plugins.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alipay.mobile.antui.utils.DensityUtil;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.event.PlayerEvent;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beehive.video.plugin.base.IPlayerPlugin;
import com.alipay.mobile.beehive.video.plugin.base.LazyLoadView;
import com.alipay.mobile.beehive.video.view.BeeVideoPlayerView;
import com.alipay.mobile.beevideo.R;

public class CenterPlayBtnPlugin extends BaseUIPlugin {
    public ImageView playBtnView;

    public CenterPlayBtnPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterPlayBtnPlugin(Context context) {
        super(context);
    }

    public CenterPlayBtnPlugin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void viewInflated(Context context, View view) {
        playBtnView = (ImageView) view.findViewById(R.id.iv_center_play_btn);
        playBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before viewInflated installs the listener, or after releaseControl clears it,
                // clicks are ignored.
                if (null == mOperListener) {
                    return;
                }
                // The button acts on the last state given to setPlaying, so a click while playing
                // pauses and otherwise plays.
                if (mIsPlaying) {
                    LogUtils.logDebug("CenterPlayBtnView", "call onPause");
                    mOperListener.onPause();
                } else {
                    LogUtils.logDebug("CenterPlayBtnView", "call onPlay");
                    mOperListener.onPlay();
                }
            }
        });
        // Replaces any operation listener that was set from outside before inflation.
        bindListeners(this);
        // Draws the icon for a playing state that may have been set before the layout existed.
        refreshPlayIcon();
    }

    private void bindListeners(CenterPlayBtnPlugin centerPlayBtnView) {
        centerPlayBtnView.setOperListener(new IPlayerPlugin.BaseOperListener() {
            @Override
            public void onPlay() {
                // mPlayer must already be set; createView does this before the view can be shown
                // and clicked.
                mPlayer.play();
                if (mPlayerListener != null) {
                    mPlayerListener.playerToolbarAction("action_center_play", true);
                }
                // The arguments are passed unchanged to the player's show/hide logic; onPause
                // below differs only in the third flag.
                mPlayer.showOrHideAll("CenterBtn-onPlay", true, true, true);
            }

            @Override
            public void onPause() {
                mPlayer.pause(BeeVideoPlayerView.PauseAction.ACTION_USER);
                if (mPlayerListener != null) {
                    mPlayerListener.playerToolbarAction("action_center_play", false);
                }
                mPlayer.showOrHideAll("CenterBtn-onPause", true, false, true);
            }
        });

        centerPlayBtnView.setVisibleListener(new LazyLoadView.IVisibleListener() {
            @Override
            public void onVisibleChanged(boolean isShowing) {
                if (mPlayer != null) {
                    // Tells the player directly and also posts a controls_vis_changed event tagged
                    // center_play_btn, so other listeners on the bus can react.
                    mPlayer.setControlsVisChanged(isShowing, CenterPlayBtnPlugin.this, "center_play_btn");
                    PlayerEvent event = new PlayerEvent("beebus://ui/controls_vis_changed", "center_play_btn", isShowing);
                    mPlayer.getEventBus().post(event);
                }
            }
        });
    }

    public static  CenterPlayBtnPlugin createView(Context context, BeeVideoPlayerView player, UIConfig uiConfig,
                                                    VideoConfig playerConfig, FrameLayout playerRoot) {
        CenterPlayBtnPlugin centerPlayBtnView = new CenterPlayBtnPlugin(context);
        centerPlayBtnView.setPlayer(player);
        // A 10 dp padding inside a 70 dp square leaves a 50 dp area for the icon.
        int btnPadding = DensityUtil.dip2px(context, 10);
        centerPlayBtnView.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dip2px(context, 70),
                DensityUtil.dip2px(context, 70));
        params.gravity = Gravity.CENTER;
        playerRoot.addView(centerPlayBtnView, params);
        // Showing without auto-hide inflates the button at once; hiding before any show does
        // nothing, since the view is not yet inflated.
        if (uiConfig.showCenterPlayBtnWhenStarted) {
            centerPlayBtnView.showControl(false, false);
        } else {
            centerPlayBtnView.hideControl(false);
        }
        return centerPlayBtnView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_center_toolbar;
    }

    /**
     * Before inflation this does nothing.
     */
    private void refreshPlayIcon() {
        if (playBtnView == null) {
            return;
        }
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Shows the pause icon while playing and the play icon when paused, matching the
                // action a click would take.
                if (mIsPlaying) {
                    playBtnView.setImageResource(R.drawable.video_pause);
                } else {
                    playBtnView.setImageResource(R.drawable.video_play);
                }
            }
        });
    }

    @Override
    public void setPlaying(boolean isPlaying) {
        super.setPlaying(isPlaying);
        refreshPlayIcon();
    }
}
