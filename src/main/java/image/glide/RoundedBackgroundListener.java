/*
 * Acts once, on the first layout change after it is registered. It unregisters itself, then has
 * Glide center-crop the placeholder drawable to the view's measured size, round its corners, and
 * set the result as the view's background. Clearing leaves that background in place.
 */
package image.glide;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class RoundedBackgroundListener implements View.OnLayoutChangeListener {
    public final View view;
    public final Drawable placeholder;
    public final float radius;

    public RoundedBackgroundListener(View view, Drawable placeholder, float radius) {
        this.view = view;
        this.placeholder = placeholder;
        this.radius = radius;
    }

    @Override
    public void onLayoutChange(
            View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        // Removed first so later layout passes start no more loads; the measured size is set by
        // now.
        view.removeOnLayoutChangeListener(this);
        // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped image. The
        // radius is truncated to an int, so 12.7 becomes 12.
        Glide.with(view)
                .load(placeholder)
                .transform(new CenterCrop(), new RoundedCorners((int) radius))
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
