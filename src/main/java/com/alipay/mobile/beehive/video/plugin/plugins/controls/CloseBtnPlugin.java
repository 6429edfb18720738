/*
 * Shows a close button in the top-left corner of the player. A click asks the player listener
 * whether to stop and, only if it returns true, stops and then releases the player. createPlugin
 * places the button and shows or hides it but sets no player, so setPlayer has to be called before
 * a stop can reach the player.
 */
package com.alipay.mobile.beehive.video.plugin.plugins.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.alipay.mobile.antui.iconfont.AUIconView;
import com.alipay.mobile.antui.utils.DensityUtil;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beehive.video.plugin.base.IPlayerPlugin;
import com.alipay.mobile.beevideo.R;

public class CloseBtnPlugin extends BaseUIPlugin {

    public AUIconView closeBtnView;

    public CloseBtnPlugin(Context context) {
        super(context);
    }

    public CloseBtnPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloseBtnPlugin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void viewInflated(Context context, View view) {
        closeBtnView = (AUIconView) view.findViewById(R.id.iv_top_finish_play);
        closeBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOperListener) {
                    // Reaches the player only after viewInflated has installed the listener
                    // through bindOperListener.
                    mOperListener.onStop();
                }
            }
        });
        bindOperListener(this);
    }

    private void bindOperListener(CloseBtnPlugin closeBtnView) {
        closeBtnView.setOperListener(new IPlayerPlugin.BaseOperListener() {
            @Override
            public void onStop() {
                // Defaults to false, so with no player listener a click does nothing.
                boolean isStopPlay = false;
                if (null != mPlayerListener) {
                    isStopPlay = mPlayerListener.onStopClicked();
                }

                if (isStopPlay) {
                    // stop is called before release on the same player, in that order.
                    mPlayer.stop();
                    mPlayer.release();
                }
            }
        });
    }

    public static CloseBtnPlugin createPlugin(Context context, UIConfig uiConfig,
                                              VideoConfig playerConfig, FrameLayout playerRoot) {
        CloseBtnPlugin closeBtn = new CloseBtnPlugin(context);
        FrameLayout.LayoutParams closeViewLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 13 dp from the left and top edges, converted to pixels for the current screen density.
        int closeMarginLeft = DensityUtil.dip2px(context, 13);
        int closeMarginTop = DensityUtil.dip2px(context, 13);
        closeViewLp.setMargins(closeMarginLeft, closeMarginTop, 0, 0);
        playerRoot.addView(closeBtn, closeViewLp);
        // Showing inflates the button immediately; hiding a button that was never shown leaves it
        // uninflated.
        if (uiConfig.showCloseBtnWhenStarted) {
            closeBtn.showControl(false, false);
        } else {
            closeBtn.hideControl(false);
        }
        return closeBtn;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_close_btn_view;
    }
}
