/*
 * Adds a buffering indicator, sized to its content and centered in the player's FrameLayout, and
 * hides it at creation. Its content comes entirely from its layout. It keeps no state and handles
 * no clicks, so callers show and hide it through the base-class methods.
 */
package com.alipay.mobile.beehive.video.plugin.plugins.prompts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beevideo.R;

/**
 * {@link BufferingHintPlugin}用于在播放器缓冲时显示提示，
 * 提示用户当前视频正在缓冲中。
 * <p>
 * 这是一个非常简单的View，没有参数、没有数据、没有事件
 */
public class BufferingHintPlugin extends BaseUIPlugin {

    public BufferingHintPlugin(Context context) {
        super(context);
    }

    public BufferingHintPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BufferingHintPlugin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 该View没有对外接口参数
     */
    public static BufferingHintPlugin createPlugin(Context context, UIConfig uiCfg, VideoConfig videoCfg, FrameLayout viewGroup) {
        // The indicator's size comes from its layout, and the CENTER gravity places it in the
        // middle of the container.
        BufferingHintPlugin bufferingHintView = new BufferingHintPlugin(context);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //默认居中显示
        lp.gravity = Gravity.CENTER;
        viewGroup.addView(bufferingHintView, lp);

        bufferingHintView.hideControl(false);

        return bufferingHintView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_buffering_view;
    }

    /**
     * There are no views to look up and no listeners to wire, so the body stays empty.
     */
    @Override
    public void viewInflated(Context context, View view) {

    }
}
