/*
 * Acts once, on the first layout change after it is registered. It unregisters itself, then has
 * Glide load the placeholder drawable with no transform, sized to the view's measured width and
 * height, and sets it as the view's background.
 */
package image.glide;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class PlainBackgroundListener implements View.OnLayoutChangeListener {
    public final View view;
    public final Drawable placeholder;

    public PlainBackgroundListener(View view, Drawable placeholder) {
        this.view = view;
        this.placeholder = placeholder;
    }

    @Override
    public void onLayoutChange(
            View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        // Removed first so later layout passes start no more loads; the measured size is available
        // by now.
        view.removeOnLayoutChangeListener(this);
        // No transform is requested; the only sizing input is the view's measured size.
        Glide.with(view)
                .load(placeholder)
                .override(view.getMeasuredWidth(), view.getMeasuredHeight())
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource,
                                                Transition<? super Drawable> transition) {
                        view.setBackground(resource);
                    }

                    // Clearing keeps the last background on the view.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }
}
