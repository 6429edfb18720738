/*
 * Letters share the view's height equally. onDraw and onTouchEvent use the same cell size, so the
 * touched cell is the drawn letter. setLetters copies the list and redraws.
 */
package com.mpaas.tinyapi.city.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter index beside the city list: the labels stand one above the other, and touching one
 * tells the listener which.
 */
public class BladeView extends View {

    public interface OnLetterSelectedListener {
        void onLetterSelected(String letter);
    }

    public final List<String> letters = new ArrayList<>();
    public OnLetterSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BladeView(Context context) {
        super(context);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
    }

    public void setLetters(List<String> letters) {
        this.letters.clear();
        this.letters.addAll(letters);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Height 520 with 26 letters gives 20 px cells; letter 0's baseline sits at 14 px, in the
        // cell's lower part.
        float cell = (float) getHeight() / Math.max(1, letters.size());
        for (int i = 0; i < letters.size(); i++) {
            canvas.drawText(letters.get(i), getWidth() / 2f, cell * (i + 0.7f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty() || getHeight() == 0) {
            return false;
        }
        // Truncates toward zero: y 250 of 520 with 26 letters gives 12.5, index 12; y just above
        // the top, e.g. -10, also gives 0.
        int index = (int) (event.getY() * letters.size() / getHeight());
        if (listener != null && index >= 0 && index < letters.size()) {
            listener.onLetterSelected(letters.get(index));
        }
        // True even without a listener, so the view keeps getting the gesture's move events.
        return true;
    }
}
