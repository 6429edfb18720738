/*
 * Acts once, on the first layout change after it is registered. It unregisters itself, builds a
 * RoundCornerTransform from its four stored radii, and has Glide load the placeholder drawable
 * through it at the view's measured size. The loaded result becomes the view's background, and
 * clearing leaves that background in place.
 */
package image.glide;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class RoundCornerLayoutListener implements View.OnLayoutChangeListener {
    public final View view;
    public final float topLeft, bottomLeft, topRight, bottomRight;
    public final Drawable placeholder;

    public RoundCornerLayoutListener(View view, float topLeft, float bottomLeft,
                                     float topRight, float bottomRight, Drawable placeholder) {
        this.view = view;
        this.topLeft = topLeft;
        this.bottomLeft = bottomLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.placeholder = placeholder;
    }

    @Override
    public void onLayoutChange(
            View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        // Removed first so later layout passes start no more loads; the measured size used below
        // is set by now.
        view.removeOnLayoutChangeListener(this);
        // Built per event with the view's context; the radii are passed in the constructor's order
        // of topLeft, bottomLeft, topRight, bottomRight.
        RoundCornerTransform roundCorner = new RoundCornerTransform(
                view.getContext(),
                topLeft, bottomLeft, topRight, bottomRight);
        // The override size reaches the transform as its output width and height, which it uses to
        // pick the crop and to scale the radii.
        Glide.with(view).load(placeholder)
                .transform(roundCorner)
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
