/*
 * Clickable text span that forwards taps to a supplied listener and draws its text in a fixed
 * color with an underline.
 */
package app.privacy;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public final class LinkSpan extends ClickableSpan {
    public final View.OnClickListener listener;
    public final int color;

    public LinkSpan(View.OnClickListener listener, int color) {
        this.listener = listener;
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        listener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Setting the paint color here replaces the default link color the TextView would
        // otherwise apply.
        ds.setColor(color);
        ds.setUnderlineText(true);
    }
}
