/*
 * show forwards to tip: a null context shows nothing, otherwise a short toast.
 */
package app.h5.plugin;

import android.content.Context;

import app.h5.ImageLoader;

/**
 * The picker presenter of find.pickImage and find.chooseVideo; show is its tip.
 */
public class TipPresenter extends ImageLoader {

    public void show(Context context, String msg) {
        tip(context, msg);
    }
}
