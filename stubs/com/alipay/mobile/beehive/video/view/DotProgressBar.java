// Stand-in for the beehive video SDK (not served): a bar of ten dots, filled up to the progress (0..100).
package com.alipay.mobile.beehive.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 10f, r = Math.min(cell, getHeight()) / 2f;
        for (int i = 0; i < 10; i++) {
            paint.setColor(i * 10 < progress ? 0xFFFFFFFF : 0xFF666666);
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, r, paint);
        }
    }
}
