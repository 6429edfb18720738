// Stand-in for the beehive video SDK (not served): the Youku watermark layer. Marks are drawn as text
// (the watermark art is not here): the logo word, the Youku number and the licence number, each placed
// where the plugin says.
package com.alipay.mobile.beehive.video.plugin.plugins.watermark;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.upsplayer.module.Watermark;

public class WaterMarkView extends FrameLayout {
    private final TextView mark, youkuNum, licenseNum;

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mark = add();
        youkuNum = add();
        licenseNum = add();
    }

    private TextView add() {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setShadowLayer(2, 1, 1, Color.BLACK);
        text.setVisibility(GONE);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    private static void place(TextView view, String text, float x, float y, int gravity) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        lp.gravity = gravity;
        lp.setMargins((int) x, (int) y, (int) x, (int) y);
        view.setLayoutParams(lp);
        view.setText(text);
        view.setVisibility(VISIBLE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void showWaterMark(Watermark watermark, String url, float x, float y, int width, int height, boolean fullScreen) {
        place(mark, watermark.text != null ? watermark.text : "YOUKU", x, y, Gravity.TOP | Gravity.END);
        mark.setTextSize(fullScreen ? 18 : 12);
    }

    public void showDefaultWaterMark(String vid, boolean small) {
        place(mark, "YOUKU", 12, 12, Gravity.TOP | Gravity.END);
        mark.setTextSize(small ? 12 : 18);
    }

    public void hideWaterMark() {
        mark.setVisibility(GONE);
    }

    public void showDefaultYoukuNumAndLicenseNum(SdkVideoInfo videoInfo) {
        place(youkuNum, "YOUKU " + videoInfo.getVid(), 12, 12, Gravity.BOTTOM | Gravity.END);
    }

    public void hideDefaultYoukuNumAndLicenseNum() {
        youkuNum.setVisibility(GONE);
        licenseNum.setVisibility(GONE);
    }

    public void showYoukuNum(Watermark watermark, float x, float y) {
        place(youkuNum, watermark.text, x, y, Gravity.BOTTOM | Gravity.END);
    }

    public void hideYoukuNum() {
        youkuNum.setVisibility(View.GONE);
    }

    public void showLicenseNum(Watermark watermark, float x, float y) {
        place(licenseNum, watermark.text, x, y, Gravity.BOTTOM | Gravity.START);
    }

    public void hideLicenseNum() {
        licenseNum.setVisibility(View.GONE);
    }
}
