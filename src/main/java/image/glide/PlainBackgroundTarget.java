/*
 * A Glide target that sets a loaded drawable as the given view's background and ignores clearing,
 * so that background stays.
 */
package image.glide;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class PlainBackgroundTarget extends CustomTarget<Drawable> {
    public final View view;

    public PlainBackgroundTarget(View view) {
        super();
        this.view = view;
    }

    @Override
    public void onResourceReady(Drawable resource,
                                Transition<? super Drawable> transition) {
        view.setBackground(resource);
    }

    /**
     * No placeholder is applied on clear.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
