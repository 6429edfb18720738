/*
 * Adds a network hint, sized to its content, centered horizontally at the top of the player's
 * FrameLayout with a 20dp gap, and hides it at creation. Its only state is shown or hidden, which
 * is controlled through the base-class methods. Unlike the other plugins, its factory is named
 * createView, so code that builds it must call that name.
 */
package com.alipay.mobile.beehive.video.plugin.plugins.prompts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alipay.mobile.antui.utils.DensityUtil;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beevideo.R;

/**
 * 播放器中的网络提示视图
 * <p>
 * 视图状态只有显示或者隐藏，没有其他状态。
 */
public class NetworkHintPlugin extends BaseUIPlugin {

    public NetworkHintPlugin(Context context) {
        super(context);
    }

    public NetworkHintPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkHintPlugin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 该方法是静态的，用来新建插件的实例。
     */
    public static NetworkHintPlugin createView(Context context, UIConfig uiCfg, VideoConfig videoCfg, FrameLayout viewGroup) {
        NetworkHintPlugin networkHintPlugin = new NetworkHintPlugin(context);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //默认顶部居中显示
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // The 20dp top margin is converted to pixels, and the other three margins are zero.
        // Combined with TOP gravity, this keeps the hint just below the top edge.
        lp.setMargins(0, DensityUtil.dip2px(context, 20.0F), 0, 0);
        viewGroup.addView(networkHintPlugin, lp);

        //创建后默认隐藏
        networkHintPlugin.hideControl(false);
        return networkHintPlugin;
    }

    /**
     * 返回当前插件的layout id
     */
    @Override
    public int getLayoutId() {
        return R.layout.layout_network_hint;
    }

    /**
     * 可以在该方法中初始化其他参数，如text、icon等
     */
    @Override
    public void viewInflated(Context context, View view) {

    }
}
