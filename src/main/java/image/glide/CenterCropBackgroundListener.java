/*
 * Acts once, on the first layout change after it is registered. It unregisters itself, then has
 * Glide load the placeholder drawable center-cropped to the view's measured size and sets the
 * result as the view's background. Clearing the target leaves the current background in place.
 */
package image.glide;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class CenterCropBackgroundListener implements View.OnLayoutChangeListener {
    public final View view;
    public final Drawable placeholder;

    public CenterCropBackgroundListener(View view, Drawable placeholder) {
        this.view = view;
        this.placeholder = placeholder;
    }

    @Override
    public void onLayoutChange(
            View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        // Removed first so later layout passes start no more loads. It runs after layout, so the
        // measured width and height used below are already set.
        view.removeOnLayoutChangeListener(this);
        Glide.with(view)
                .asDrawable().load(placeholder)
                .transform(new CenterCrop())
                .override(view.getMeasuredWidth(), view.getMeasuredHeight())
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource,
                                                Transition<? super Drawable> transition) {
                        view.setBackground(resource);
                    }

                    // Nothing is reset on clear, so the last background stays on the view.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }
}
