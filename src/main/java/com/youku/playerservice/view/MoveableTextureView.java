/*
 * A TextureView that puts back a caller-supplied SurfaceTexture each time it is attached to a
 * window. A view moved between containers can therefore keep rendering into the same texture.
 */
package com.youku.playerservice.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

public class MoveableTextureView extends TextureView {
  public SurfaceTexture cacheSurfaceTexture;

  public MoveableTextureView(Context context) {
    super(context);
  }

  public MoveableTextureView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MoveableTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * 当从一个容器转移的另外一个容器的时候，SurfaceTexture 会销毁，需要设置缓存的surfaceTexture
   */
  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The comparison is by reference, so the texture is only set when the view holds a different
    // object from the cached one.
    if (getSurfaceTexture() != cacheSurfaceTexture) {
      setSurfaceTexture(cacheSurfaceTexture);
    }
  }

  /**
   * Takes effect only on the next attach to a window.
   */
  public void setCacheSurfaceTexture(SurfaceTexture cacheSurfaceTexture) {
    this.cacheSurfaceTexture = cacheSurfaceTexture;
  }
}
