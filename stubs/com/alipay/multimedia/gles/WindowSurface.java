// Stand-in for the multimedia GL helpers' EGL window surface (a renderer, not rebuilt): it holds
// the surface the encoder draws into.
package com.alipay.multimedia.gles;

import android.view.Surface;

public class WindowSurface {
    public final Surface surface;

    public WindowSurface(Surface surface) {
        this.surface = surface;
    }

    public void release() {
        surface.release();
    }
}
