/*
 * Shows a cover image that fills the player area, and shows it right after creation, unlike the
 * hidden prompts. createPlugin stores the cover id and drawable from the UI config before any view
 * exists. viewInflated then applies them, turns a tap on the image into the play operation, and
 * attaches any touch listener stored earlier. Because the touch listener and the cover are kept in
 * fields, they take effect whether they are set before or after inflation.
 */
package com.alipay.mobile.beehive.video.plugin.plugins.extend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beehive.video.utils.BeeImageLoader;
import com.alipay.mobile.beevideo.R;

/**
 * 占位图
 */
public class PlaceHolderPlugin extends BaseUIPlugin {
    /**
     * Holds a touch listener that was set before inflation, so it can be attached once the image
     * view exists.
     */
    public View.OnTouchListener touchListener;
    public Drawable placeHolderDrawable;
    public String placeHolderId;
    public ImageView placeHolderView;
    public BeeImageLoader imageLoader = new BeeImageLoader("beehive");

    public PlaceHolderPlugin(Context context) {
        super(context);
    }

    public PlaceHolderPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaceHolderPlugin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 这个View用于点击播放视频的时显示的初始画面
     *
     */
    public static PlaceHolderPlugin createPlugin(Context context, UIConfig uiCfg, VideoConfig videoCfg, FrameLayout viewGroup) {
        PlaceHolderPlugin placeHolderPlugin = new PlaceHolderPlugin(context);
        // Only stores the values. Nothing is drawn until viewInflated runs.
        placeHolderPlugin.setPlaceHolderDrawable(uiCfg.placeHolderId, uiCfg.placeHolderDefaultDrawable, videoCfg.businessId);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewGroup.addView(placeHolderPlugin, lp);

        // The placeholder is shown at creation, while the prompt plugins call hideControl.
        placeHolderPlugin.showControl(false, false);

        return placeHolderPlugin;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener touchListener) {
        // The listener goes to the inner image view, not to this container. It is also stored so
        // that viewInflated can apply it if the image view is still null here.
        this.touchListener = touchListener;
        if (null != placeHolderView) {
            placeHolderView.setOnTouchListener(touchListener);
        }
    }

    /**
     * 设置封面图片
     * @param placeHolderId 封面图id
     * @param drawable      封面图片
     * @param businessId    业务id，此处未使用
     */
    public void setPlaceHolderDrawable(String placeHolderId, Drawable drawable, String businessId) {
        // Neither value is applied here. They are read later in viewInflated.
        this.placeHolderId = placeHolderId;
        this.placeHolderDrawable = drawable;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_place_holder;
    }

    @Override
    public void viewInflated(Context context, View view) {
        placeHolderView = (ImageView) findViewById(R.id.iv_place_holder);

        placeHolderView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOperListener) {
                    mOperListener.onPlay();
                }
            }
        });

        // Applies a listener that was stored by setOnTouchListener before inflation.
        if (null != touchListener) {
            placeHolderView.setOnTouchListener(touchListener);
        }

        // A local drawable is set directly on the view first. After that, the id and the same
        // drawable are handed to the image loader.
        if(this.placeHolderDrawable != null) {
            placeHolderView.setImageDrawable(placeHolderDrawable);
        }

        imageLoader.showPlaceHolder(placeHolderView, placeHolderId, placeHolderDrawable);
    }
}
